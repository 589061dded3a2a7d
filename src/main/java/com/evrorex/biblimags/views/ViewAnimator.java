/*
 * Wraps a View to set its elevation directly, run a callback once before its next draw, and build
 * ViewCompat property animations. A ViewAnimatorBuilder holds the view's
 * ViewPropertyAnimatorCompat and installs a ViewAnimatorListener. That listener forwards start,
 * cancel and end events to whichever listeners the builder holds when each event fires.
 */
package com.evrorex.biblimags.views;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

public class ViewAnimator {

    View view;

    public ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator of(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimatorBuilder createBuilder() {
        return new ViewAnimatorBuilder(this);
    }

    public ViewAnimator setElevation(float elevation) {
        if (view != null) {
            ViewCompat.setElevation(view, elevation);
        }
        return this;
    }

    /**
     * view must be non-null here. The listener removes itself, so the callback runs only once, and
     * it returns false, which cancels that frame's draw.
     */
    public void onNextPreDraw(PreDrawCallback callback) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view != null) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (callback != null) {
                        callback.onPreDraw(ViewAnimator.this);
                    }
                }
                return false;
            }
        });
    }

    public static class ViewAnimatorBuilder {

        final ViewAnimator viewAnimator;
        final ViewPropertyAnimatorCompat animator;
        /**
         * These are read at event time, so a listener set after the animation starts still
         * receives later events.
         */
        StartListener startListener;
        AnimatorEndListener endListener;
        AnimatorCancelListener cancelListener;
        ViewAnimatorBuilder(ViewAnimator viewAnimator) {
            animator = ViewCompat.animate(viewAnimator.view);
            this.viewAnimator = viewAnimator;
            // Replaces any listener already set on this animator.
            this.animator.setListener(new ViewAnimatorListener(this));
        }

        /**
         * The start delay is applied through one builder for the other view, and a second,
         * separately created builder is returned. Duration, alpha and listeners are not copied.
         */
        public ViewAnimatorBuilder andAnimate(View view) {

            final ViewAnimator viewAnimator = new ViewAnimator(view);
            viewAnimator.createBuilder().setStartDelay(this.animator.getStartDelay());
            return viewAnimator.createBuilder();
        }

        public ViewAnimatorBuilder setDuration(long duration) {
            animator.setDuration(duration);
            return this;
        }

        public ViewAnimatorBuilder setStartListener(StartListener toRegister) {
            this.startListener = toRegister;
            return this;
        }

        public ViewAnimatorBuilder setStartDelay(long startDelay) {
            animator.setStartDelay(startDelay);
            return this;
        }

        public ViewAnimatorBuilder setAlpha(float alpha) {
            animator.alpha(alpha);
            return this;
        }

        /**
         * Elevation is set immediately rather than animated; only alpha animates.
         */
        public ViewAnimatorBuilder setElevationAndAlpha(float elevation, float alpha) {
            viewAnimator.setElevation(elevation);
            this.setAlpha(alpha);
            return this;
        }

    }

    static class ViewAnimatorListener implements ViewPropertyAnimatorListener {
        ViewAnimatorBuilder builder;

        public ViewAnimatorListener(ViewAnimatorBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onAnimationStart(View view) {
            // Each event is forwarded only when the builder and the matching listener are set.
            if (builder != null && builder.startListener!=null) {
                builder.startListener.onStart();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            if (builder != null && builder.cancelListener != null) {
                builder.cancelListener.onCancel();
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            if(builder != null && builder.endListener != null) {
                builder.endListener.onEnd();
            }
        }
    }
}
