/*
 * Lookups and inserts share one static map under the class lock, so two threads asking for a new
 * name load it only once. Entries are never removed, so each font stays loaded for the life of the
 * process.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded from the app's assets, kept by asset name so each font file is read once and
 * every view asking for it shares the same Typeface.
 */
public class FontCache {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface get(Context context, String assetName) {
        Typeface typeface = cache.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetName);
            cache.put(assetName, typeface);
        }
        return typeface;
    }
}
