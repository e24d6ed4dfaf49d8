/*
 * Stand-in for the overscroll-decor library's OverScrollDecoratorHelper (no support-library build
 * of it is served). It draws no bounce effect; it watches the list's touches and reports a drag
 * past the top (STATE_DRAG_START_SIDE) and its release (STATE_IDLE) to the state listener.
 */
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;

    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        TopDragDecor decor = new TopDragDecor();
        recyclerView.setOnTouchListener(decor);
        return decor;
    }

    private static class TopDragDecor implements IOverScrollDecor, View.OnTouchListener {
        private IOverScrollStateListener listener;
        private int state = IOverScrollState.STATE_IDLE;
        private float lastY = Float.NaN;

        @Override
        public void setOverScrollStateListener(IOverScrollStateListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A finger moving down while the list cannot scroll further up is a pull past
                    // the top.
                    if (!Float.isNaN(lastY) && event.getY() > lastY && !view.canScrollVertically(-1)) {
                        setState(IOverScrollState.STATE_DRAG_START_SIDE);
                    }
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = Float.NaN;
                    setState(IOverScrollState.STATE_IDLE);
                    break;
            }
            return false;
        }

        private void setState(int newState) {
            if (newState == state) {
                return;
            }
            int oldState = state;
            state = newState;
            if (listener != null) {
                listener.onOverScrollStateChange(this, oldState, newState);
            }
        }
    }
}
