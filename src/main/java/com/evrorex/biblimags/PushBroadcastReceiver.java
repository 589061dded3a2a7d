/*
 * Receives broadcasts and compares the action of any non-null intent with a push-received action
 * string; a null intent is ignored.
 */
package com.evrorex.biblimags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent push_intent) {
        if (push_intent == null) {
            return;
        }
        String action = push_intent.getAction();
        "com.evrorex.pushreceived".equals(action);
    }
}
