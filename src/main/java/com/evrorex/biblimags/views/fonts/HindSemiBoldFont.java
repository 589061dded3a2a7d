/*
 * Returns the Typeface of one fixed asset file; FontCache loads it once and shares it afterwards.
 */
package com.evrorex.biblimags.views.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.evrorex.biblimags.views.FontCache;

/**
 * The semi-bold Hind face.
 */
public class HindSemiBoldFont {

    public static Typeface getTypeface(Context context) {
        return FontCache.get(context, "Hind-SemiBold.ttf");
    }
}
