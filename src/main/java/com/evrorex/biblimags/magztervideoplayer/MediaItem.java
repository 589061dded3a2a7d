package com.evrorex.biblimags.magztervideoplayer;

/**
 * One item the player can load; PlaybackTransition is typed to it and PlayerCallback receives it.
 */
public interface MediaItem {
}
