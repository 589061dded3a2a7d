/*
 * Returns one fixed asset file's Typeface, loaded once and then shared through FontCache.
 */
package com.evrorex.biblimags.views.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.evrorex.biblimags.views.FontCache;

/**
 * The bold Hind face.
 */
public class HindBoldFont {

    public static Typeface getTypeface(Context context) {
        return FontCache.get(context, "Hind-Bold.ttf");
    }
}
