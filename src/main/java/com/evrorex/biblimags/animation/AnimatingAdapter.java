/*
 * Wraps another RecyclerView adapter and hands it item counts, view types, holder creation and
 * binding. After each bind it plays animators that a subclass supplies for the item view.
 * Observers registered here are also registered on the wrapped adapter, so that adapter's change
 * notifications reach the RecyclerView. With firstOnly set, lastPosition holds the highest
 * position animated so far. A position animates only when it is above that value; any other bind
 * resets the view instead.
 */
package com.evrorex.biblimags.animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AnimatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
    /**
     * Duration of each animator in milliseconds, applied on every bind.
     */
    private int duration = 300;
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * Starts at -1 so that position 0 animates on its first bind.
     */
    private int lastPosition = -1;
    private boolean firstOnly = true;

    public AnimatingAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    /**
     * The wrapped adapter owns the data, so the RecyclerView's observer must hear its notifyItem
     * calls directly.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrappedAdapter.unregisterAdapterDataObserver(observer);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The wrapped adapter binds the data first, so the animators act on a view that already
        // shows its content.
        wrappedAdapter.onBindViewHolder(holder, position);

        // If the item is already animated, we reset the state of the view
        if (firstOnly && position <= lastPosition) {
            // A recycled holder may still carry a translation from an earlier animation. Example:
            // after positions 0 to 5 have animated, lastPosition is 5, so scrolling back to
            // position 3 resets the view and skips the animation.
            ViewAnimationHelper.resetViewState(holder.itemView);
        } else {
            // getAnimators is called on every animated bind, so each bind gets fresh animator
            // objects.
            for (Animator anim : getAnimators(holder.itemView)) {
                anim.setDuration(duration).start();
                anim.setInterpolator(interpolator);
            }
            // This only ever rises while firstOnly is set, since this branch runs only for
            // positions above the old value.
            lastPosition = position;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * Get animator to apply on items views.
     *
     * @param view The item view
     * @return Array of animations to apply on item view
     */
    protected abstract Animator[] getAnimators(View view);
}
