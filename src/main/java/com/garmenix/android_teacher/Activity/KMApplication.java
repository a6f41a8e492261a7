/*
 * Keeps the running Application in a static field for code that has no Context, and manages one
 * shared ProgressDialog tied to whichever activity last asked for it. showProgressDialog reuses
 * the dialog while the same activity owns it and otherwise replaces it, and cancelProgressDialog
 * dismisses it and drops it.
 */
package com.garmenix.android_teacher.Activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The application: holds the app context for the data layer and the one app-wide loading dialog.
 */
public class KMApplication extends Application {

    private static KMApplication instance;
    private ProgressDialog progressDialog;

    public static Context getAppContext() {
        return instance;
    }

    public static KMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext and getInstance return null until the system has created the application
        // and this line has run.
        instance = this;
    }

    public void showProgressDialog(String message, Activity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A dialog built for another activity is cancelled first, because a dialog is tied to the
        // window of the activity that created it.
        if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
            cancelProgressDialog();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setOwnerActivity(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            Activity owner = progressDialog.getOwnerActivity();
            // Dismissal is skipped when the owner is destroyed, but the reference is still cleared
            // so the next show builds a fresh dialog.
            if (progressDialog.isShowing() && owner != null && !owner.isDestroyed()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
