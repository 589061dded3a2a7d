/*
 * Any value but STOPPED makes SinglePlayerController stop its current view first.
 */
package com.evrorex.biblimags.magztervideoplayer;

/**
 * Where a VideoPlayerView stands; STOPPING and STARTING are the transitions between the settled
 * states.
 */
public enum PlaybackState {
    STOPPED,
    STOPPING,
    STARTING,
    STARTED
}
