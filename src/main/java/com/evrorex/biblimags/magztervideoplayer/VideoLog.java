/*
 * Passes tag and message straight to Android Log.e, adding nothing.
 */
package com.evrorex.biblimags.magztervideoplayer;

import android.util.Log;

/**
 * Debug log of the video player.
 */
public class VideoLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
