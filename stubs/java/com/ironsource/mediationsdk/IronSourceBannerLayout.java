/* Stand-in for the ironSource SDK's IronSourceBannerLayout (not available from any registry
 * here). */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) { super(activity); }
    public void setBannerListener(BannerListener listener) { bannerListener = listener; }
    public BannerListener getBannerListener() { return bannerListener; }
}
