/* Stand-in for the Audience Network SDK's NativeAd (not available from any registry here):
 * placeholder ad; callbacks are posted onto the main thread. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) { this.placementId = placementId; }
    public LoadConfigBuilder buildLoadAdConfig() { return new LoadConfigBuilder(); }
    public String getAdvertiserName() { return "Advertiser " + placementId; }
    public String getSponsoredTranslation() { return "Sponsored"; }

    /**
     * Always reports a loaded ad and never calls onError, onLoggingImpression or
     * onMediaDownloaded, unlike Audience Network, which fetches the ad over the network and can
     * fail.
     */
    public void loadAd(LoadConfig config) {
        listener = config.listener;
        post(() -> listener.onAdLoaded(this));
    }

    public void unregisterView() {
        for (View view : registeredViews) view.setOnClickListener(null);
        registeredViews.clear();
    }

    // Frees the ad: its views are released and no callback follows.
    public void destroy() {
        unregisterView();
        listener = null;
    }

    /**
     * Fills the media and icon views with plain colour and ignores adView.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView iconView,
            List<View> clickableViews) {
        fill(mediaView, Color.LTGRAY);
        fill(iconView, Color.rgb(66, 103, 178));
        for (View view : clickableViews) {
            view.setOnClickListener(v -> post(() -> listener.onAdClicked(this)));
            registeredViews.add(view);
        }
    }

    private static void fill(MediaView view, int color) {
        ImageView image = new ImageView(view.getContext());
        image.setImageDrawable(new ColorDrawable(color));
        view.removeAllViews();
        view.addView(image);
    }

    // Runs the callback on the main thread, skipping it when no listener is set.
    private void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) callback.run(); });
    }

    public static class LoadConfigBuilder {
        private NativeAdListener listener;

        public LoadConfigBuilder withAdListener(NativeAdListener l) { listener = l; return this; }
        public LoadConfig build() { return new LoadConfig(listener); }
    }

    public static class LoadConfig {
        private final NativeAdListener listener;

        private LoadConfig(NativeAdListener listener) { this.listener = listener; }
    }
}
