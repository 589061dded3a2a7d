/*
 * Progress arrives as a percent of duration; buffering as a percent plus the duration in
 * milliseconds.
 */
package com.evrorex.biblimags.magztervideoplayer;

/**
 * Playback events of one VideoPlayerView.
 */
public interface VideoPlayerListener {

    void onPlaybackStarted();

    void onBufferingUpdate(int percent, int duration);

    void onPlaybackCompleted();

    void onPlaybackStopped();

    void onPlaybackError(int what, int extra);

    void onProgressChanged(int percents);
}
