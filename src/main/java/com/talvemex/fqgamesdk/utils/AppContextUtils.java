/*
 * The application context kept by FqApplication, and look-ups of the app's resources by name.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;

public class AppContextUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }

    public static int getResourceId(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }
}
