/*
 * A ViewPager that pages vertically. Touch coordinates are swapped between axes before the pager
 * reads them, and SlideFadeTransformer turns the pager's horizontal slide into a vertical one.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VideoVerticalPager extends ViewPager {

    public VideoVerticalPager(Context context) {
        super(context);
        initPager();
    }

    public VideoVerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        setPageTransformer(true, new SlideFadeTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private class SlideFadeTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(final View page, float pos) {
            if (pos < -1.0f) {
                page.setAlpha(0f);
            } else if (pos <= 1.0f) {
                page.setAlpha(1f);
                page.setTranslationX(page.getWidth() * -pos);
                page.setTranslationY(pos * page.getHeight());
            } else {
                page.setAlpha(0f);
            }
        }
    }

    // Maps vertical swipes onto the horizontal axis the ViewPager handles.
    private MotionEvent swapAxes(MotionEvent event) {
        final float width = getWidth();
        final float height = getHeight();

        // In a 1080x1920 view, a touch at (108, 1536) becomes (864, 192); applying the swap twice
        // gives back the original point.
        final float newX = (event.getY() / height) * width;
        final float newY = (event.getX() / width) * height;

        event.setLocation(newX, newY);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        swapAxes(ev);
        boolean intercepted = super.onInterceptTouchEvent(ev);
        // Swaps back so the children receive the event's original coordinates.
        swapAxes(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        swapAxes(ev);
        return super.onTouchEvent(ev);
    }
}
