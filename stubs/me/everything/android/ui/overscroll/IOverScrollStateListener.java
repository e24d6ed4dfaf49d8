/*
 * Stand-in for the overscroll-decor library's IOverScrollStateListener (no support-library build
 * of it is served).
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
