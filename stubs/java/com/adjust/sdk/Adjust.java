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
        AdjustConfig current = config;
        if (current == null) {
            Log.w("Adjust", "trackEvent before onCreate ignored: " + event.eventToken);
            return;
        }
        Log.d("Adjust", "trackEvent token=" + event.eventToken + " revenue=" + event.revenue + " currency=" + event.currency);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (event.eventToken != null && !event.eventToken.isEmpty()) {
                AdjustEventSuccess success = new AdjustEventSuccess();
                success.eventToken = event.eventToken;
                success.message = "Event tracked";
                success.revenue = event.revenue;
                success.currency = event.currency;
                if (current.succeededListener != null) current.succeededListener.onFinishedEventTrackingSucceeded(success);
            } else if (current.failedListener != null) {
                AdjustEventFailure failure = new AdjustEventFailure();
                failure.eventToken = event.eventToken;
                failure.message = "Empty event token";
                current.failedListener.onFinishedEventTrackingFailed(failure);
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
