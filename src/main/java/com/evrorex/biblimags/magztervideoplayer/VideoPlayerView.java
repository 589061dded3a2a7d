/*
 * Wraps VideoView so one listener hears start, stop, completion, error, buffering and progress,
 * and tracks three flags. prepared is set by onPrepared and cleared by stopPlayback; paused
 * follows pause and start; playRequested records a start call so onPrepared can report playback
 * asked for before preparation ended. A start is reported from start() when already prepared, or
 * from onPrepared otherwise.
 */
package com.evrorex.biblimags.magztervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that reports its playback to one VideoPlayerListener and remembers whether it is
 * prepared and paused, so a paused video can resume instead of loading again.
 */
public class VideoPlayerView extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private VideoPlayerListener listener;
    /**
     * playRequested is cleared by pause, stop, completion and error, so a later prepare reports no
     * start nobody asked for.
     */
    private boolean prepared, paused, playRequested;

    public VideoPlayerView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Buffering updates are attached later, on the MediaPlayer passed to onPrepared.
     */
    private void init() {
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    public void setPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean canResume() {
        return prepared && paused;
    }

    @Override
    public void start() {
        super.start();
        playRequested = true;
        paused = false;
        // Before preparation nothing is reported here; onPrepared reports the start once it sees
        // playRequested.
        if (prepared && listener != null)
            listener.onPlaybackStarted();
    }

    @Override
    public void pause() {
        super.pause();
        playRequested = false;
        paused = true;
    }

    @Override
    public void resume() {
        // Only a prepared, paused video restarts; in any other case resume does nothing.
        if (canResume())
            start();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Clearing prepared makes canResume false, so a stopped view cannot resume and the next
        // start is reported only after onPrepared.
        prepared = false;
        paused = false;
        playRequested = false;
        if (listener != null)
            listener.onPlaybackStopped();
    }

    /**
     * Reports how far playback has got, in percent of the duration.
     */
    public void updateBufferingState() {
        int duration = getDuration();
        // Guarding duration > 0 avoids dividing by zero before a duration is known. Example:
        // position 30000 of duration 120000 gives 30000 * 100 / 120000 = 25.
        if (listener != null && duration > 0)
            listener.onProgressChanged(getCurrentPosition() * 100 / duration);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Registered again on each prepare, since the MediaPlayer is only reachable here.
        mp.setOnBufferingUpdateListener(this);
        if (playRequested && listener != null)
            listener.onPlaybackStarted();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playRequested = false;
        if (listener != null)
            listener.onPlaybackCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playRequested = false;
        if (listener != null)
            listener.onPlaybackError(what, extra);
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null)
            listener.onBufferingUpdate(percent, getDuration());
    }
}
