/*
 * Builds an alert dialog once in the constructor and shows it on demand; the OK button has no
 * listener, so tapping it only dismisses the dialog.
 */
package com.zallalin.live.stickers.customComponents;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message with one OK button that closes it.
 */
public class CustomDialogOk {
    private final AlertDialog dialog;

    public CustomDialogOk(Activity activity, String message) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
