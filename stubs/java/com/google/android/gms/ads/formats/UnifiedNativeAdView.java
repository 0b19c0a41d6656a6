/* Stand-in for the AdMob SDK's UnifiedNativeAdView (not available from any registry here): reports
 * call-to-action clicks on the main thread. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView, iconView, starRatingView, advertiserView, priceView, storeView, callToActionView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) { super(context); }
    public UnifiedNativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Only hooks clicks on the call-to-action view, which must be set first; AdMob also counts
     * clicks on the other asset views and records impressions.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
        callToActionView.setOnClickListener(v -> new Handler(Looper.getMainLooper()).post(() -> {
            if (ad.getAdListener() != null) ad.getAdListener().onAdClicked();
        }));
    }

    public void setHeadlineView(View view) { headlineView = view; }
    public View getHeadlineView() { return headlineView; }
    public void setIconView(View view) { iconView = view; }
    public View getIconView() { return iconView; }
    public void setStarRatingView(View view) { starRatingView = view; }
    public View getStarRatingView() { return starRatingView; }
    public void setAdvertiserView(View view) { advertiserView = view; }
    public View getAdvertiserView() { return advertiserView; }
    public void setMediaView(MediaView view) { mediaView = view; }
    public MediaView getMediaView() { return mediaView; }
    public void setPriceView(View view) { priceView = view; }
    public View getPriceView() { return priceView; }
    public void setStoreView(View view) { storeView = view; }
    public View getStoreView() { return storeView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public View getCallToActionView() { return callToActionView; }
}
