/*
 * Holds one activity and writes straight to its Window. The colour is kept as an Integer so that
 * null can mean no colour given yet. Turning the tint off later leaves the last applied colour on
 * the bar.
 */
package com.evrorex.biblimags.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints an activity's status bar: enable the tint, then give its colour. While the tint is off a
 * colour is only remembered, and it is applied when the tint is enabled.
 */
public class StatusBarHelper {

    private final Activity activity;
    private boolean tintEnabled;
    private Integer tintColor;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        if (enabled && tintColor != null) {
            applyColor(tintColor);
        }
    }

    public void setStatusBarTintColor(int color) {
        tintColor = color;
        if (tintEnabled) {
            applyColor(color);
        }
    }

    /**
     * Translucent status has to be cleared and system bar backgrounds drawn by the window,
     * otherwise setStatusBarColor has no visible effect.
     */
    private void applyColor(int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
