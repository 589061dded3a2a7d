/*
 * Builds and shows an AlertDialog in one call and returns it so the caller can dismiss it later.
 */
package com.evrorex.biblimags.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

    /**
     * Shows a two-button confirmation dialog; the buttons report to the listener.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                String positiveText, String negativeText,
                                                boolean cancelable, final DialogButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // With cancelable false, back presses and outside taps do not close the dialog, so only
        // the two buttons end it.
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener is allowed; the button then only closes the dialog, which
                // AlertDialog does after any button click.
                if (listener != null) {
                    listener.onPositiveClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onNegativeClick(dialog, which);
                }
            }
        });
        // show() must run on the main thread with a context that can host a window, such as an
        // activity.
        return builder.show();
    }
}
