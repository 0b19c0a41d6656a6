/* Stand-in for the Adjust SDK's AdjustEventSuccess; the real SDK isn't available here. */
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String eventToken, message, currency;
    public Double revenue;
}
