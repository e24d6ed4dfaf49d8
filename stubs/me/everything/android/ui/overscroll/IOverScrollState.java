/*
 * Stand-in for the overscroll-decor library's IOverScrollState (no support-library build of it is
 * served): the states a decorated list reports.
 */
package me.everything.android.ui.overscroll;

public interface IOverScrollState {
    int STATE_IDLE = 0;
    /** The list is dragged past its start (the top of a vertical list). */
    int STATE_DRAG_START_SIDE = 1;
}
