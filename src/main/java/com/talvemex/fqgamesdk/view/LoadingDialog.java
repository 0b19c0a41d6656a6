/*
 * The spinner shown while a payment runs; it cannot be cancelled by the user.
 */
package com.talvemex.fqgamesdk.view;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        setCancelable(false);
    }
}
