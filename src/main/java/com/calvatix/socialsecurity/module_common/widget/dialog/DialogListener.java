/*
 * Receives a dialog's positive or negative button press, with the dialog and the button view.
 */
package com.calvatix.socialsecurity.module_common.widget.dialog;

import android.content.DialogInterface;
import android.view.View;

public interface DialogListener {
    void onPositive(DialogInterface dialogInterface, View view);

    void onNegative(DialogInterface dialogInterface, View view);
}
