/*
 * Sets the static storage root in onCreate, which runs before any activity or service, so later
 * reads see it; before that the field is null.
 */
package com.evrorex.biblimags.utils;

import android.app.Application;

import com.flurry.android.FlurryAgent;

/**
 * The application: on start it fixes the root folder under which downloaded issues, library copies,
 * ads, article and news caches are stored.
 */
public class EvrorexApp extends Application {
    public static String storagePath;

    @Override
    public void onCreate() {
        super.onCreate();
        // The app's internal files folder, not removable media.
        storagePath = getFilesDir().getAbsolutePath();
        // The sessions the screens open (FlurryAgent.onStartSession) report under this key.
        new FlurryAgent.Builder().build(this, SessionUtils.getFlurryKey());
    }
}
