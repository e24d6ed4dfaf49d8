/*
 * Turns taps on a RecyclerView's item views into callbacks that carry the item's adapter position.
 * The constructor registers a child-attach listener, which gives every item view one shared click
 * listener as the view is attached. That listener looks up the view's adapter position and
 * forwards it to whichever OnItemClickListener setOnItemClickListener last stored. Call addTo once
 * per list and then set the listener, chaining the two calls; a tap before a listener is set is
 * dropped.
 */
package com.torrevia.uvce.tpouvce.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports taps on a RecyclerView's items with their adapter position. Every item view that the
 * list attaches gets the click listener, so adapters rebuilt later are covered too.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mRecyclerView.getChildAdapterPosition(v);
            // Taps on views whose position the list reports as NO_POSITION are skipped, so the
            // callback never receives -1.
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}
