/*
 * Declares three playback callbacks; onLoad receives the typed media item, view and path.
 */
package com.evrorex.biblimags.magztervideoplayer;

public interface PlaybackTransition<T extends MediaItem> {
    void onStart();

    void onLoad(T media, VideoPlayerView view, String path);

    void onFinish();
}
