/*
 * Supplies the body text Typeface from one fixed asset file, loaded once through FontCache.
 */
package com.evrorex.biblimags.views.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.evrorex.biblimags.views.FontCache;

/**
 * The regular Hind face used for body text.
 */
public class FontManager {

    public static Typeface getTypeface(Context context) {
        return FontCache.get(context, "Hind-Regular.ttf");
    }
}
