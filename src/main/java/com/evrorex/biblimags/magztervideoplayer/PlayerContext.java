/*
 * Holds the current PlaybackState, applies a state to a view and starts playback of a media item.
 */
package com.evrorex.biblimags.magztervideoplayer;

public interface PlayerContext {

    void applyState(VideoPlayerView videoView, PlaybackState state);

    PlaybackState getState();

    void startPlayback(MediaItem mediaItem, VideoPlayerView videoView);

}
