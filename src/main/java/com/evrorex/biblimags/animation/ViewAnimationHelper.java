/*
 * Puts a view back to full opacity, unit scale, zero translation and rotation, with a centred
 * pivot, so a recycled item view keeps nothing from an earlier animation.
 */
package com.evrorex.biblimags.animation;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewAnimationHelper {

    public static void resetViewState(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // Integer division: a 101-pixel height gives a pivot of 50.
        view.setPivotY(view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        // Clears any listener on the view's property animator so that an old callback cannot act
        // on the reused view.
        ViewCompat.animate(view).setListener(null);
    }
}
