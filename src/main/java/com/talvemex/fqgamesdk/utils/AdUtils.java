/*
 * Wraps the ironSource, AdMob and Facebook ad libraries behind static methods that a game calls to
 * show banners, interstitials, rewarded videos and native ads. All state is held in static fields.
 * The static block checks that ironSource is on the classpath, and every public method returns
 * early if it is not. initAds must run first: it reads the placement ids, starts ironSource,
 * preloads interstitials and both native ads, and registers the interstitial and rewarded-video
 * listeners. Native and banner views are placed into the shared FloatingAdView. Every request,
 * load, show, click and error is reported through reportAdAction.
 */
package com.talvemex.fqgamesdk.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.view.adview.FloatingAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 广告管理类
 */
public class AdUtils {
    private static String TAG = "AdUtils";

    /**
     * Set only by the static block below. When false, every public entry point returns at once,
     * and isAdReady returns false.
     */
    private static boolean ironSourceAvailable = false; // 广告sdk是否可用

    private static String interPlacement = ""; // 插页广告位id
    private static String bannerPlacement = ""; // banner广告位id
    /**
     * Starts with a preset id, and showRewardedVideo replaces it. The rewarded show-failed and
     * click reports use whatever value it holds at that moment.
     */
    private static String videoPlacement = "jlsp1"; // 视频广告位id
    /**
     * Assigned in onRewardedVideoAdRewarded and passed to the game's listener on close. Nothing in
     * this class clears it, so it keeps the last rewarded placement.
     */
    private static Placement rewardPlacementInfo = null; // 激励视频的广告位信息
    /**
     * Cleared before each show, on video start and on show failure, and set only by the rewarded
     * callback. This way the close handler pays out only when the current playback earned a
     * reward.
     */
    private static boolean rewardGranted = false; // 视频广告是否激励成功

    /**
     * Holds the AdMob ad that is currently bound, so that populateAdmobView can destroy it when a
     * newer ad replaces it.
     */
    private static UnifiedNativeAd admobNativeAd = null; // admob内容
    /**
     * A non-null value means an AdMob native ad is inflated and ready to show. closeNativeAd sets
     * it back to null after an AdMob native has been shown.
     */
    private static UnifiedNativeAdView admobNativeView = null; // 引用缓存
    private static String admobNativePlacement = ""; // admob广告位id

    /**
     * A new instance is created on every loadFbNative call. closeNativeAd sets it to null after a
     * Facebook native has been shown.
     */
    private static NativeAd fbNativeAd = null; // fb广告内容
    /**
     * Set true only when the load callback reports this exact fbNativeAd instance. A callback for
     * an older, replaced instance therefore cannot mark the new one ready.
     */
    private static boolean fbNativeLoaded = false; // fb内容是否加载成功

    private static String fbNativePlacement = ""; // fb广告位id
    /**
     * Only ever set to true, in onBannerAdLoaded. After one banner loads, later showBanner calls
     * just make the container visible again.
     */
    private static boolean bannerLoaded = false; // banner是否加载成功

    /**
     * Holds 2 after an AdMob native is shown and 3 after a Facebook native is shown. The same
     * value is passed to FloatingAdView.setVisibility, and the banner paths pass 1.
     */
    private static int shownAdType = 0; // 当前展示广告内容类型
    /**
     * Tells closeNativeAd whether shownAdType refers to an ad that is really on screen, so a close
     * with nothing showing does not discard a loaded ad.
     */
    private static boolean nativeShowing = false; // 是否正在展示原生广告

    static {
        try {
            // A reflection probe for the ironSource class. If it is absent, ClassNotFoundException
            // is caught and the flag stays false, so the library can be left out of the build
            // without crashes.
            Class.forName("com.ironsource.mediationsdk.IronSource");

            ironSourceAvailable = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.log("sIsAdAvailable", ironSourceAvailable + "");
    }

    /**
     * 初始化广告
     *
     * @param activity activity
     */
    public static void initAds(Activity activity) {
        if (!ironSourceAvailable) {
            return;
        }

        // The ids come from string resources looked up by name through SdkUtils.getResId. If the
        // app key or either placement is empty, nothing below runs, and that includes both native
        // loads.
        String appKey = activity.getString(SdkUtils.getResId("fqad_is_id", "string"));
        interPlacement = activity.getString(SdkUtils.getResId("fqad_is_inter_placement", "string"));
        bannerPlacement = activity.getString(SdkUtils.getResId("fqad_is_banner_placement", "string"));

        if (SdkUtils.isNotEmpty(appKey) && SdkUtils.isNotEmpty(interPlacement) && SdkUtils.isNotEmpty(bannerPlacement)) {
            // Consent and the "do_not_sell" metadata are set before IronSource.init, so they apply
            // from the first request onward.
            IronSource.setConsent(true);
            IronSource.setMetaData("do_not_sell", "true");
            IronSource.init(activity, appKey);

            // The AdMob and Facebook native loads are started here, so they depend on the
            // ironSource keys being configured even though they do not use ironSource.
            loadAdmobNative(activity);
            loadFbNative(activity);

            // Preloads the first interstitial so that showInterstitial can find one ready. The
            // next one is loaded again in onInterstitialAdClosed.
            IronSource.loadInterstitial();
            reportAdAction(interPlacement, "inter", interPlacement, "ironSource", "request");

            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened() {
                    LogUtils.debug(TAG, "onRewardedVideoAdOpened: ");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    LogUtils.debug(TAG, "onRewardedVideoAdClosed: ");

                    // A close without a reward callback in this playback reports nothing and is
                    // skipped: the reward is reported, and the game listener called, only if the
                    // reward flag is still set from this playback.
                    if (rewardGranted && rewardPlacementInfo != null) {
                        reportAdAction(rewardPlacementInfo.getPlacementName(), "video", rewardPlacementInfo.getPlacementName(), "ironSource", "reward");

                        if (FqGame.sOnAdVideoRewardListener != null) {
                            FqGame.sOnAdVideoRewardListener.onAdVideoCloseAndReward(rewardPlacementInfo);
                        }
                    }
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    // ironSource reports both transitions here: true means a video is ready and
                    // false means a new load is under way. Both are reported under a fixed id
                    // rather than videoPlacement.
                    if (available) {
                        // 准备就绪
                        reportAdAction("jlsp", "video", "jlsp", "ironSource", "load");
                    } else {
                        // 开始加载
                        reportAdAction("jlsp", "video", "jlsp", "ironSource", "request");
                    }

                    LogUtils.debug(TAG, "onRewardedVideoAvailabilityChanged: " + available);
                }

                @Override
                public void onRewardedVideoAdStarted() {
                    LogUtils.debug(TAG, "onRewardedVideoAdStarted: ");

                    // The flag is reset when playback starts, so a reward from an earlier video
                    // cannot carry over to this one.
                    rewardGranted = false;
                }

                @Override
                public void onRewardedVideoAdEnded() {
                    LogUtils.debug(TAG, "onRewardedVideoAdEnded: ");
                }

                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    // The placement is stored before the flag is set, so the close handler always
                    // sees a placement whenever the flag is true.
                    rewardPlacementInfo = placement;
                    rewardGranted = true;

                    LogUtils.debug(TAG, "onRewardedVideoAdRewarded: " + placement.toString());
                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                    // The game listener is told about the failure, and the reward flag is cleared
                    // so that a later close does not pay out.
                    reportAdAction(videoPlacement, "video", videoPlacement, "ironSource", "error");

                    LogUtils.debug(TAG, "onRewardedVideoAdShowFailed: " + ironSourceError.toString());
                    if (FqGame.sOnAdVideoRewardListener != null) {
                        FqGame.sOnAdVideoRewardListener.onAdVideoShowFailed(ironSourceError);
                    }
                    rewardGranted = false;
                }

                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    reportAdAction(videoPlacement, "video", videoPlacement, "ironSource", "click");

                    LogUtils.debug(TAG, "onRewardedVideoAdClicked: " + placement.toString());
                }
            });

            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    reportAdAction(interPlacement, "inter", interPlacement, "ironSource", "load");

                    LogUtils.debug(TAG, "onInterstitialAdReady: ");
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    reportAdAction(interPlacement, "inter", interPlacement, "ironSource", "error");

                    LogUtils.debug(TAG, "onInterstitialAdLoadFailed: " + ironSourceError.toString());
                }

                @Override
                public void onInterstitialAdOpened() {
                    reportAdAction(interPlacement, "inter", interPlacement, "ironSource", "show");

                    LogUtils.debug(TAG, "onInterstitialAdOpened: ");
                }

                @Override
                public void onInterstitialAdClosed() {
                    LogUtils.debug(TAG, "onInterstitialAdClosed: ");
                    // Starts the next interstitial load as soon as one is closed, so
                    // isInterstitialReady can be true again by the next showInterstitial.
                    IronSource.loadInterstitial();
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                    LogUtils.debug(TAG, "onInterstitialAdShowSucceeded: ");
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    reportAdAction(interPlacement, "inter", interPlacement, "ironSource", "error");

                    LogUtils.debug(TAG, "onInterstitialAdShowFailed: " + ironSourceError.toString());
                }

                @Override
                public void onInterstitialAdClicked() {
                    reportAdAction(interPlacement, "inter", interPlacement, "ironSource", "click");

                    LogUtils.debug(TAG, "onInterstitialAdClicked: ");
                }
            });
        }
    }

    /**
     * ironSource回调
     *
     * @param activity 目标activity
     */
    public static void onResume(Activity activity) {
        if (!ironSourceAvailable) {
            return;
        }

        // Forwards the activity lifecycle to ironSource, which the library needs. This does
        // nothing when the library is absent.
        IronSource.onResume(activity);
    }

    /**
     * ironSource回调
     *
     * @param activity 目标activity
     */
    public static void onPause(Activity activity) {
        if (!ironSourceAvailable) {
            return;
        }

        IronSource.onPause(activity);
    }

    /**
     * 加载admob广告位
     *
     * @param activity activity
     */
    private static void loadAdmobNative(Activity activity) {
        // The placement is read from resources on each call. If it is empty, the method returns
        // without loading and admobNativeView stays null, so AdMob natives are never offered.
        admobNativePlacement = activity.getString(SdkUtils.getResId("fqad_admob_native_placement", "string"));
        if (!SdkUtils.isNotEmpty(admobNativePlacement)) {
            return;
        }

        reportAdAction(admobNativePlacement, "native", admobNativePlacement, "admob", "request");

        // On load, the callback inflates the AdMob layout and binds the ad to it. After that,
        // admobNativeView being non-null signals that an ad is ready. The AdListener only reports
        // events and logs them.
        AdLoader adLoader = new AdLoader.Builder(activity, admobNativePlacement)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // 填充admob广告视图
                        admobNativeView = (UnifiedNativeAdView) LayoutInflater.from(SdkUtils.getContext()).inflate(SdkUtils.getResId("ad_native_admob_layout", "layout"), null);
                        populateAdmobView(nativeAd, admobNativeView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        LogUtils.debug(TAG, "onAdClosed: ");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        reportAdAction(admobNativePlacement, "native", admobNativePlacement, "admob", "error");

                        LogUtils.debug(TAG, "onAdFailedToLoad: " + loadAdError.toString());

                    }

                    @Override
                    public void onAdLoaded() {
                        reportAdAction(admobNativePlacement, "native", admobNativePlacement, "admob", "load");

                        LogUtils.debug(TAG, "onAdLoaded: admob");
                    }

                    @Override
                    public void onAdOpened() {
                        LogUtils.debug(TAG, "onAdOpened: ");

                    }

                    @Override
                    public void onAdClicked() {
                        reportAdAction(admobNativePlacement, "native", admobNativePlacement, "admob", "click");

                        LogUtils.debug(TAG, "onAdClicked: ");
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        // Starts one asynchronous load with a default request. Another load happens only when
        // closeNativeAd calls this method again.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 填充admob数据
     *
     * @param nativeAd   后台数据
     * @param adView     填充控件
     */
    private static void populateAdmobView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Destroys the previous ad before the new one takes its place, so at most one loaded AdMob
        // ad is held at a time.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        admobNativeAd = nativeAd;

        // Each asset view is found in the inflated layout by resource name and registered with the
        // UnifiedNativeAdView. The casts below assume the layout uses these widget types.
        adView.setHeadlineView(adView.findViewById(SdkUtils.getResId("ad_headline", "id")));
        adView.setIconView(adView.findViewById(SdkUtils.getResId("ad_app_icon", "id")));
        adView.setStarRatingView(adView.findViewById(SdkUtils.getResId("ad_stars", "id")));
        adView.setAdvertiserView(adView.findViewById(SdkUtils.getResId("ad_advertiser", "id")));
        final ImageView btnClose = adView.findViewById(SdkUtils.getResId("admob_ad_close", "id"));
        MediaView mediaView = adView.findViewById(SdkUtils.getResId("ad_media", "id"));
        adView.setMediaView(mediaView);
        adView.setPriceView(adView.findViewById(SdkUtils.getResId("ad_price", "id")));
        adView.setStoreView(adView.findViewById(SdkUtils.getResId("ad_store", "id")));
        adView.setCallToActionView(adView.findViewById(SdkUtils.getResId("ad_call_to_action", "id")));

        // 更新标题
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing icon uses GONE, which frees its space. The other missing assets below use
        // INVISIBLE, which keeps their space in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // 更新评分
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // 更新广告主
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        // The media content is stretched with FIT_XY to fill the media view, whatever its aspect
        // ratio.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        adView.getMediaView().setImageScaleType(ImageView.ScaleType.FIT_XY);

        // 更新按钮文本
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);
        }

        // 更新价格
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            adView.getPriceView().setVisibility(View.VISIBLE);
        }

        // 更新store
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            adView.getStoreView().setVisibility(View.VISIBLE);
        }


        // 我们动态创建，此处设置关闭按钮点击事件
        btnClose.setOnClickListener(new View.OnClickListener() {
            // The close button only hides the floating container. admobNativeView keeps the same
            // ad, so showNative or showBanner can display it again until closeNativeAd discards
            // it.
            @Override
            public void onClick(View v) {
                // 隐藏原生广告容器
                FloatingAdView.get().setVisibility(false, 0);
            }
        });

        // 将原生广告对象绑定到视图
        adView.setNativeAd(nativeAd);
    }

    /**
     * 加载fb广告位
     *
     * @param activity activity
     */
    private static void loadFbNative(final Activity activity) {
        // The placement is read from resources on each call. If it is empty, fbNativeAd keeps its
        // previous value, which is null after closeNativeAd.
        fbNativePlacement = activity.getString(SdkUtils.getResId("fqad_fb_native_placement", "string"));
        if (!SdkUtils.isNotEmpty(fbNativePlacement)) {
            return;
        }

        fbNativeAd = new NativeAd(activity, fbNativePlacement);

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                reportAdAction(fbNativePlacement, "native", fbNativePlacement, "facebook", "error");

                LogUtils.debug(TAG, "onError getErrorCode:" + adError.getErrorCode());
                LogUtils.debug(TAG, "onError getErrorMessage:" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                reportAdAction(fbNativePlacement, "native", fbNativePlacement, "facebook", "load");

                LogUtils.debug(TAG, "onAdLoaded ad:" + ad);
                // Compares by reference with the field. If fbNativeAd was replaced after this
                // request started, a late load for the old instance is ignored.
                if (fbNativeAd != null && fbNativeAd == ad) {
                    fbNativeLoaded = true;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                reportAdAction(fbNativePlacement, "native", fbNativePlacement, "facebook", "click");

                LogUtils.debug(TAG, "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtils.debug(TAG, "onLoggingImpression");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                LogUtils.debug(TAG, "onMediaDownloaded");
            }
        };

        // 发送广告加载请求
        fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

        // The request is reported after loadAd returns, so this report can come after the load or
        // error report from the listener.
        reportAdAction(fbNativePlacement, "native", fbNativePlacement, "facebook", "request");
    }

    /**
     * 填充facebook数据
     *
     * @param activity activity
     */
    private static void populateFbView(Activity activity) {
        // Detaches the ad from any views registered on an earlier show before the new layout is
        // registered.
        fbNativeAd.unregisterView();

        // 加载fb原生广告布局并添加到容器
        LinearLayout fbView = (LinearLayout) LayoutInflater.from(SdkUtils.getContext()).inflate(SdkUtils.getResId("ad_native_fb_layout", "layout"), null);
        // A fresh Facebook layout is inflated on every show and takes the place of the earlier
        // one in the FloatingAdView's Facebook container.
        FloatingAdView.get().getNativeFb().removeAllViews();
        FloatingAdView.get().getNativeFb().addView(fbView);

        // 添加AdOptions视图
        LinearLayout choicesContainer = fbView.findViewById(SdkUtils.getResId("ad_choices_container", "id"));
        // The choices container is cleared first, so only this AdOptionsView sits at index 0.
        AdOptionsView adOptionsView = new AdOptionsView(activity, fbNativeAd, FloatingAdView.get().getNativeFb());
        choicesContainer.removeAllViews();
        choicesContainer.addView(adOptionsView, 0);

        // 创建本机UI参考
        com.facebook.ads.MediaView adIconView = fbView.findViewById(SdkUtils.getResId("native_ad_icon", "id"));
        TextView nativeAdTitle = fbView.findViewById(SdkUtils.getResId("native_ad_title", "id"));
        TextView nativeAdSponsoredLabel = fbView.findViewById(SdkUtils.getResId("native_ad_sponsored_label", "id"));
        com.facebook.ads.MediaView nativeAdMedia = fbView.findViewById(SdkUtils.getResId("native_ad_media", "id"));
        ImageView btnClose = fbView.findViewById(SdkUtils.getResId("fb_ad_close", "id"));

        // The title view shows the advertiser name and the label view shows the sponsored text.
        nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
        nativeAdSponsoredLabel.setText(fbNativeAd.getSponsoredTranslation());

        // 向可点击的视图添加广告视图
        List<View> clickableViews = new ArrayList<>();
        // Only the icon, title and sponsored label are clickable. The media view is passed to
        // registerViewForInteraction separately.
        clickableViews.add(adIconView);
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdSponsoredLabel);

        // 使用adIconView注册+clickableViews，将它们构建成一个可点击的叠加层
        fbNativeAd.registerViewForInteraction(
                fbView, nativeAdMedia, adIconView, clickableViews);

        // 我们动态创建，此处设置关闭按钮点击事件
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏原生广告容器
                FloatingAdView.get().setVisibility(false, 0);
            }
        });
    }

    /**
     * 展示banner
     *
     * @param activity activity
     * @param placement 广告位id
     */
    public static void showBanner(Activity activity, String placement) {
        if (!ironSourceAvailable) {
            return;
        }

        // The caller's id replaces bannerPlacement, so the banner callbacks report under the most
        // recent id.
        bannerPlacement = placement;

        // admob原生广告优先于banner
        if (admobNativeView != null) {
            // When an AdMob native is ready it is shown in place of the banner, with zeros passed
            // for the native position and size.
            FloatingAdView.get().setNativeParam(0, 0, 0, 0);
            showAdmobNative();
        } else if (bannerLoaded) {
            // A banner that has already loaded is only made visible again (type 1), with no new
            // request.
            FloatingAdView.get().setVisibility(true, 1);

            reportAdAction(bannerPlacement, "banner", bannerPlacement, "ironSource", "show");

        } else {
            loadBanner(activity);
        }
    }

    /**
     * 加载banner广告位
     *
     * @param activity activity
     */
    private static void loadBanner(final Activity activity) {
        // A new banner layout is created on each load. It is inserted at index 0 of the banner
        // container only if that container exists.
        final IronSourceBannerLayout banner = IronSource.createBanner(activity, ISBannerSize.BANNER);
        if (FloatingAdView.get().getAdBanner() != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            FloatingAdView.get().getAdBanner().addView(banner, 0, params);
        }

        // The banner is shown as soon as it loads, so the first showBanner displays it without a
        // second call.
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                reportAdAction(bannerPlacement, "banner", bannerPlacement, "ironSource", "load");

                LogUtils.debug(TAG, "onBannerAdLoaded");
                bannerLoaded = true;

                FloatingAdView.get().setVisibility(true, 1);

                reportAdAction(bannerPlacement, "banner", bannerPlacement, "ironSource", "show");
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                reportAdAction(bannerPlacement, "banner", bannerPlacement, "ironSource", "error");

                LogUtils.debug(TAG, "onBannerAdLoadFailed:" + ironSourceError.toString());

                // The failure callback may run off the UI thread, so the banner views are removed
                // on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (FloatingAdView.get().getAdBanner() != null) {
                            FloatingAdView.get().getAdBanner().removeAllViews();
                        }
                    }
                });
            }

            @Override
            public void onBannerAdClicked() {
                reportAdAction(bannerPlacement, "banner", bannerPlacement, "ironSource", "click");

                LogUtils.debug(TAG, "onBannerAdClicked");
            }

            @Override
            public void onBannerAdScreenPresented() {
                LogUtils.debug(TAG, "onBannerAdScreenPresented");
            }

            @Override
            public void onBannerAdScreenDismissed() {
                LogUtils.debug(TAG, "onBannerAdScreenDismissed");
            }

            @Override
            public void onBannerAdLeftApplication() {
                LogUtils.debug(TAG, "onBannerAdLeftApplication");
            }
        });

        // The load is started with the placement that showBanner set last, and the request is
        // reported under it.
        IronSource.loadBanner(banner, bannerPlacement);
        reportAdAction(bannerPlacement, "banner", bannerPlacement, "ironSource", "request");
    }

    /**
     * 显示原生广告
     *
     * @param posX      x
     * @param posY      y
     * @param widthDp   宽(dp)
     * @param heightDp  高(dp)
     */
    public static void showNative(Activity activity, float posX, float posY, int widthDp, int heightDp) {
        if (!ironSourceAvailable) {
            return;
        }

        // 每次显示前先重置状态
        FloatingAdView.get().setVisibility(false, 0);

        // Shows a toast and returns when no native ad of either network is ready.
        if (admobNativeView == null && (fbNativeAd == null || !fbNativeLoaded)) {
            ToastUtils.show("no native ads ready");
            return;
        }

        // The position (posX, posY) and size (widthDp × heightDp, in dp) are handed to
        // FloatingAdView before the ad view is attached.
        FloatingAdView.get().setNativeParam(posX, posY, widthDp, heightDp);

        if (admobNativeView != null && fbNativeAd != null && fbNativeLoaded) {
            // 两种广告都可用时随机选一个
            Random random = new Random();
            // When both networks are ready, nextInt(2) picks one with equal odds: 0 shows AdMob
            // and 1 shows Facebook.
            if (random.nextInt(2) == 0) {
                showAdmobNative();
            } else {
                showFbNative(activity);
            }
        } else {
            // 单个广告
            if (admobNativeView != null) {
                showAdmobNative();
            } else if (fbNativeAd != null && fbNativeLoaded) {
                showFbNative(activity);
            }
        }
    }

    /**
     * 展示admob广告内容
     */
    private static void showAdmobNative() {
        LogUtils.debug(TAG, "showAdmobNative: ");
        // 2 marks AdMob as the shown type, so that closeNativeAd reloads AdMob only.
        shownAdType = 2;
        nativeShowing = true;

        reportAdAction(admobNativePlacement, "native", admobNativePlacement, "admob", "show");

        // The container is emptied before the cached view is added. admobNativeView is reused
        // across shows, and an Android view can have only one parent.
        FloatingAdView.get().getNativeAdmob().removeAllViews();
        FloatingAdView.get().getNativeAdmob().addView(admobNativeView);

        FloatingAdView.get().setVisibility(true, shownAdType);
    }

    /**
     * 展示fb广告内容
     *
     * @param activity activity
     */
    private static void showFbNative(Activity activity) {
        LogUtils.debug(TAG, "showFbNative: ");
        // 3 marks Facebook as the shown type, so that closeNativeAd reloads Facebook only.
        shownAdType = 3;
        nativeShowing = true;

        reportAdAction(fbNativePlacement, "native", fbNativePlacement, "facebook", "show");

        // The Facebook layout is built at show time, unlike AdMob, whose view is built when the ad
        // loads.
        populateFbView(activity);

        FloatingAdView.get().setVisibility(true, shownAdType);
    }

    /**
     * 关闭原生广告
     *
     * @param activity activity
     */
    public static void closeNativeAd(Activity activity) {
        if (!ironSourceAvailable) {
            return;
        }

        LogUtils.debug(TAG, "closeNativeAd: ");
        // Hides the container even when no native ad is marked as showing.
        FloatingAdView.get().setVisibility(false, 0);

        // Only the ad that was shown is discarded and reloaded. A ready ad from the other network
        // stays cached for the next showNative.
        if (nativeShowing) {
            if (shownAdType == 2) {
                admobNativeView = null;
                // 关闭后重新加载
                loadAdmobNative(activity);
            } else if (shownAdType == 3) {
                fbNativeAd.destroy();
                fbNativeAd = null;
                fbNativeLoaded = false;
                loadFbNative(activity);
            }
            nativeShowing = false;
        }
    }

    /**
     * 显示插页广告
     *
     * @param activity  activity
     * @param placement 广告位id
     */
    public static void showInterstitial(Activity activity, String placement) {
        if (!ironSourceAvailable) {
            return;
        }

        LogUtils.debug(TAG, "showInterstitial: ");

        // The caller's id is stored so that the listener's show, click and error reports use it.
        interPlacement = placement;
        if (IronSource.isInterstitialReady()) {
            // The show is reported by onInterstitialAdOpened.
            IronSource.showInterstitial(placement);
        } else {
            ToastUtils.show("no inter ads ready");
        }
    }

    /**
     * 显示视频广告
     *
     * @param activity  activity
     * @param placement 广告位id
     */
    public static void showRewardedVideo(Activity activity, String placement) {
        if (!ironSourceAvailable) {
            return;
        }

        LogUtils.debug(TAG, "showRewardedVideo: ");

        // The caller's id is stored so that the show-failed and click reports in the rewarded
        // listener use it.
        videoPlacement = placement;
        if (IronSource.isRewardedVideoAvailable()) {
            // 显示之前重置标记
            reportAdAction(videoPlacement, "video", videoPlacement, "ironSource", "show");

            // The flag is cleared again right before showing, so a reward from an earlier video is
            // never paid on this close.
            rewardGranted = false;
            IronSource.showRewardedVideo(placement);
        } else {
            ToastUtils.show("no reward ads ready");
        }
    }

    /**
     * 获取指定广告类型是否已加载好
     *
     * @param activity activity
     * @param type     广告类型
     * @return 是否已加载好
     */
    public static boolean isAdReady(Activity activity, int type) {
        if (!ironSourceAvailable) {
            return false;
        }

        // Banner readiness comes from the local flag. Native is ready if either network has an ad.
        // Interstitial and video readiness come from ironSource directly. Any other type returns
        // false.
        if (type == FqGame.AD_TYPE_BANNER) {
            return bannerLoaded;
        } else if (type == FqGame.AD_TYPE_NATIVE) {
            return admobNativeView != null || (fbNativeAd != null && fbNativeLoaded);
        } else if (type == FqGame.AD_TYPE_INTER) {
            return IronSource.isInterstitialReady();
        } else if (type == FqGame.AD_TYPE_VIDEO) {
            return IronSource.isRewardedVideoAvailable();
        }
        return false;
    }

    /**
     * 上报广告动作(统计)
     *
     * @param adId 广告id
     * @param adType 广告类型
     * @param slotId 广告位id
     * @param adSource 广告源
     * @param type 广告动作类型
     */
    private static void reportAdAction(String adId, String adType, String slotId, String adSource, String type) {
        // Builds the JSON body through ParamsUtils and sends it through RetrofitUtils. Every call
        // site passes the same value for adId and slotId.
        String jsonContent = ParamsUtils.getInstance().getAdActionParams(adId, adType, slotId, adSource, type);

        // The report is fire-and-forget: the response goes to an empty handleResult, and errors
        // are ignored without any retry.
        RetrofitUtils.getInstance().sendAdAction(jsonContent, new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> value) {
                handleResult(value);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void handleResult(ResultContent<JSONObject> resultContent) {

            }
        });
    }
}
