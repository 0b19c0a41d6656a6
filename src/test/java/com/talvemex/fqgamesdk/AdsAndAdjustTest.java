/*
 * Tests the SDK's ad helpers and Adjust tracking against a booted MainActivity. Each ad test boots
 * and then waits until the server has recorded load reports from every ad source it needs. It then
 * drives AdUtils and checks two things: which view FloatingAdView makes visible, and which ad
 * actions the server collected. The reward test reads IronSource's static listener through
 * reflection so it can replay callbacks outside a playback. FqGame's reward listener is static, so
 * it is cleared after each test to keep it from reaching the next one.
 */
package com.talvemex.fqgamesdk;

import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.result.OnAdVideoRewardListener;
import com.talvemex.fqgamesdk.utils.AdUtils;
import com.talvemex.fqgamesdk.view.adview.FloatingAdView;

import game.AppHarness;
import game.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's ads (AdUtils in FloatingAdView, every action reported to the SDK server) and Adjust.
 */
public class AdsAndAdjustTest extends AppHarness {

    /**
     * Set by bootWithAdsLoaded; every ad test calls that first.
     */
    private MainActivity activity;

    @After
    public void forgetRewardListener() {
        FqGame.sOnAdVideoRewardListener = null;
    }

    /**
     * True when one recorded action has all three fields equal. The list's monitor is held while
     * looping so appends guarded by that monitor cannot change it mid-scan. An action missing any
     * of the three keys would throw a NullPointerException rather than be skipped.
     */
    private boolean reported(String adType, String adSource, String type) {
        synchronized (server.adActions) {
            for (JsonObject action : server.adActions) {
                if (action.get("adType").getAsString().equals(adType) && action.get("adSource").getAsString().equals(adSource)
                        && action.get("type").getAsString().equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits for load reports from IronSource interstitial and video and from both native networks
     * before any ad is shown. The readiness-based choices the tests assert then do not depend on
     * timing.
     */
    private void bootWithAdsLoaded() {
        activity = boot();
        waitFor(() -> reported("inter", "ironSource", "load") && reported("video", "ironSource", "load")
                && reported("native", "admob", "load") && reported("native", "facebook", "load"));
        assertTrue(AdUtils.isAdReady(activity, FqGame.AD_TYPE_NATIVE));
    }

    /**
     * Codes the visible native view as 2 for AdMob, 3 for Facebook and 0 for neither, checking
     * AdMob first. With 2 and 3, the network not shown is 5 - first: 5 - 2 = 3 and 5 - 3 = 2.
     */
    private static int shownNative() {
        FloatingAdView ads = FloatingAdView.get();
        return ads.getNativeAdmob().getVisibility() == View.VISIBLE ? 2 : ads.getNativeFb().getVisibility() == View.VISIBLE ? 3 : 0;
    }

    @Test
    public void bannerGivesWayToAReadyAdmobNativeElseLoadsAndShows() {
        bootWithAdsLoaded();
        // While an AdMob native is ready, the banner call shows that native instead. Only after it
        // is closed does the second call load and report a real banner.
        AdUtils.showBanner(activity, "banner1");
        assertEquals(2, shownNative());
        AdUtils.closeNativeAd(activity);
        AdUtils.showBanner(activity, "banner1");
        waitFor(() -> reported("banner", "ironSource", "show"));
        FrameLayout banner = FloatingAdView.get().getAdBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A single child shows that the banner view holds one banner and did not stack a second.
        assertEquals(1, banner.getChildCount());
        assertTrue(AdUtils.isAdReady(activity, FqGame.AD_TYPE_BANNER));
    }

    @Test
    public void nativeShowsAReadyNetworkAndClosingReloadsOnlyTheShownOne() {
        bootWithAdsLoaded();
        // The arguments are x, y, width and height. The width is scaled by display density (300 dp
        // times density), but the left margin is compared as the raw 10.
        AdUtils.showNative(activity, 10, 20, 300, 100);
        int first = shownNative();
        assertTrue(first == 2 || first == 3);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) FloatingAdView.get().getNativeFb().getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals((int) (300 * activity.getResources().getDisplayMetrics().density), params.width);
        // closing discards the shown ad; until its reload arrives only the other network is ready
        AdUtils.closeNativeAd(activity);
        // Closing hides both native views.
        assertEquals(0, shownNative());
        AdUtils.showNative(activity, 0, 0, 300, 100);
        // The second show falls back to whichever network was not shown first.
        assertEquals(5 - first, shownNative());
        AdUtils.closeNativeAd(activity);
        AdUtils.showNative(activity, 0, 0, 300, 100);
        // One looper pass lets the posted toast appear before it is read.
        waitFor(() -> true);
        assertEquals("no native ads ready", ShadowToast.getTextOfLatestToast());
        // The test ends only after a reload makes a native ready again, so no load is still
        // pending at teardown.
        waitFor(() -> AdUtils.isAdReady(activity, FqGame.AD_TYPE_NATIVE));
    }

    @Test
    public void aFacebookNativeShownAgainReplacesItsLayout() {
        bootWithAdsLoaded();
        // the AdMob native takes the banner's place and is then discarded: only Facebook is ready
        AdUtils.showBanner(activity, "banner1");
        // The AdMob native was discarded, so both shows below can only use Facebook.
        AdUtils.closeNativeAd(activity);
        AdUtils.showNative(activity, 0, 0, 300, 100);
        AdUtils.showNative(activity, 0, 0, 300, 100);
        assertEquals(3, shownNative());
        // Showing again replaces the Facebook layout; a second child would mean the old one was
        // kept.
        assertEquals(1, FloatingAdView.get().getNativeFb().getChildCount());
    }

    @Test
    public void rewardIsPaidOnlyAfterARewardCallbackOfTheSamePlayback() throws Exception {
        bootWithAdsLoaded();
        List<String> rewards = new ArrayList<>();
        FqGame.sOnAdVideoRewardListener = new OnAdVideoRewardListener() {
            @Override
            public void onAdVideoCloseAndReward(Placement placement) {
                rewards.add(placement.getPlacementName());
            }

            @Override
            public void onAdVideoShowFailed(IronSourceError error) {
                rewards.add("failed");
            }
        };
        AdUtils.showRewardedVideo(activity, "jlsp1");
        waitFor(() -> reported("video", "ironSource", "reward"));
        // The reward carries the placement name passed to showRewardedVideo.
        assertEquals("[jlsp1]", rewards.toString());

        // IronSource keeps its rewarded listener in a private static field, read here so the test
        // can fire callbacks directly.
        Field field = IronSource.class.getDeclaredField("rewardedListener");
        field.setAccessible(true);
        RewardedVideoListener listener = (RewardedVideoListener) field.get(null);
        // A started-and-closed pair with no reward callback in between must pay nothing, but a
        // show failure is still passed on as "failed".
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdClosed();
        listener.onRewardedVideoAdShowFailed(new IronSourceError(1, "x"));
        assertEquals("[jlsp1, failed]", rewards.toString());

        AdUtils.showInterstitial(activity, "cy1");
        // The second interstitial comes right after the first, before any reload, so none is ready
        // and a toast is shown.
        AdUtils.showInterstitial(activity, "cy1");
        waitFor(() -> true);
        assertEquals("no inter ads ready", ShadowToast.getTextOfLatestToast());
        waitFor(() -> reported("inter", "ironSource", "show") && AdUtils.isAdReady(activity, FqGame.AD_TYPE_INTER));
    }

    @Test
    public void adjustTracksARegisterOnlyForANewAccountAndFollowsTheLifecycle() throws Exception {
        boot();
        // Two logins on the same account produce exactly one register event, so the second login
        // is not counted as new.
        ask("{\"Type\":\"Login\"}", "Login");
        ask("{\"Type\":\"Login\"}", "Login");
        waitFor(() -> true);
        assertEquals(1, ShadowLog.getLogsForTag("Adjust").stream().filter(log -> log.msg.contains("token=regtk1")).count());
        ShadowLog.clear();
        // Pausing the activity is passed on to Adjust, and that is the first Adjust log after
        // clearing.
        controller.pause();
        assertEquals("resumed=false", ShadowLog.getLogsForTag("Adjust").get(0).msg);
    }
}
