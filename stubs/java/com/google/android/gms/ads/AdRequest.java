/* Stand-in for the AdMob SDK's AdRequest (not available from any registry here). */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
