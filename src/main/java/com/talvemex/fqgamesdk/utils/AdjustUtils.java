/*
 * Reports installs, registration and payment events to the Adjust SDK, and does nothing when
 * Adjust is missing or has no app token. A static reflection probe records whether Adjust is on
 * the classpath. init reads the event tokens from string resources and sets `initialized`, which
 * gates every tracking and lifecycle method. init must therefore run before any of them, or they
 * silently do nothing.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.google.gson.Gson;

/**
 * Adjust工具类
 */
public class AdjustUtils {

    /**
     * Read in init. When it is empty, init returns before Adjust starts, so all tracking stays
     * disabled.
     */
    private static String appToken = ""; // app token
    private static String registerToken = ""; // 注册事件token
    private static String spareToken = ""; // 保留token
    private static String rechargeToken = ""; // 支付事件token

    /**
     * Nothing in this class assigns it, so it stays false and init always picks the production
     * environment.
     */
    private static boolean sandbox = false; // 环境控制
    /**
     * Set only after the SDK and app token checks in init pass. Every other method needs it to be
     * true.
     */
    private static boolean initialized = false; // 是否初始化完成


    private static boolean sdkAvailable = false; // Adjust sdk是否可用

    static {
        // 判断是否存在sdk，用于动态加载sdk
        try {
            // If Adjust is not on the classpath, the caught ClassNotFoundException leaves
            // sdkAvailable false.
            Class.forName("com.adjust.sdk.Adjust");
            sdkAvailable = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.debug("sIsAdjustReport", "" + sdkAvailable);
    }

    /**
     * Adjust 是否可用
     *
     * @return 是否可用
     */
    public static boolean isAvailable() {
        return sdkAvailable;
    }

    /**
     * 初始化
     *
     * @param context  application的context
     */
    public static void init(Context context) {
        // All three tokens are read before the availability check, so they hold their resource
        // values even when Adjust never starts.
        appToken = SdkUtils.getString(SdkUtils.getResId("adjust_app_token", "string"));
        registerToken = SdkUtils.getString(SdkUtils.getResId("adjust_register_token", "string"));
        rechargeToken = SdkUtils.getString(SdkUtils.getResId("adjust_recharge_token", "string"));

        // A missing SDK or an empty app token ends init here, leaving initialized false.
        if (!sdkAvailable || TextUtils.isEmpty(appToken)) {
            return;
        }

        initialized = true;

        LogUtils.debug("AdjustUtils", "init");
        String environment = sandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        // VERBOSE makes Adjust print all of its log output.
        config.setLogLevel(LogLevel.VERBOSE); // 输出全部日志
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                LogUtils.debug("AdjustUtils", "onAttributionChanged :" + attribution.toString());
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                // The success response is serialised with Gson only to log it. Nothing else is
                // done with it.
                LogUtils.debug("AdjustUtils", "onFinishedEventTrackingSucceeded :" + new Gson().toJson(eventSuccessResponseData));
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                LogUtils.debug("AdjustUtils", "onFinishedEventTrackingFailed :" + new Gson().toJson(eventFailureResponseData));
            }
        });
        // Starts Adjust with this config. The attribution and tracking listeners above only log.
        Adjust.onCreate(config);
    }

    /**
     * 注册事件通知
     */
    public static void trackRegister() {
        if (!sdkAvailable || !initialized) {
            return;
        }

        LogUtils.debug("AdjustUtils", "onRegister");
        // Uses the register token read in init. If that token was empty, the event is still built
        // and passed to Adjust.
        AdjustEvent adjustEvent = new AdjustEvent(registerToken);
        Adjust.trackEvent(adjustEvent);
    }


    /**
     * 支付事件通知
     *
     * @param price      金额
     * @param currency   货币代码
     */
    public static void trackRecharge(double price, String currency) {
        if (!sdkAvailable || !initialized) {
            return;
        }

        LogUtils.debug("AdjustUtils", "onRecharge");
        AdjustEvent adjustEvent = new AdjustEvent(rechargeToken);
        // The caller's amount and currency code are attached as revenue to the recharge event.
        adjustEvent.setRevenue(price, currency);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 恢复回调通知
     */
    public static void onResume() {
        if (!sdkAvailable || !initialized) {
            return;
        }

        LogUtils.debug("AdjustUtils", "onResume");
        // Forwards the activity resume to Adjust, and only after a successful init.
        Adjust.onResume();
    }

    /**
     * 暂停回调通知
     */
    public static void onPause() {
        if (!sdkAvailable || !initialized) {
            return;
        }

        LogUtils.debug("AdjustUtils", "onPause");
        // Forwards the activity pause to Adjust, and only after a successful init.
        Adjust.onPause();
    }
}
