/*
 * Callback pair for a dialog's positive and negative buttons, each given the dialog and the button
 * code.
 */
package com.evrorex.biblimags.utils;

import android.content.DialogInterface;

public interface DialogButtonListener {
    void onPositiveClick(DialogInterface dialog, int which);
    void onNegativeClick(DialogInterface dialog, int which);
}
