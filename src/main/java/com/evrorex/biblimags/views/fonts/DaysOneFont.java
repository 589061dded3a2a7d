/*
 * Hands back the cached Typeface for one fixed asset file; later calls reuse the first load.
 */
package com.evrorex.biblimags.views.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.evrorex.biblimags.views.FontCache;

/**
 * The Days One display face.
 */
public class DaysOneFont {

    public static Typeface getTypeface(Context context) {
        return FontCache.get(context, "DaysOne-Regular.ttf");
    }
}
