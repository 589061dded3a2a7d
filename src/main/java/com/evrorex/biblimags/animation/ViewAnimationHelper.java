package com.evrorex.biblimags.animation;

import android.view.View;

import androidx.core.g.z;

/**
 * Returns a view to its untransformed look so a recycled item does not keep a half-finished
 * animation.
 */
public class ViewAnimationHelper {

    public static void resetViewState(View view) {
        z.t0(view, 1);
        z.N0(view, 1);
        z.M0(view, 1);
        z.S0(view, 0);
        z.R0(view, 0);
        z.J0(view, 0);
        z.L0(view, 0);
        z.K0(view, 0);
        // The pivot is set to the centre of the measured size; before measurement this is 0.
        view.setPivotY(view.getMeasuredHeight() / 2);
        z.H0(view, view.getMeasuredWidth() / 2);
        // Clears any listener on the view's running property animator.
        z.c(view).f(null);
    }
}
