/*
 * Text view that applies the typeface HindLightFont returns for its context, in both the code and
 * the XML-inflation constructor.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evrorex.biblimags.views.fonts.HindLightFont;

public class EvrorexTextViewHindLight extends androidx.appcompat.widget.AppCompatTextView {

    private final Typeface typeface;

    public EvrorexTextViewHindLight(Context context) {
        super(context);
        typeface = HindLightFont.getTypeface(context);
        setTypeface(typeface);
    }

    public EvrorexTextViewHindLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Coming after the superclass has handled the attributes, this replaces any font chosen in
        // the layout XML.
        typeface = HindLightFont.getTypeface(context);
        setTypeface(typeface);
    }

}
