/*
 * Template for a single state change of one view: subclasses supply the view action and the two
 * states, and run() sets their order.
 */
package com.evrorex.biblimags.magztervideoplayer;

/**
 * One change of a VideoPlayerView's state: run() reports the transition state, applies the change
 * to the view and then reports the stable state to the PlayerContext.
 */
public abstract class PlayerState {

    private final VideoPlayerView videoView;
    private final PlayerContext ctx;

    public PlayerState(VideoPlayerView videoView, PlayerContext ctx) {
        this.videoView = videoView;
        this.ctx = ctx;
    }

    public void run() {
        ctx.applyState(videoView, getTransitionState());
        // The subclass action runs between the two reports, so the context reads the transition
        // state while it runs; if it throws, the stable state is never reported.
        stopView(videoView);
        ctx.applyState(videoView, getStableState());
    }

    protected abstract void stopView(VideoPlayerView videoView);

    protected abstract PlaybackState getStableState();

    protected abstract PlaybackState getTransitionState();
}
