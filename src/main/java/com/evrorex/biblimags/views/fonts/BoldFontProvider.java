/*
 * Returns the shared Typeface for one fixed asset file through FontCache, so only the first call
 * reads the file.
 */
package com.evrorex.biblimags.views.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.evrorex.biblimags.views.FontCache;

/**
 * The medium Hind face, the heavier face of buttons and names.
 */
public class BoldFontProvider {

    public static Typeface getTypeface(Context context) {
        return FontCache.get(context, "Hind-Medium.ttf");
    }
}
