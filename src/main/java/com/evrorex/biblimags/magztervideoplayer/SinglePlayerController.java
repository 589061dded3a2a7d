/*
 * Keeps at most one view playing by remembering the last view and state reported to it. Stops go
 * through StopState, and startPlayback reports STARTING and STARTED around the start, so
 * currentView and state name whatever view applyState saw last.
 */
package com.evrorex.biblimags.magztervideoplayer;

/**
 * Plays one video at a time across many VideoPlayerViews: onStart stops the view that plays now,
 * onLoad points a view at a path and starts it, onFinish stops playback for good.
 */
public class SinglePlayerController implements PlaybackTransition<MediaItem>, PlayerContext {

    private final PlayerCallback callback;
    private VideoPlayerView currentView;
    private PlaybackState state = PlaybackState.STOPPED;

    public SinglePlayerController(PlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        if (currentView != null && state != PlaybackState.STOPPED) {
            new StopState(currentView, this).run();
        }
    }

    @Override
    public void onLoad(MediaItem media, VideoPlayerView view, String path) {
        // A view loaded again while it is current is not stopped first; only a different,
        // not-stopped current view is.
        if (currentView != null && currentView != view && state != PlaybackState.STOPPED) {
            new StopState(currentView, this).run();
        }
        view.setVideoPath(path);
        startPlayback(media, view);
    }

    @Override
    public void onFinish() {
        onStart();
        // Cleared after the stop so a later onStart finds no view; state is not reset here.
        currentView = null;
    }

    @Override
    public void applyState(VideoPlayerView videoView, PlaybackState state) {
        // Any view that reports becomes the current one, whether or not it was the one playing.
        this.currentView = videoView;
        this.state = state;
    }

    @Override
    public PlaybackState getState() {
        return state;
    }

    @Override
    public void startPlayback(MediaItem mediaItem, VideoPlayerView videoView) {
        // The callback runs between the two reports, so during it getState() returns STARTING and
        // the view has not started.
        applyState(videoView, PlaybackState.STARTING);
        callback.handleItem(mediaItem);
        videoView.start();
        applyState(videoView, PlaybackState.STARTED);
    }
}
