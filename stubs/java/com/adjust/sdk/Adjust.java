/* Stand-in for the Adjust SDK's Adjust; the real SDK isn't available here. */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        AdjustConfig c = config;
        if (c == null) {
            Log.w("Adjust", "trackEvent before onCreate ignored: " + event.eventToken);
            return;
        }
        Log.d("Adjust", "trackEvent token=" + event.eventToken + " revenue=" + event.revenue + " currency=" + event.currency);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (event.eventToken != null && !event.eventToken.isEmpty()) {
                AdjustEventSuccess s = new AdjustEventSuccess();
                s.eventToken = event.eventToken;
                s.message = "Event tracked";
                s.revenue = event.revenue;
                s.currency = event.currency;
                if (c.succeededListener != null) c.succeededListener.onFinishedEventTrackingSucceeded(s);
            } else if (c.failedListener != null) {
                AdjustEventFailure f = new AdjustEventFailure();
                f.eventToken = event.eventToken;
                f.message = "Empty event token";
                c.failedListener.onFinishedEventTrackingFailed(f);
            }
        });
    }

    public static void onResume() {
        resumed = true;
        Log.d("Adjust", "resumed=" + resumed);
    }

    public static void onPause() {
        resumed = false;
        Log.d("Adjust", "resumed=" + resumed);
    }
}
