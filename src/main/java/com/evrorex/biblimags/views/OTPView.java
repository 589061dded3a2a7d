/*
 * Sets its input type in every constructor after the superclass has read the layout attributes, so
 * the number pad applies whether the field is built in code or inflated. Any input type given in
 * the layout is replaced.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Field for the one-time code sent by e-mail, typed on the number pad.
 */
public class OTPView extends AppCompatEditText {

    public OTPView(Context context) {
        super(context);
        init();
    }

    public OTPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
