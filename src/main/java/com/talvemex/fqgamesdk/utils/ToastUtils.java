/*
 * A short toast, shown on the main thread whatever thread asks for it.
 */
package com.talvemex.fqgamesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static void show(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContextUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
