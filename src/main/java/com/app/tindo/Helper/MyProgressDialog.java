/*
 * Static helpers share one dialog across all screens, so a show from one screen and a dismiss from
 * another act on the same dialog.
 */
package com.app.tindo.Helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time: show() while one is up does nothing, dismiss() closes it.
 */
public class MyProgressDialog {
    private static ProgressDialog progressDialog;

    public static void show(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // A dialog needs an activity window, so an application context or a finishing activity
        // gets no dialog.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss threw, so the next show builds a fresh dialog.
        progressDialog = null;
    }
}
