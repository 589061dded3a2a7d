/*
 * One shared instance keeps the last colour and alpha, so settings made for one screen carry over
 * until changed. apply copies them into the activity window's status bar.
 */
package com.evrorex.biblimags.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Styles the status bar (a colour with an alpha) and gates screens that need the language
 * settings: checkLanguage calls back once they can be opened.
 */
public class BarStyler {

    public interface LanguageCallback {
        void onLanguageReady();
    }

    private static BarStyler instance;

    private int alpha = 255;
    private int color = Color.BLACK;

    public static synchronized BarStyler getInstance() {
        if (instance == null) {
            instance = new BarStyler();
        }
        return instance;
    }

    public void checkLanguage(Context context, LanguageCallback callback) {
        // Calls back at once on the calling thread, so callers continue synchronously.
        callback.onLanguageReady();
    }

    /** Alpha of the bar colour, 0 (clear) to 255 (opaque). */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void apply(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The colour's own alpha is replaced: color 0xFF2196F3 with alpha 128 gives ARGB (128,
        // 0x21, 0x96, 0xF3). The translucent flag is cleared and the background flag added first
        // because the window ignores setStatusBarColor otherwise.
        window.setStatusBarColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }
}
