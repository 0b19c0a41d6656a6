/* Stand-in for the AdMob SDK's UnifiedNativeAd (not available from any registry here). */
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {
    private final String adUnitId;
    private final AdListener adListener;
    private final Image icon = new Image(new ColorDrawable(Color.rgb(66, 133, 244)));
    private final Drawable media = new ColorDrawable(Color.LTGRAY);

    // Built by the stand-in AdLoader; the listener is kept so UnifiedNativeAdView can report clicks.
    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    AdListener getAdListener() { return adListener; }
    public String getHeadline() { return "Native ad: " + adUnitId; }
    public Image getIcon() { return icon; }
    /**
     * These values are fixed here; AdMob returns the ad's own data and may return null for star
     * rating, advertiser, price or store.
     */
    public Double getStarRating() { return 4.0; }
    public String getAdvertiser() { return "Advertiser"; }
    public Drawable getMediaContent() { return media; }
    public String getCallToAction() { return "Open"; }
    public String getPrice() { return "Free"; }
    public String getStore() { return "Store"; }
    public void destroy() {}

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) { this.drawable = drawable; }
        public Drawable getDrawable() { return drawable; }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
