/*
 * Builds an AlertDialog, without showing it, that has a message and a single positive button
 * reporting to a DialogListener.
 */
package com.calvatix.socialsecurity.module_common.widget.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class DialogHelper {

    /**
     * A notice dialog with one button; the button hands the dialog and itself to onPositive.
     */
    public static AlertDialog createAlertDialog(Context context, String message, String buttonText,
                                                final DialogListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, (dialog, which) -> listener.onPositive(dialog,
                        ((AlertDialog) dialog).getButton(which)))
                .create();
    }
}
