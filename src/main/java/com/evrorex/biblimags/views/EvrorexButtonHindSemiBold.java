/*
 * Button whose code and XML-inflation constructors each take the typeface HindSemiBoldFont returns
 * for the context and set it on the label.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evrorex.biblimags.views.fonts.HindSemiBoldFont;

public class EvrorexButtonHindSemiBold extends androidx.appcompat.widget.AppCompatButton {

    private final Typeface typeface;

    public EvrorexButtonHindSemiBold(Context context) {
        super(context);
        typeface = HindSemiBoldFont.getTypeface(context);
        setTypeface(typeface);
    }

    public EvrorexButtonHindSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the superclass has read the attributes, so this typeface wins over any font
        // chosen in XML.
        typeface = HindSemiBoldFont.getTypeface(context);
        setTypeface(typeface);
    }

}
