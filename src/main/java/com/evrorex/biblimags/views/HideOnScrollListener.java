/*
 * Calls onHide once positive dy adds up to more than 20 px while visible, and onShow once negative
 * dy passes -20 px while hidden. The running total resets at each switch.
 */
package com.evrorex.biblimags.views;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {

    private int scrollDistance = 0;
    private boolean visible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before this call's dy is added, so dy 15 then 10 reaches 25 and onHide
        // fires on the next call.
        if (scrollDistance > 20 && visible) {
            onHide();
            visible = false;
            scrollDistance = 0;
        } else if (scrollDistance < -20 && !visible) {
            onShow();
            visible = true;
            scrollDistance = 0;
        }

        if (visible && dy > 0 || (!visible && dy < 0)) {
            scrollDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
