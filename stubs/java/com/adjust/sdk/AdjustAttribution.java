/* Stand-in for the Adjust SDK's AdjustAttribution; the real SDK isn't available here. */
package com.adjust.sdk;

public class AdjustAttribution {
    @Override
    public String toString() { return "AdjustAttribution{}"; }
}
