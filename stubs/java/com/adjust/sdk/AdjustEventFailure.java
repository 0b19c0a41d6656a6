/* Stand-in for the Adjust SDK's AdjustEventFailure; the real SDK isn't available here. */
package com.adjust.sdk;

public class AdjustEventFailure {
    public String eventToken, message;
}
