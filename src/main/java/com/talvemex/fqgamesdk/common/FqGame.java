/*
 * The SDK's entry point for the game: lifecycle hand-offs, the SDK server's init, login and role
 * calls, account switching, payment through Google Play and the ads' reward listener. The account
 * is this device's: an id kept in the app's preferences, signed in at the SDK server.
 */
package com.talvemex.fqgamesdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.config.AccountConstants;
import com.talvemex.fqgamesdk.googleutils.GooglePayUtils;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.result.OnAdVideoRewardListener;
import com.talvemex.fqgamesdk.result.OnExitListener;
import com.talvemex.fqgamesdk.result.SwitchAccountListener;
import com.talvemex.fqgamesdk.utils.AdUtils;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.RequestBodyFactory;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.view.adview.FloatingAdView;

import java.util.UUID;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class FqGame {
    private static final String TAG = "FqGame";
    /**
     * ResultObserver.onNext compares the head's responseCode with this value; any other code, null
     * included, goes to onFail with the head's message.
     */
    private static final String SUCCESS = "00000";

    public static final int AD_TYPE_BANNER = 1;
    public static final int AD_TYPE_NATIVE = 2;
    public static final int AD_TYPE_INTER = 3;
    public static final int AD_TYPE_VIDEO = 4;

    /**
     * One listener for the whole process, set directly by the game; assigning it again replaces
     * the previous one.
     */
    public static OnAdVideoRewardListener sOnAdVideoRewardListener;

    /**
     * Set through setSwitchAccountListener; while it is null, switchAccount only clears the
     * account.
     */
    private static SwitchAccountListener sSwitchAccountListener;

    /**
     * attach builds a new layer and adds it to this activity's decor view on each call, and the
     * static instance then points to the newest layer. It runs before AdUtils.initAds, so
     * FloatingAdView.get() already returns this activity's layer by then.
     */
    public static void onCreate(Activity activity) {
        FloatingAdView.attach(activity);
        AdUtils.initAds(activity);
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    /**
     * Only onResume reaches billing; onPause has no matching billing call.
     */
    public static void onResume(Activity activity) {
        AdjustUtils.onResume();
        AdUtils.onResume(activity);
        GooglePayUtils.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        AdjustUtils.onPause();
        AdUtils.onPause(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void setSwitchAccountListener(SwitchAccountListener listener) {
        sSwitchAccountListener = listener;
    }

    /**
     * Registers the app (meta-data FQ_APP_ID) with the SDK server.
     */
    public static void init(Activity activity, final IResult<String> result) {
        JsonObject body = new JsonObject();
        try {
            // The app id is read as an int from the manifest meta-data FQ_APP_ID. If the package
            // cannot be found, the reason goes to onFail and no request is sent.
            body.addProperty("appId", activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("FQ_APP_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            result.onFail(e.toString());
            return;
        }
        body.addProperty("packageName", activity.getPackageName());
        // On success the game gets the body as JSON text through String.valueOf; a null body
        // becomes "null".
        RetrofitUtils.getInstance().init(RequestBodyFactory.getInstance().buildBody(body), new ResultObserver(result) {
            @Override
            void onSuccess(JsonObject answer) {
                result.onSuccess(String.valueOf(answer));
            }
        });
    }

    /**
     * Signs in this device's account. A new account is reported to Adjust as a registration.
     */
    public static void login(Activity activity, final IResult<LoginInfo> result) {
        // The id is made once as a random UUID and kept in the "fqsdk" preferences, so later
        // logins on this install send the same id. commit writes it synchronously before the
        // request, so it is kept even when the login fails.
        SharedPreferences preferences = activity.getSharedPreferences("fqsdk", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", deviceId).commit();
        }
        JsonObject body = new JsonObject();
        body.addProperty("deviceId", deviceId);
        RetrofitUtils.getInstance().login(RequestBodyFactory.getInstance().buildBody(body), new ResultObserver(result) {
            @Override
            void onSuccess(JsonObject answer) {
                // The uid is stored in AccountConstants before the game's onSuccess runs, so any
                // purchase started from that callback already carries it.
                String uid = answer.get("uid").getAsString();
                AccountConstants.obfuscatedAccountId = uid;
                if (answer.get("newAccount").getAsBoolean()) {
                    AdjustUtils.trackRegister();
                }
                result.onSuccess(new LoginInfo(uid, answer.get("token").getAsString()));
            }
        });
    }

    /**
     * Clears only the local account id; the server is not told.
     */
    public static void logout() {
        AccountConstants.obfuscatedAccountId = "";
    }

    /**
     * Clears the account first, so the listener's onLogout already sees no account.
     */
    public static void switchAccount() {
        logout();
        if (sSwitchAccountListener != null) {
            sSwitchAccountListener.onLogout();
        }
    }

    /**
     * PayManager.payCallback is a single static slot. A second pay before the first one answers
     * replaces the callback.
     */
    public static void pay(Activity activity, PaymentInfo paymentInfo, IResult<String> result) {
        PayManager.payCallback = result;
        GooglePayUtils.getInstance().pay(activity, paymentInfo);
    }

    /**
     * Lets the game exit at once, on the caller's thread.
     */
    public static void exit(Activity activity, OnExitListener listener) {
        listener.onExit();
    }

    public static void commitRoleInfo(RoleInfo roleInfo) {
        // No result is passed here, so a failed role report is only logged. Gson writes the
        // RoleInfo fields under their own names.
        RetrofitUtils.getInstance().role(RequestBodyFactory.getInstance().buildBody(roleInfo), new ResultObserver(null) {
            @Override
            void onSuccess(JsonObject answer) {
                LogUtils.d(TAG, "commitRoleInfo done");
            }
        });
    }

    /**
     * Hands a server answer on: success to onSuccess, a refusal or a network error to the
     * result's onFail (or to the log when there is no result).
     */
    private abstract static class ResultObserver implements Observer<ResultContent<JsonObject>> {
        /**
         * Null for commitRoleInfo; fail then only logs.
         */
        private final IResult<?> result;

        ResultObserver(IResult<?> result) {
            this.result = result;
        }

        abstract void onSuccess(JsonObject answer);

        private void fail(String msg) {
            LogUtils.d(TAG, "fail: " + msg);
            if (result != null) {
                result.onFail(msg);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(ResultContent<JsonObject> answer) {
            // Runs on the main thread, because RetrofitUtils observes every request there.
            if (SUCCESS.equals(answer.getHead().getResponseCode())) {
                onSuccess(answer.getBody());
            } else {
                fail(answer.getHead().getResponseMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Network and parsing errors end up here; the message may be null.
            fail(e.getMessage());
        }

        @Override
        public void onComplete() {
        }
    }
}
