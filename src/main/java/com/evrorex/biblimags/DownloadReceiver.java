/*
 * Common type for the download-status receivers. It holds no state.
 */
package com.evrorex.biblimags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the receivers for the edition download broadcasts (action "com.dci.evrorex") that the
 * reader sends: "type" 0 progress ("download" percent), 1 complete, 4 state changed, 6 waiting;
 * "zero_pdf_position" is "editionId,magazineId". Subclasses route them to their screens.
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * This base method does nothing, so a receiver of this exact class drops every broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
