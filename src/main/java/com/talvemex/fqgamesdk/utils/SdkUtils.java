/*
 * The SDK's own name for the look-ups in AppContextUtils, plus a string check.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

public class SdkUtils {

    public static Context getContext() {
        return AppContextUtils.getContext();
    }

    public static String getString(int resId) {
        return AppContextUtils.getString(resId);
    }

    public static int getResId(String name, String type) {
        return AppContextUtils.getResourceId(name, type);
    }

    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }
}
