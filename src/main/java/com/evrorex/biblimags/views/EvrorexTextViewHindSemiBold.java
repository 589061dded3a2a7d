/*
 * Text view whose code and XML constructors each apply the typeface HindSemiBoldFont returns for
 * the given context.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evrorex.biblimags.views.fonts.HindSemiBoldFont;

public class EvrorexTextViewHindSemiBold extends androidx.appcompat.widget.AppCompatTextView {

    private final Typeface typeface;

    public EvrorexTextViewHindSemiBold(Context context) {
        super(context);
        typeface = HindSemiBoldFont.getTypeface(context);
        setTypeface(typeface);
    }

    public EvrorexTextViewHindSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after the superclass has read the attributes, so it overrides a font set in the
        // layout.
        typeface = HindSemiBoldFont.getTypeface(context);
        setTypeface(typeface);
    }

}
