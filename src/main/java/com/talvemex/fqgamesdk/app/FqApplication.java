/*
 * The SDK's application base class: keeps the application context for the SDK's resource
 * look-ups and starts Adjust.
 */
package com.talvemex.fqgamesdk.app;

import android.app.Application;

import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.AppContextUtils;

public class FqApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextUtils.init(this);
        AdjustUtils.init(this);
    }
}
