/*
 * Callback for a scroll starting, reporting progress, and settling.
 */
package com.evrorex.biblimags.views;

public interface OnScrollStateListener {
    public void onScrollStart();

    public void onPageScrolled(float arg0, int arg2);

    public void onScrollSettled(boolean arg0);
}
