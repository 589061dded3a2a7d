/*
 * LinearLayoutManager (vertical by default) whose smooth scrolls run through its own
 * LinearSmoothScroller at a fixed speed per inch of screen. The scroll direction comes from the
 * manager itself, and the scroller is built from the Context kept at construction.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class MyCustomLayoutManager extends LinearLayoutManager
{
    /**
     * Stored because the LinearSmoothScroller created in smoothScrollToPosition needs a Context.
     */
    private Context context;
    public MyCustomLayoutManager(Context context)
    {
        super(context);
        this.context=context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        super.smoothScrollToPosition(recyclerView, state, position);

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context)
        {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, i.e. 200 ms per inch; at 400 dpi each pixel takes 0.5
                // ms, so a 1000-pixel scroll lasts about half a second.
                return 200f/displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses the layout manager's direction, so a target above the current position is
                // approached in the upward direction.
                return MyCustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        smoothScroller.setTargetPosition(position);
        // startSmoothScroll stops the scroller the superclass call just started, so this
        // scroller's speed governs the motion.
        startSmoothScroll(smoothScroller);
    }
}
