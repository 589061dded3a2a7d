/*
 * Text view that, in both constructors, applies the typeface FontManager returns for the context,
 * the same source the regular edit field uses.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evrorex.biblimags.views.fonts.FontManager;

public class EvrorexTextViewHindRegular extends androidx.appcompat.widget.AppCompatTextView {

    private final Typeface typeface;

    public EvrorexTextViewHindRegular(Context context) {
        super(context);
        typeface = FontManager.getTypeface(context);
        setTypeface(typeface);
    }

    public EvrorexTextViewHindRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Follows super(context, attrs), so any XML-declared font is replaced by this one.
        typeface = FontManager.getTypeface(context);
        setTypeface(typeface);
    }

}
