/*
 * Single-method callback whose one argument is a ViewAnimator.
 */
package com.evrorex.biblimags.views;

public interface PreDrawCallback {
    public void onPreDraw(ViewAnimator viewAnimator);
}
