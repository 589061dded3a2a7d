/*
 * ViewPager that ignores swipe paging unless setPagingEnabled(true) has been called. Both touch
 * paths check isEnabled, which is overridden to report the paging flag instead of the view's
 * enabled state.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {
    /**
     * Starts false, so a new pager blocks swiping until it is enabled.
     */
    private boolean pagingEnabled;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isEnabled() {
        return this.pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When enabled, touches are handled by the superclass; when disabled, touches go to the
        // children.
        if (this.isEnabled()) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Returning false leaves the touch unconsumed, so it passes back up to the parent views.
        return false;
    }

    public void setPagingEnabled(final boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
