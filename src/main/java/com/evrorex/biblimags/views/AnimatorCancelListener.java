/*
 * Callback that ViewAnimator's listener runs when a view animation is cancelled.
 */
package com.evrorex.biblimags.views;

public interface AnimatorCancelListener {
    public void onCancel();
}
