/*
 * Callback that ViewAnimator's listener runs when a view animation ends.
 */
package com.evrorex.biblimags.views;

public interface AnimatorEndListener {
    public void onEnd();
}
