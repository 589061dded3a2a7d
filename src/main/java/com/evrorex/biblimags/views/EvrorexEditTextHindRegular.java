/*
 * Edit field that, in both constructors, looks up a typeface through FontManager with the given
 * context and applies it to typed and hint text.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evrorex.biblimags.views.fonts.FontManager;

public class EvrorexEditTextHindRegular extends androidx.appcompat.widget.AppCompatEditText {

    private final Typeface typeface;

    public EvrorexEditTextHindRegular(Context context) {
        super(context);
        typeface = FontManager.getTypeface(context);
        setTypeface(typeface);
    }

    public EvrorexEditTextHindRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called once super() has applied the XML attributes, so a font given there is overridden.
        typeface = FontManager.getTypeface(context);
        setTypeface(typeface);
    }

}
