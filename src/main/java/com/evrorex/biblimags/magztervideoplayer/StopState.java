/*
 * A PlayerState whose stop step calls stopPlayback on the view, supplying STOPPING as its
 * transition state and STOPPED as its stable state.
 */
package com.evrorex.biblimags.magztervideoplayer;

public class StopState extends PlayerState {

    public StopState(VideoPlayerView videoView, PlayerContext ctx) {
        super(videoView, ctx);
    }

    @Override
    protected void stopView(VideoPlayerView videoView) {
        videoView.stopPlayback();
    }

    @Override
    protected PlaybackState getStableState() {
        return PlaybackState.STOPPED;
    }

    @Override
    protected PlaybackState getTransitionState() {
        return PlaybackState.STOPPING;
    }

}
