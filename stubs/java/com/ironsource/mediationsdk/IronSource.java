/* Stand-in for the ironSource SDK's IronSource (not available from any registry here): placeholder
 * ads; callbacks are posted onto the main thread. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.function.Consumer;

public class IronSource {
    private static RewardedVideoListener rewardedListener;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady, videoAvailable;

    /**
     * Consent, metadata, onResume and onPause do nothing in this stub, unlike the ironSource SDK,
     * which acts on them.
     */
    public static void setConsent(boolean consent) {}
    public static void setMetaData(String key, String value) {}
    public static void init(Activity activity, String appKey) { loadRewardedVideo(); }
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void setRewardedVideoListener(RewardedVideoListener l) { rewardedListener = l; }
    public static void setInterstitialListener(InterstitialListener l) { interstitialListener = l; }
    public static boolean isInterstitialReady() { return interstitialReady; }
    public static boolean isRewardedVideoAvailable() { return videoAvailable; }

    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = true;
            if (interstitialListener != null) interstitialListener.onInterstitialAdReady();
        });
    }

    /**
     * Reports open, show-succeeded and closed back to back without showing anything, unlike
     * ironSource, which closes only when the user dismisses the full-screen ad.
     */
    public static void showInterstitial(String placementName) {
        if (!interstitialReady) {
            toInterstitial(l -> l.onInterstitialAdShowFailed(new IronSourceError(1, "Not ready")));
            return;
        }
        interstitialReady = false;
        toInterstitial(InterstitialListener::onInterstitialAdOpened);
        toInterstitial(InterstitialListener::onInterstitialAdShowSucceeded);
        toInterstitial(InterstitialListener::onInterstitialAdClosed);
    }

    /**
     * Rewards at once and reloads, with no video shown; ironSource rewards only after the video is
     * watched.
     */
    public static void showRewardedVideo(String placementName) {
        if (!videoAvailable) {
            toRewarded(l -> l.onRewardedVideoAdShowFailed(new IronSourceError(2, "Not available")));
            return;
        }
        videoAvailable = false;
        Placement placement = new Placement(placementName);
        toRewarded(RewardedVideoListener::onRewardedVideoAdOpened);
        toRewarded(RewardedVideoListener::onRewardedVideoAdStarted);
        toRewarded(l -> l.onRewardedVideoAdRewarded(placement));
        toRewarded(RewardedVideoListener::onRewardedVideoAdEnded);
        toRewarded(RewardedVideoListener::onRewardedVideoAdClosed);
        loadRewardedVideo();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Always loads and ignores the banner size, never calling onBannerAdLoadFailed.
     */
    public static void loadBanner(IronSourceBannerLayout layout, String placementName) {
        post(() -> {
            TextView ad = new TextView(layout.getContext());
            ad.setText("Banner ad: " + placementName);
            ad.setTextColor(Color.DKGRAY);
            ad.setBackgroundColor(Color.LTGRAY);
            int height = (int) (50 * layout.getResources().getDisplayMetrics().density + 0.5f);
            layout.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
            BannerListener listener = layout.getBannerListener();
            if (listener != null) listener.onBannerAdLoaded();
        });
    }

    // A load reports "started" (false), then "ready" (true).
    private static void loadRewardedVideo() {
        toRewarded(l -> l.onRewardedVideoAvailabilityChanged(false));
        post(() -> {
            videoAvailable = true;
            if (rewardedListener != null) rewardedListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    // The listener is read when the callback runs, not when it is posted.
    private static void toRewarded(Consumer<RewardedVideoListener> call) {
        post(() -> { if (rewardedListener != null) call.accept(rewardedListener); });
    }

    private static void toInterstitial(Consumer<InterstitialListener> call) {
        post(() -> { if (interstitialListener != null) call.accept(interstitialListener); });
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
