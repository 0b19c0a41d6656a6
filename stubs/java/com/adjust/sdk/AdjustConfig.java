/* Stand-in for the Adjust SDK's AdjustConfig; the real SDK isn't available here. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken, environment;
    LogLevel logLevel;
    OnAttributionChangedListener attributionListener;
    OnEventTrackingSucceededListener succeededListener;
    OnEventTrackingFailedListener failedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel l) { logLevel = l; }
    public void setOnAttributionChangedListener(OnAttributionChangedListener l) { attributionListener = l; }
    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener l) { succeededListener = l; }
    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener l) { failedListener = l; }
}
