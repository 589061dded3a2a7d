/*
 * Invoked while state is STARTING, just before the view's start call.
 */
package com.evrorex.biblimags.magztervideoplayer;

/**
 * Told by SinglePlayerController about each item it loads.
 */
public interface PlayerCallback {
    void handleItem(MediaItem item);
}
