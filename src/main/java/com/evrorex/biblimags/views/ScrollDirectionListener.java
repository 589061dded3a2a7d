/*
 * Turns NestedScrollView changes into direction callbacks. For example, oldScrollY 300 and scrollY
 * 250 give dy 50, so onScrollUp is called; an unchanged scrollY calls neither.
 */
package com.evrorex.biblimags.views;

import androidx.core.widget.NestedScrollView;

public abstract class ScrollDirectionListener implements NestedScrollView.OnScrollChangeListener {

    public abstract void onScrollDown();

    public abstract void onScrollUp();

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int dy = oldScrollY - scrollY;
        if (dy > 0) {
            onScrollUp();
        } else if (dy < 0) {
            onScrollDown();
        }
    }
}
