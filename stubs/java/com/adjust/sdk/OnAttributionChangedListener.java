/* Stand-in for the Adjust SDK's OnAttributionChangedListener; the real SDK isn't available here. */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
