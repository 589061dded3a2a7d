/*
 * Broadcast receiver whose onReceive body is empty, so delivered intents trigger nothing.
 */
package com.evrorex.biblimags.cleverTap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CleverTapReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
