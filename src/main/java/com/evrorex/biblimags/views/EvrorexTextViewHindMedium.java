/*
 * Text view that, in both constructors, applies the typeface BoldFontProvider returns for the
 * context, the same source the medium button uses.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evrorex.biblimags.views.fonts.BoldFontProvider;

public class EvrorexTextViewHindMedium extends androidx.appcompat.widget.AppCompatTextView {

    private final Typeface typeface;

    public EvrorexTextViewHindMedium(Context context) {
        super(context);
        typeface = BoldFontProvider.getTypeface(context);
        setTypeface(typeface);
    }

    public EvrorexTextViewHindMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set once super() has processed the XML attributes, so it overrides any font they
        // specified.
        typeface = BoldFontProvider.getTypeface(context);
        setTypeface(typeface);
    }

}
