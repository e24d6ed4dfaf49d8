package com.torrevia.uvce.tpouvce.Helpers;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;

/**
 * PercentRelativeLayout that is measured square.
 */
public class SquarePercentageRelativeLayout extends PercentRelativeLayout {
    public SquarePercentageRelativeLayout(Context context) {
        super(context);
    }

    public SquarePercentageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquarePercentageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes one spec to both axes, the one that compares lower as a raw int. Width and height
        // are therefore measured the same.
        if (widthMeasureSpec < heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }

    }
}
