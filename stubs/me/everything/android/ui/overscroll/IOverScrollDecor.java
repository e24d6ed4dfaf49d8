/*
 * Stand-in for the overscroll-decor library's IOverScrollDecor (no support-library build of it is
 * served).
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollDecor {
    void setOverScrollStateListener(IOverScrollStateListener listener);
}
