/*
 * Slides each newly shown item up into place by animating translationY from the view's measured
 * height down to 0. A 200-pixel row starts 200 pixels below its slot, and an unmeasured view,
 * whose height is 0, does not move.
 */
package com.evrorex.biblimags.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SlideInBottomAdapter extends AnimatingAdapter {

    public SlideInBottomAdapter(RecyclerView.Adapter wrappedAdapter) {
        super(wrappedAdapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0)
        };
    }
}
