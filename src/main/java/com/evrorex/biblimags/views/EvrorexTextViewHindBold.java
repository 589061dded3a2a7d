/*
 * Text view whose two constructors each fetch the HindBoldFont typeface for the context and set it
 * as the text's font.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evrorex.biblimags.views.fonts.HindBoldFont;

public class EvrorexTextViewHindBold extends androidx.appcompat.widget.AppCompatTextView {

    private final Typeface typeface;

    public EvrorexTextViewHindBold(Context context) {
        super(context);
        typeface = HindBoldFont.getTypeface(context);
        setTypeface(typeface);
    }

    public EvrorexTextViewHindBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super(context, attrs), so it takes precedence over any font from the inflated
        // attributes.
        typeface = HindBoldFont.getTypeface(context);
        setTypeface(typeface);
    }

}
