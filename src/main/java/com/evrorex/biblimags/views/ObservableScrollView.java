/*
 * Calls the listener after ScrollView has handled the change and passes itself, so one listener
 * can serve several scroll views. With no listener set, it behaves as a plain ScrollView.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that passes its scroll changes to an ObservableScrollListener.
 */
public class ObservableScrollView extends ScrollView {

    private ObservableScrollListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A later call replaces the earlier listener; only one is kept.
     */
    public void setScrollViewListener(ObservableScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
