/*
 * Single-method callback that hands a string result to its implementer through ipFinished.
 */
package com.torrevia.uvce.tpouvce.Helpers;

public interface IPResponseInterface {
    void ipFinished(String output);
}
