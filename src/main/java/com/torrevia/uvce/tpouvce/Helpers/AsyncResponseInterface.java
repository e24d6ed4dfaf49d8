/*
 * Callback BackEndConnection calls on the UI thread with the response body, null when the request
 * failed.
 */
package com.torrevia.uvce.tpouvce.Helpers;

public interface AsyncResponseInterface
{
    void processFinished(String output);
}
