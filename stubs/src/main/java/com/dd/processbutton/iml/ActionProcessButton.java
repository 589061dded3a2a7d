// Stand-in for Android-ProcessButton's ActionProcessButton (com.dd:processbutton, not served), not that
// library: a plain Button with a progress value. 0 is the normal state, 1..99 in progress (the button
// takes no taps), 100 done, -1 error.
package com.dd.processbutton.iml;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ActionProcessButton extends Button {
    private int progress;

    public ActionProcessButton(Context context) {
        super(context);
    }

    public ActionProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Only the enabled state changes in this stub, while the library also swaps the button's
        // text and look for the loading, complete and error states.
        setEnabled(progress <= 0 || progress >= 100);
    }
}
