/*
 * Gives the Typeface of one fixed asset file, read on first use and cached by FontCache.
 */
package com.evrorex.biblimags.views.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.evrorex.biblimags.views.FontCache;

/**
 * The light Hind face.
 */
public class HindLightFont {

    public static Typeface getTypeface(Context context) {
        return FontCache.get(context, "Hind-Light.ttf");
    }
}
