/*
 * Text view that, in both the XML and the code constructor, fetches the DaysOneFont typeface for
 * its context and applies it.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evrorex.biblimags.views.fonts.DaysOneFont;

public class EvrorexTextViewDaysOne extends androidx.appcompat.widget.AppCompatTextView {

    public EvrorexTextViewDaysOne(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Kept local rather than stored, since the typeface is only needed to apply it here, after
        // the attributes are read.
        final Typeface typeface = DaysOneFont.getTypeface(context);
        setTypeface(typeface);
    }

    public EvrorexTextViewDaysOne(final Context context) {
        super(context);
        final Typeface typeface = DaysOneFont.getTypeface(context);
        setTypeface(typeface);
    }

}
