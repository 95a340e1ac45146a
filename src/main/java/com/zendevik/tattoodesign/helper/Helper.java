/*
 * Keeps the dialog in a static field so showDialog and dismissDialog can be called from different
 * screens. The dialog cannot be cancelled by the user, so only dismissDialog closes it.
 */
package com.zendevik.tattoodesign.helper;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog for the whole app. A new showDialog replaces the one shown before.
 */
public class Helper {
    private static ProgressDialog progressDialog;

    public static void showDialog(Context context) {
        // Closing the old dialog first means two showDialog calls leave just the second one on
        // screen.
        dismissDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so calling dismissDialog with
        // nothing shown is harmless.
        progressDialog = null;
    }
}
