/* Stand-in for the ironSource SDK's ISBannerSize (not available from any registry here). */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {}
}
