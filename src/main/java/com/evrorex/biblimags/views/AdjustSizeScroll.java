/*
 * Rewrites the height measure spec as an AT_MOST spec no larger than the cap before ScrollView
 * measures. A negative cap, the default, leaves measuring untouched.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that wraps its content but grows no taller than the maximum height set on it.
 */
public class AdjustSizeScroll extends ScrollView {

    private int maxHeight = -1;

    public AdjustSizeScroll(Context context) {
        super(context);
    }

    public AdjustSizeScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            // With no parent limit the cap is the bound; otherwise the smaller wins, so a cap of
            // 400 in an EXACTLY 300 spec gives AT_MOST 300.
            int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
