/*
 * Button that, in both its code and XML-inflation constructors, fetches a typeface from
 * BoldFontProvider for the given context and applies it to its text.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evrorex.biblimags.views.fonts.BoldFontProvider;

public class EvrorexButtonHindMedium extends androidx.appcompat.widget.AppCompatButton {

    private final Typeface typeface;

    public EvrorexButtonHindMedium(Context context) {
        super(context);
        typeface = BoldFontProvider.getTypeface(context);
        setTypeface(typeface);
    }

    public EvrorexButtonHindMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after super() so it replaces any font the inflated XML attributes set.
        typeface = BoldFontProvider.getTypeface(context);
        setTypeface(typeface);
    }

}
