/* Stand-in for the Adjust SDK's OnEventTrackingFailedListener; the real SDK isn't available here. */
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailure);
}
