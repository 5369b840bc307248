package com.pelrario.brokenscreenprank.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * An indeterminate progress dialog that shows as soon as it is made and can't be cancelled.
 */
public class ProgressHelper {

    private final ProgressDialog dialog;

    public ProgressHelper(Activity activity) {
        dialog = ProgressDialog.show(activity, null, null, true, false);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
