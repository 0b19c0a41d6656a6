/* Stand-in for the Adjust SDK's OnEventTrackingSucceededListener; the real SDK isn't available here. */
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccess);
}
