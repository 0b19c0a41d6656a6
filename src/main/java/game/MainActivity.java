/*
 * Boots a hot-updated game in one full-screen activity: it checks network and permission, fetches
 * channel data and a config.json on worker threads, optionally resolves a target server's version,
 * runs the APK update check, then starts the engine plugin on an index.js URL built from that
 * config. Workers report success or a numbered error to CallHandle on the main thread, which
 * either continues or shows errorDialog. Running and done flags stop overlapping triggers from
 * starting duplicate fetches. A server switch is saved in the "data" preferences and carried
 * across a restart by intent extras. IS_NEW_VERSION picks the legacy path or the channel/zone
 * path.
 */
package game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.result.SwitchAccountListener;
import com.galterix.android.czsg.R;

import game.alertDialog.AlertDialogButton;
import game.alertDialog.AlertDialogUtil;
import game.network.NetWorkManager;
import game.network.NetWorkState;
import game.network.NetworkType;
import game.network.NetworkUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.autoupdateversion.DialogHelper;
import layaair.autoupdateversion.NetHelper;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    public static final String MESSAGE_RECEIVED_ACTION = "com.eayyou.czsg.jiguang.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Read from the CHANNEL_VERSION metadata in onCreate. False takes the legacy path that loads
     * config.json straight from APP_RES_URL. True takes the channel and zone lookup path, both
     * here and in initEngine.
     */
    public static boolean IS_NEW_VERSION = true;     //是否是新版本

    /*更新APK权限请求处理*/
    public static final int REQUESTCODE_INSTALL_PACKAGES = 100;
    /**
     * The result codes derived from it are 777778 and 777779, so they stay distinct from
     * REQUESTCODE_INSTALL_PACKAGES (100) in the shared onActivityResult switch.
     */
    public static final int CODE_START = 777777;
    /**
     * Created and shown in onCreate before any network work starts; static, so it is reachable
     * through the class rather than through an instance.
     */
    public static SplashDialog mSplashDialog;
    public static final int AR_CHECK_UPDATE = CODE_START + 1;
    /**
     * Also reused as the request code for the INTERNET permission, both in onCreate and in the
     * re-request dialog.
     */
    public static final int AR_SETTING_NETWORK = CODE_START + 2;

    /**
     * Message codes handled by CallHandle. Code 1 means the fetch finished and the update check
     * can start. Codes 2 to 9 are fetch or parse failures; they reach the handler once retries are
     * exhausted. Code 10 is an engine start failure and is never retried.
     */
    private static final int GET_CHANNEL_INFO_COMPLETE = 1;
    private static final int ERROR_GET_CHANNEL_INFO_FAIL = 2;
    private static final int ERROR_GET_CHANNEL_INFO_ERROR = 3;
    private static final int ERROR_GET_CHANNEL_ZONE_INFO_FAIL = 4;
    private static final int ERROR_GET_CHANNEL_ZONE_INFO_ERROR = 5;
    private static final int ERROR_HANDLE_CHANNEL_OR_ZONE_INFO_ERROR = 6;
    private static final int ERROR_HANDLE_CHANNEL_INFO_ERROR = 7;
    private static final int ERROR_HANDLE_CHANNEL_ZONE_INFO_ERROR = 8;
    private static final int ERROR_GET_CONFIG_INFO_FAIL = 9;
    private static final int ERROR_INIT_ENGINE_ERROR = 10;

    /**
     * Holds the last exception message from a worker. It is static and written just before a
     * message is posted, so the handler can put it in place of "{0}" in the error text.
     */
    private static String ERROR_MSG = "";
    /**
     * Retry budget shared by both stages. Attempts 1 to 49 retry at once and attempts 50 to 79
     * retry after a one-second timer. A failure on attempt 80 (50 + 30) posts the error to the
     * handler.
     */
    private int GET_CHANNEL_INFO_MAX_NUMBER = 50;
    private int GET_CHANNEL_INFO_MAX_TIMER_NUMBER = 30;

    /**
     * Raised once per attempt and reset to zero only by a non-retry call (type false). A retry
     * started from a dialog therefore gets the full budget again.
     */
    private int getChannelInfoNumber = 0;       //获取渠道配置的重试次数
    private int getChannelZoneInfoNumber = 0;   //获取渠道区服配置的重试次数

    /**
     * Only INTERNET is checked; onRequestPermissionsResult reacts only when a result includes a
     * permission from this array.
     */
    private String[] PERMISSIONS = {Manifest.permission.INTERNET};

    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;

    /**
     * Turns true once the engine view is installed and gates forwarding of pause, resume and
     * destroy to the plugin; mPlugin is null until initEngine runs.
     */
    boolean isLoad = false;
    boolean isExit = false;

    /**
     * The isRun flags are set when an attempt starts and cleared only in retryGetChannelInfo on
     * failure. The isGet flags are set on success and never cleared, so after a success every
     * later call of that stage returns at once. getChannelInfo also refuses to start while the
     * zone stage runs.
     */
    private boolean isRunGetChannelInfo = false;        //正在获取渠道信息
    private boolean isRunGetChannelZoneInfo = false;    //正在获取渠道区服信息
    private boolean isGetChannelInfo = false;           //是否获取渠道信息成功
    private boolean isGetChannelZoneInfo = false;       //是否获取渠道区服信息成功
    /**
     * Set true in onResume and false in onPause; being static, it can be read without an activity
     * reference.
     */
    public static boolean isForeground = false;

    PowerManager powerManager = null;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the full wake lock is
     * held only while the activity is resumed.
     */
    PowerManager.WakeLock wakeLock = null;

    public ApplicationInfo appInfo;
    /**
     * Filled from the channel info response on the new-version path. getMainChannelZoneBean reads
     * its channelZones list, so that method needs this bean to be set first.
     */
    public ChannelBean channelBean = null;

    public String clientVersion = "";
    /**
     * The three numeric parts of APP_CLIENT_VERSION. They are set only when the version has at
     * least three dot-separated parts; otherwise they stay 0.
     */
    public int clientVersion1 = 0;
    public int clientVersion2 = 0;
    public int clientVersion3 = 0;

    /**
     * Created on the main thread in onCreate; every worker result reaches the UI through it.
     */
    public Handler callHandle;
    /**
     * The one alert currently shown. Every place that opens a new alert cancels and nulls this one
     * first, so at most one is visible.
     */
    public AlertDialog dialog;

    public String appName = "";

    /**
     * gameConfigInfo holds the parsed config.json. gameLocalConfig is the entry of its
     * locale.config array that getLocalConfig chose for the device language.
     */
    public JSONObject gameConfigInfo = null;      //渠道区服里包
    public JSONObject gameLocalConfig = null;     //区服语言版本里包

    /**
     * The legacy base URL with any trailing slash removed; initEngine builds ASSETS_ROOT_URL on
     * it.
     */
    private String APP_RES_URL = "";
    /**
     * Built in initEngine from the base URL, the root and version directories and the language
     * folder, and always ends with a slash before index.js is appended.
     */
    public String ASSETS_ROOT_URL = ""; //完整资源地址
    /**
     * A single timer shared by both delayed-retry tasks; each task runs on the timer's own thread,
     * not on the main thread.
     */
    private Timer timer = new Timer();

    /**
     * The switch target comes from the intent extras, then from saved preferences, then from the
     * zone server list. An empty or null version means the zone's default version is used.
     */
    public String toGameVersion = "";
    public String toGameServerID = "";
    public int toBigZoneId = 0;
    public boolean isToVersion = false;   //是否切版

    /**
     * Returns the zone whose bigZoneId equals toBigZoneId when that is positive, otherwise the
     * first zone flagged isFirst. With no match either way it falls back to index 0. Example:
     * toBigZoneId 0 and zones [a, b(isFirst)] gives b; toBigZoneId 7 with no zone 7 gives a, not
     * b. An empty list throws IndexOutOfBoundsException.
     */
    public ChannelZoneBean getMainChannelZoneBean() {
        if (toBigZoneId > 0) {
            for (ChannelZoneBean item : channelBean.channelZones) {
                if (item.bigZoneId == toBigZoneId) {
                    return item;
                }
            }
        } else {
            for (ChannelZoneBean item : channelBean.channelZones) {
                if (item.isFirst) {
                    return item;
                }
            }
        }
        return channelBean.channelZones.get(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception is only logged, so a failure part way through, such as a non-numeric part
        // in APP_CLIENT_VERSION, skips the remaining setup, including the first fetch.
        try {

            Intent inIntent = this.getIntent();

            // Published before super.onCreate and before anything below can throw.
            JSBridge.mMainActivity = this;


            super.onCreate(savedInstanceState);

            // requestFeature has to run before a content view is set; that holds because the
            // engine view is installed only later, in initEngineRun.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //禁止锁屏 & 屏保
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);

            // The lock is created here but acquired only in onResume; its tag is the class's
            // canonical name.
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getCanonicalName());

            // layoutInDisplayCutoutMode exists only from Android P on; notchScreenTop covers the
            // older versions by probing instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                this.getWindow().setAttributes(lp);
            }

            try {
                // Appending "" turns the CharSequence label into a String; if this fails, appName
                // stays empty.
                appName = getPackageManager().getApplicationLabel(getApplicationInfo()) + "";
            } catch (Throwable e) {
                Log.e("MainActivity", ">>>>> onCreate getAppName >> e:" + e.toString());
            }

            // reStartApp writes these extras. IsToVersion is compared with the string "true", and
            // a missing toBigZoneId extra gives 0.
            String isToVersionStr = inIntent.getStringExtra("IsToVersion");
            if (isToVersionStr != null)
                isToVersion = isToVersionStr.equals("true");
            //获取切版参数
            toGameServerID = inIntent.getStringExtra("ToServerID");
            toGameVersion = inIntent.getStringExtra("ToServerVersion");
            toBigZoneId = inIntent.getIntExtra("toBigZoneId", 0);

            // GET_META_DATA makes metaData available below. A missing APP_CLIENT_VERSION makes
            // split throw, which ends onCreate through the outer catch.
            appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            //客户端版本
            IS_NEW_VERSION = appInfo.metaData.getBoolean("CHANNEL_VERSION");
            clientVersion = appInfo.metaData.getString("APP_CLIENT_VERSION");
            // Example: "1.4.2" sets clientVersion1, clientVersion2 and clientVersion3 to 1, 4 and
            // 2; "1.4" leaves all three at 0.
            String[] clientVer = clientVersion.split("\\.");
            if (clientVer != null && clientVer.length > 2) {
                clientVersion1 = Integer.parseInt(clientVer[0]);
                clientVersion2 = Integer.parseInt(clientVer[1]);
                clientVersion3 = Integer.parseInt(clientVer[2]);
            }
            mSplashDialog = new SplashDialog(MainActivity.this);
            mSplashDialog.showSplash();

            // Saved preferences are read only when the extras carry no target version; the literal
            // string "null" counts as no value. Example: reStartApp("", "", 0) passes
            // ToServerVersion "", so the preferences are read.
            if (toGameVersion == null || toGameVersion.isEmpty() ||
                    toGameVersion.equals("") || toGameVersion.equals("null")) {
                loadSharedData();
            }
            // Created here on the main thread, so its messages are handled on the main looper even
            // when posted from worker or timer threads.
            callHandle = new CallHandle(this);
            FqGame.onCreate(this);
            // When the SDK reports a logout, a Logout message with ResultCode 1 is built on the UI
            // thread and sent to the script side through JSBridge.
            FqGame.setSwitchAccountListener(new SwitchAccountListener() {
                //注销
                @Override
                public void onLogout() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    JSONObject result = new JSONObject();
                                    result.put("Type", "Logout");
                                    result.put("LogoutType", "nomal"); //默认为 nomal
                                    result.put("ResultCode", 1);
                                    result.put("ResultMessage", "success");

                                    JSBridge.sendMessage(result.toString());
                                } catch (Exception e) {
                                    Log.e("JSBridge", ">>>>> setSwitchAccountListener onLogout: " + e.toString());
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> userData: " + e.toString());
                    }
                }
            });
            // If the permission is already held, the first fetch starts now; otherwise it starts
            // from onRequestPermissionsResult once the permission is granted.
            if (PermissionUtil.checkPermission(this, PERMISSIONS)) {
                getChannelInfo(false, false);
            } else {
                requestPermission(PERMISSIONS, AR_SETTING_NETWORK);
            }
        } catch (Exception e) {
            Log.e("MainActivity", ">>>>> onCreate: " + e.toString());
        }
    }

    /**
     * Registers this activity with NetWorkManager; the matching unregister is in onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //网络监听
        NetWorkManager.getInstance().register(MainActivity.this);
        FqGame.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FqGame.onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FqGame.onNewIntent(this, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FqGame.onStop(this);
    }

    /**
     * Any state other than NETWORK_NO starts a fresh fetch. The guards in getChannelInfo make this
     * a no-op once the info has loaded or while a fetch is running.
     */
    public void onNetWorkStateChange(NetWorkState newState) {
        Log.i("TAG", "onNetWorkStateChange >>> :" + newState.networkType.name());
        if (newState.networkType != NetworkType.NETWORK_NO) {
            getChannelInfo(false, false);
        }
    }

    /**
     * Delayed retry used for attempts 50 to 79. It waits one second on the shared timer's thread,
     * then retries with the lan106 tip.
     */
    private void getChannelInfoTimer() {

        TimerTask task = new TimerTask() {
            public void run() {
                Log.d("", ">>>>>>>>>>>>>>>> getChannelInfoTimer");
                getChannelInfo(true, true);
            }
        };
        timer.schedule(task, 1000L);
    }

    /**
     * The same one-second delayed retry, for the zone stage.
     */
    private void getChannelZoneInfoTimer() {

        TimerTask task = new TimerTask() {
            public void run() {
                Log.d("", ">>>>>>>>>>>>>>>> getChannelZoneInfoTimer");
                getChannelZoneInfo(true, true);
            }
        };
        timer.schedule(task, 1000L);
    }

    /**
     * Starts one attempt to fetch the channel data and config.json on a new thread. type false is
     * a fresh start: the counter resets and tip lan104 shows. type true is a retry, and showTips
     * picks lan106 for timer retries or lan105 for immediate ones. The method returns at once if
     * the info is already loaded or either stage is running.
     */
    private void getChannelInfo(boolean type, boolean showTips) {

        if (isGetChannelInfo || isRunGetChannelInfo || isRunGetChannelZoneInfo) {
            return;
        }

        if (!type) {
            getChannelInfoNumber = 0;
            JSBridge.setTips(new String[]{getResources().getString(R.string.lan104)});
        } else {
            if (showTips) {
                JSBridge.setTips(new String[]{getResources().getString(R.string.lan106)});
            } else {
                JSBridge.setTips(new String[]{getResources().getString(R.string.lan105)});
            }
        }

        // With no network at all, the settings prompt opens with AR_SETTING_NETWORK;
        // onActivityResult calls this method again when the user returns.
        NetWorkState networkState = NetworkUtil.getNetworkType(this);
        if (networkState.networkType == NetworkType.NETWORK_NO) {
            settingNetwork(this, AR_SETTING_NETWORK);
            return;
        }
        //网络不可用时提示重试或重启
        if (!networkState.isAvailable || !networkState.isConnected) {
            // Reached when a network exists but is not available or not connected; the user can
            // retry or restart. isRunGetChannelInfo is not set yet, so this case uses none of the
            // retry budget.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }

            String title = getResources().getString(R.string.lan01);
            String msg = getResources().getString(R.string.lan13);

            String btnConfirm = getResources().getString(R.string.lan03);
            DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (MainActivity.this.dialog != null) {
                        MainActivity.this.dialog.cancel();
                        MainActivity.this.dialog = null;
                    }
                    getChannelInfo(false, false);
                }
            };
            AlertDialogButton positiveBtn = new AlertDialogButton(btnConfirm, onConfirm);

            String btnCancel = getResources().getString(R.string.lan04);
            DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    reStartApp("", "", 0);
                }
            };
            AlertDialogButton negativeBtn = new AlertDialogButton(btnCancel, onCancel);
            dialog = AlertDialogUtil.alertDialog(this, title, msg, positiveBtn, negativeBtn);
            return;
        }

        // The flag and counter are set only after the network checks pass, so the prompts above
        // never use up retry budget.
        this.isRunGetChannelInfo = true;
        this.getChannelInfoNumber += 1;

        // Legacy path: a single config.json under APP_RES_URL, with no channel or zone lookup.
        if (!IS_NEW_VERSION) { //加载旧版本 热更包
            new Thread() {
                @Override
                public void run() {
                    try {
                        APP_RES_URL = appInfo.metaData.getString("APP_RES_URL");
                        // Drops one trailing slash so "/config.json" and later paths do not double
                        // it. An empty APP_RES_URL throws here and lands in the catch below.
                        if (APP_RES_URL.substring(APP_RES_URL.length() - 1).equals("/")) {
                            APP_RES_URL = APP_RES_URL.substring(0, APP_RES_URL.length() - 1);
                        }

                        // The time plus a random int in r makes each request URL different from
                        // every earlier one.
                        String gameConfigUrl = APP_RES_URL + "/config.json?r=" + System.currentTimeMillis() + new Random().nextInt();
                        String gameConfigStr = NetHelper.httpStringGet(gameConfigUrl);

                        if (gameConfigStr == null || gameConfigStr.isEmpty() || gameConfigStr.equals("")) {
                            retryGetChannelInfo(ERROR_GET_CONFIG_INFO_FAIL);
                            return;
                        }

                        // Once a response arrives, any retry or error alert left from an earlier
                        // attempt is closed.
                        if (dialog != null) {
                            dialog.cancel();
                            dialog = null;
                        }

                        // A body that starts with the 10-character marker "encryption" has the
                        // marker cut off, and the rest is Base64-decoded before parsing.
                        if (gameConfigStr.indexOf("encryption") == 0) {
                            gameConfigStr = gameConfigStr.substring(10);
                            gameConfigStr = new String(Base64Util.decode(gameConfigStr));
                        }
                        JSONObject gameConfig = new JSONObject(gameConfigStr);
                        gameConfigInfo = gameConfig;
                        gameLocalConfig = getLocalConfig(gameConfig);
                        // Success is recorded before the message is posted, so any trigger that
                        // arrives before the handler runs is turned away by the guard.
                        isGetChannelInfo = true;
                        callHandle.sendEmptyMessage(GET_CHANNEL_INFO_COMPLETE);
                    } catch (Exception e) {
                        // As on the channel path, exceptions go through retryGetChannelInfo, which
                        // clears the running flag for the next attempt.
                        ERROR_MSG = e.getMessage();
                        retryGetChannelInfo(ERROR_HANDLE_CHANNEL_OR_ZONE_INFO_ERROR);
                    }
                }
            }.start();
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // For a missing key, get() combined with String.valueOf yields the text "null"
                    // instead of throwing, and numeric and string entries are both accepted.
                    String channelPacketId = String.valueOf(appInfo.metaData.getInt("APP_CHANNEL_PACKET_ID"));
                    String channelInfoUrl = appInfo.metaData.getString("APP_CHANNEL_INFO_URL");
                    String channelId = String.valueOf(appInfo.metaData.get("APP_CHANNEL_ID"));
                    String clientId = String.valueOf(appInfo.metaData.get("APP_CLIENT_ID"));
                    String clientKey = String.valueOf(appInfo.metaData.get("APP_CLIENT_KEY"));
                    String clientType = String.valueOf(appInfo.metaData.get("APP_CLIENT_TYPE"));

                    // The query carries the channel, client type and client version, plus a random
                    // r that changes on every attempt.
                    channelInfoUrl += "?channelId=" + channelId + "&clientType=" + clientType + "&clientVersion=" + appInfo.metaData.get("APP_CLIENT_VERSION") + "&r=" + new Random().nextInt();
                    Log.d("MainActivity", ">>>>> setChannelInfo channelInfoUrl: " + channelInfoUrl);
                    String channelInfoStr = NetHelper.httpStringGet(channelInfoUrl);
                    Log.d("MainActivity", ">>>>> setChannelInfo channelInfo: " + channelInfoStr);
                    if (channelInfoStr == null || channelInfoStr.isEmpty() || channelInfoStr.equals("")) {
                        retryGetChannelInfo(ERROR_GET_CHANNEL_INFO_FAIL);
                        return;
                    }

                    if (dialog != null) {
                        dialog.cancel();
                        dialog = null;
                    }

                    JSONObject channelInfo = new JSONObject(channelInfoStr);
                    // A response with no errorCode throws from getJSONObject and goes to the outer
                    // catch. A non-zero code is retried as ERROR_GET_CHANNEL_INFO_ERROR.
                    JSONObject errorCode = channelInfo.getJSONObject("errorCode");
                    if (errorCode == null || errorCode.getInt("code") != 0) {
                        retryGetChannelInfo(ERROR_GET_CHANNEL_INFO_ERROR);
                        return;
                    }
                    // Filling the bean has its own catch, so a malformed data block is reported as
                    // ERROR_HANDLE_CHANNEL_INFO_ERROR rather than the generic code.
                    try {
                        channelBean = new ChannelBean();
                        channelBean.appClientId = clientId;
                        channelBean.appClientKey = clientKey;
                        channelBean.appClientType = clientType;
                        channelBean.write(channelInfo.getJSONObject("data"));
                    } catch (Exception e) {
                        ERROR_MSG = e.getMessage();
                        retryGetChannelInfo(ERROR_HANDLE_CHANNEL_INFO_ERROR);
                        return;
                    }

                    ChannelZoneBean channelZoneBean = getMainChannelZoneBean();

                    if (toGameVersion != null && !toGameVersion.isEmpty() && !toGameVersion.equals("")) {
                        String[] versions = toGameVersion.split("\\.");
                        toGameVersion = versions[0] + "." + versions[1] + "." + versions[2];
                    }
                    // clientAssetsUrl is joined directly, so it has to end with a slash. The
                    // config always comes from the 0.0.0 directory, whatever the target version.
                    String gameConfigUrl = channelZoneBean.clientAssetsUrl + "0.0.0/config.json?r=" + System.currentTimeMillis() + new Random().nextInt();
                    Log.d("MainActivity", ">>>>> gameConfigUrl: " + gameConfigUrl);
                    String gameConfigStr = NetHelper.httpStringGet(gameConfigUrl);
                    if (gameConfigStr == null || gameConfigStr.isEmpty() || gameConfigStr.equals("")) {
                        retryGetChannelInfo(ERROR_GET_CONFIG_INFO_FAIL);
                        return;
                    }

                    if (dialog != null) {
                        dialog.cancel();
                        dialog = null;
                    }

                    if (gameConfigStr.indexOf("encryption") == 0) {
                        gameConfigStr = gameConfigStr.substring(10);
                        gameConfigStr = new String(Base64Util.decode(gameConfigStr));
                    }

                    JSONObject gameConfig = new JSONObject(gameConfigStr);
                    gameConfigInfo = gameConfig;
                    gameLocalConfig = getLocalConfig(gameConfig);
                    isGetChannelInfo = true;

                    // With no target server, the stage is complete. Otherwise the zone lookup runs
                    // synchronously on this same worker thread.
                    if (toGameServerID == null || toGameServerID.equals("") || toGameServerID.isEmpty()) {
                        callHandle.sendEmptyMessage(GET_CHANNEL_INFO_COMPLETE);
                    } else {
                        getChannelZoneInfo(false, false);
                    }
                } catch (Exception error) {
                    ERROR_MSG = error.getMessage();
                    retryGetChannelInfo(ERROR_HANDLE_CHANNEL_OR_ZONE_INFO_ERROR);
                }
            }
        }.start();
    }


    /**
     * Looks up the target server in the main zone's server list and copies its version into
     * toGameVersion. It runs on the caller's thread: the channel worker, the timer thread or
     * the worker of getChannelZoneInfoThread. type and showTips mean the same as in
     * getChannelInfo, and any failure ends in retryGetChannelInfo with a zone code.
     */
    private void getChannelZoneInfo(boolean type, boolean showTips) {

        try {
            if (isGetChannelZoneInfo || isRunGetChannelZoneInfo) {
                return;
            }

            if (!type) {
                getChannelZoneInfoNumber = 0;
                JSBridge.setTips(new String[]{getResources().getString(R.string.lan104)});
            } else {
                if (showTips)
                    JSBridge.setTips(new String[]{getResources().getString(R.string.lan106)});
                else
                    JSBridge.setTips(new String[]{getResources().getString(R.string.lan105)});
            }

            // Set before the request and cleared only by retryGetChannelInfo; after a success,
            // isGetChannelZoneInfo turns away all further calls.
            this.isRunGetChannelZoneInfo = true;
            this.getChannelZoneInfoNumber += 1;

            String channelServerInfoUrl = String.valueOf(appInfo.metaData.get("APP_CHANNEL_SERVER_INFO_URL"));
            // regionsId is the bigZoneId chosen by getMainChannelZoneBean, so the toBigZoneId from
            // a switch decides which server list is read.
            channelServerInfoUrl += "?appid=1&regionsId=" + getMainChannelZoneBean().bigZoneId;
            String channelServerInfoStr = NetHelper.httpStringGet(channelServerInfoUrl);

            if (channelServerInfoStr == null || channelServerInfoStr.isEmpty() || channelServerInfoStr.equals("")) {
                retryGetChannelInfo(ERROR_GET_CHANNEL_ZONE_INFO_FAIL);
                return;
            }

            JSONObject channelServerInfo = new JSONObject(channelServerInfoStr);
            JSONObject errorObj = channelServerInfo.getJSONObject("errorCode");
            int errorCode = errorObj.getInt("code");
            if (errorCode != 0) {
                retryGetChannelInfo(ERROR_GET_CHANNEL_ZONE_INFO_ERROR);
                return;
            }

            JSONArray appServers = channelServerInfo.getJSONArray("appServers");
            // Ids are compared as strings: id 1003 matches toGameServerID "1003". The first match
            // that has a data object sets the version. With no match, toGameVersion keeps its
            // earlier value, which may be empty.
            for (int i = 0; i < appServers.length(); i++) {
                JSONObject serve = (JSONObject) appServers.get(i);
                String id = String.valueOf(serve.getInt("id"));
                if (id.equals(toGameServerID)) {
                    JSONObject serveData = serve.getJSONObject("data");
                    if (serveData != null) {
                        toGameVersion = serveData.getString("version");
                        break;
                    }
                }
            }
            // Success is posted even when no server matched.
            isGetChannelZoneInfo = true;
            callHandle.sendEmptyMessage(GET_CHANNEL_INFO_COMPLETE);
        } catch (Exception error) {
            ERROR_MSG = error.getMessage();
            retryGetChannelInfo(ERROR_HANDLE_CHANNEL_ZONE_INFO_ERROR);
        }
    }

    /**
     * Starts a fresh zone stage on a worker thread, for callers on the main thread, where no
     * request may run.
     */
    private void getChannelZoneInfoThread() {
        new Thread() {
            @Override
            public void run() {
                getChannelZoneInfo(false, false);
            }
        }.start();
    }

    /**
     * Sends a failed attempt to an immediate retry, a one-second timer retry or the error alert.
     * Each stage clears its own running flag first so the retry passes the guard. Example: a
     * failure on attempt 30 retries at once, on attempt 60 retries through the timer, and on
     * attempt 80 posts the code to CallHandle. Zone retries call getChannelZoneInfo directly on
     * the current thread, while channel retries start a new thread.
     */
    private void retryGetChannelInfo(int code) {
        switch (code) {
            case ERROR_GET_CHANNEL_INFO_FAIL:
            case ERROR_GET_CHANNEL_INFO_ERROR:
            case ERROR_HANDLE_CHANNEL_OR_ZONE_INFO_ERROR:
            case ERROR_HANDLE_CHANNEL_INFO_ERROR:
            case ERROR_GET_CONFIG_INFO_FAIL: {
                // Must be cleared before retrying, or the guard in getChannelInfo would reject the
                // retry.
                isRunGetChannelInfo = false;
                Log.d("MainActivity", ">>>>>>>>>>> retryGetChannelInfo getChannelInfoNumber:" + this.getChannelInfoNumber);
                if (this.getChannelInfoNumber >= GET_CHANNEL_INFO_MAX_NUMBER) {
                    if (getChannelInfoNumber >= GET_CHANNEL_INFO_MAX_NUMBER + GET_CHANNEL_INFO_MAX_TIMER_NUMBER)
                        callHandle.sendEmptyMessage(code);
                    else {
                        Log.d("MainActivity", ">>>>>>>>>>> retryGetChannelInfo Timer ChannelInfo");
                        getChannelInfoTimer();
                    }
                } else {
                    Log.d("MainActivity", ">>>>>>>>>>> retryGetChannelInfo ChannelInfo");
                    getChannelInfo(true, false);
                }
            }
            break;
            case ERROR_GET_CHANNEL_ZONE_INFO_FAIL:
            case ERROR_GET_CHANNEL_ZONE_INFO_ERROR:
            case ERROR_HANDLE_CHANNEL_ZONE_INFO_ERROR: {
                isRunGetChannelZoneInfo = false;

                if (this.getChannelZoneInfoNumber >= GET_CHANNEL_INFO_MAX_NUMBER) {
                    if (getChannelZoneInfoNumber >= GET_CHANNEL_INFO_MAX_NUMBER + GET_CHANNEL_INFO_MAX_TIMER_NUMBER)
                        callHandle.sendEmptyMessage(code);
                    else {
                        Log.d("MainActivity", ">>>>>>>>>>> retryGetChannelInfo Timer ChannelZoneInfo");
                        getChannelZoneInfoTimer();
                    }
                } else {
                    Log.d("MainActivity", ">>>>>>>>>>> retryGetChannelInfo ChannelZoneInfo");
                    getChannelZoneInfo(true, false);
                }
            }
            break;
        }
    }

    /**
     * Shows the error alert for a code from CallHandle. For fetch codes it also starts a fresh
     * attempt right away with a reset counter, so a success can close the alert through
     * GET_CHANNEL_INFO_COMPLETE before the user taps anything. Does nothing once the activity is
     * finishing.
     */
    private void errorDialog(final int code, String msg) {
        if (this.isFinishing()) {
            return;
        }
        Log.d("MainActivity", ">>>>>> errorDialog: " + msg);
        final MainActivity mainActivity = this;
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }

        // ERROR_INIT_ENGINE_ERROR matches neither group, so an engine failure starts no new fetch.
        switch (code) {
            case ERROR_GET_CHANNEL_INFO_FAIL:
            case ERROR_GET_CHANNEL_INFO_ERROR:
            case ERROR_HANDLE_CHANNEL_OR_ZONE_INFO_ERROR:
            case ERROR_HANDLE_CHANNEL_INFO_ERROR:
            case ERROR_GET_CONFIG_INFO_FAIL:
                getChannelInfo(false, false);
                break;
            case ERROR_GET_CHANNEL_ZONE_INFO_FAIL:
            case ERROR_GET_CHANNEL_ZONE_INFO_ERROR:
            case ERROR_HANDLE_CHANNEL_ZONE_INFO_ERROR:
                getChannelZoneInfoThread();
                break;
        }

        String title = getResources().getString(R.string.lan01);
        Resources resources = getResources();

        // For an engine failure the buttons are restart (lan04) and exit (lan14); for fetch
        // failures they are retry (lan03) and restart (lan04).
        String btnConfirm = code == ERROR_INIT_ENGINE_ERROR ? resources.getString(R.string.lan04) : resources.getString(R.string.lan03);
        DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mainActivity.dialog != null) {
                    mainActivity.dialog.cancel();
                    mainActivity.dialog = null;
                }
                if (code == ERROR_INIT_ENGINE_ERROR) {  //初始化游戏内核失败，则进入重启
                    reStartApp("", "", 0);
                } else if (code == ERROR_GET_CHANNEL_ZONE_INFO_FAIL || code == ERROR_GET_CHANNEL_ZONE_INFO_ERROR
                        || code == ERROR_HANDLE_CHANNEL_ZONE_INFO_ERROR) {
                    // The channel info is loaded by then, so a zone failure retries the zone stage.
                    mainActivity.getChannelZoneInfoThread();
                } else {
                    // Starts a fresh channel attempt with a reset counter, still subject to the
                    // guards in getChannelInfo.
                    mainActivity.getChannelInfo(false, false);
                }

            }
        };
        AlertDialogButton positiveBtn = new AlertDialogButton(btnConfirm, onConfirm);

        String btnCancel = code == ERROR_INIT_ENGINE_ERROR ? resources.getString(R.string.lan14) : resources.getString(R.string.lan04);
        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (code == ERROR_INIT_ENGINE_ERROR) {
                    System.exit(0);
                } else {
                    reStartApp("", "", 0);
                }

            }
        };
        AlertDialogButton negativeBtn = new AlertDialogButton(btnCancel, onCancel);
        dialog = AlertDialogUtil.alertDialog(this, title, msg, positiveBtn, negativeBtn);
    }

    /**
     * Restores the last target saved by setServerInfo from the private "data" preferences.
     * Stored null or empty strings become "", and keys that were never saved leave the fields
     * as they are.
     */
    private void loadSharedData() {
        final String file_name = "data";
        SharedPreferences settingMsg = getSharedPreferences(file_name, Context.MODE_PRIVATE);
        if (settingMsg.contains("toGameVersion")) {
            toGameVersion = settingMsg.getString("toGameVersion", "");
            if (toGameVersion == null || toGameVersion.isEmpty() || toGameVersion.equals(""))
                toGameVersion = "";
        }
        if (settingMsg.contains("toGameServerID")) {
            toGameServerID = settingMsg.getString("toGameServerID", "");
            if (toGameServerID == null || toGameServerID.isEmpty() || toGameServerID.equals(""))
                toGameServerID = "";
        }
        if (settingMsg.contains("toBigZoneId")) {
            toBigZoneId = settingMsg.getInt("toBigZoneId", 0);
        }
    }

    /**
     * 调用后需要重启
     *
     * @param toVersion   游戏版本
     * @param serverID    服务器ID
     * @param toBigZoneId 大区ID
     * @param isReStart   为0时直接退出，否则重启
     */
    public void toVersion(String toVersion, String serverID, int toBigZoneId, int isReStart) {
        // reStartGame ends this process either way. The next launch therefore sees the saved
        // preferences, plus the intent extras when isReStart is non-zero.
        isToVersion = true;
        toGameVersion = toVersion;
        toGameServerID = serverID;
        this.toBigZoneId = toBigZoneId;
        setServerInfo(serverID, toVersion, toBigZoneId);
        reStartGame(serverID, toVersion, toBigZoneId, isReStart);
    }

    public void setServerInfo(String serverID, String version, int bigZoneId) {

        //以下为存储数据的过程
        final String file_name = "data";
        SharedPreferences settingMsg = getSharedPreferences(file_name, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settingMsg.edit();//获取Editor对象
        editor.putString("toGameVersion", version);
        editor.putString("toGameServerID", serverID);
        editor.putInt("toBigZoneId", bigZoneId);
        // commit, unlike apply, writes synchronously, so the values are stored before reStartGame
        // may call System.exit.
        editor.commit();//提交数据存入到xml文件中

    }

    /**
     * When isReStart is 0 the process ends without a relaunch; the next normal launch then picks
     * up the saved preferences.
     */
    public void reStartGame(String serverID, String version, int bigZoneId, int isReStart) {
        if (isReStart == 0) {
            System.exit(0);
        } else {
            reStartApp(serverID, version, bigZoneId);
        }
    }

    /**
     * Relaunches through the package's launch intent. Extras are added only when serverID and
     * version are both non-null. The dialogs pass "", "", 0, which sets IsToVersion to "true" with
     * an empty version, so onCreate falls back to the preferences. System.exit runs right after
     * the launch is requested.
     */
    public void reStartApp(String serverID, String version, int bigZoneId) {
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (serverID != null && version != null) {
            mStartActivity.putExtra("IsToVersion", "true");
            mStartActivity.putExtra("ToServerID", serverID);
            mStartActivity.putExtra("ToServerVersion", version);
            mStartActivity.putExtra("toBigZoneId", bigZoneId);
        }
        startActivity(mStartActivity);
        System.exit(0);
    }

    /**
     * Passed to game_plugin_init as the GL version.
     */
    static final int GL_VERSION = 3;

    /**
     * Joins language and country with a hyphen, for example "zh-CN" or "en-US"; getLocalConfig
     * compares the result case-insensitively.
     */
    public String getLanguage() {

        Configuration config = getResources().getConfiguration();
        Locale sysLocale = config.locale;
        return sysLocale.getLanguage() + "-" + sysLocale.getCountry();//获取手机语言+地区  zh-cn 表示 简体中文
    }

    /**
     * Builds ASSETS_ROOT_URL from config.json and the chosen zone, then starts the engine on its
     * index.js. It needs gameConfigInfo and gameLocalConfig from a successful fetch. Any
     * exception, including a missing config key or a null locale entry, posts
     * ERROR_INIT_ENGINE_ERROR.
     */
    public void initEngine() {

        try {

            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }

            // The proxy is attached before any option is set or init is called.
            mProxy = new RuntimeProxy(this);
            mPlugin = new GameEngine(this); //获取插件对象
            mPlugin.game_plugin_set_runtime_proxy(mProxy);

            mPlugin.game_plugin_set_option("localize", "false");
            // The language folder name is the version.target of the locale entry chosen for the
            // device.
            String targetLanguage = getLocalLanguage(gameLocalConfig);
            String gameRootDirectory = gameConfigInfo.getString("versionRootDirectory");
            // Makes sure the root ends with a slash: "" and "game" become "/" and "game/", while
            // "game/" is kept as it is.
            if (gameRootDirectory == null || gameRootDirectory.equals("") || gameRootDirectory.substring(gameRootDirectory.length() - 1).equals("/") == false)
                gameRootDirectory += "/";
            String gameResDirectory = gameConfigInfo.getString("versionDefaultDirectory");
            // An empty versionDefaultDirectory throws here and is reported as an engine error.
            if (gameResDirectory.substring(gameResDirectory.length() - 1).equals("/") == false) {
                gameResDirectory += "/";
            }
            // When true, a version number takes the place of versionDefaultDirectory as the
            // resource directory.
            boolean isVersionPath = gameConfigInfo.getBoolean("versionNumberDirectory");

            if (!IS_NEW_VERSION) { //加载旧版本 热更包
                if (isVersionPath) {
                    if (toGameVersion != null && !toGameVersion.isEmpty() && !toGameVersion.equals("")) {
                        gameResDirectory = toGameVersion + "/";
                    }
                }
                // Legacy example: APP_RES_URL R, root "/", directory "res/" and target "en" give R
                // + "/res/en/". On this path toGameVersion is used whole, without cutting it to
                // three parts.
                ASSETS_ROOT_URL = APP_RES_URL + gameRootDirectory + gameResDirectory + targetLanguage + "/";
            } else {
                ChannelZoneBean channelZoneBean = getMainChannelZoneBean();
                if (isVersionPath) {
                    if (toGameVersion != null && !toGameVersion.isEmpty() && !toGameVersion.equals("")) {
                        String[] versions = toGameVersion.split("\\.");
                        toGameVersion = versions[0] + "." + versions[1] + "." + versions[2];
                        gameResDirectory = toGameVersion + "/";
                    } else {
                        // With no target version, the zone's own
                        // gameVersion1.gameVersion2.gameVersion3 is used, for example "2.0.5/".
                        gameResDirectory = channelZoneBean.gameVersion1 + "." + channelZoneBean.gameVersion2 + "." + channelZoneBean.gameVersion3 + "/";
                    }
                }

                if (gameRootDirectory.equals("/"))
                    gameRootDirectory = "";
                ASSETS_ROOT_URL = channelZoneBean.clientAssetsUrl + gameRootDirectory + gameResDirectory + targetLanguage + "/";
            }
            //增加资源地址子目录
            if (appInfo.metaData.containsKey("APP_RES_URL_DIRECTORY")) {
                String appResUrlDirectory = String.valueOf(appInfo.metaData.get("APP_RES_URL_DIRECTORY"));
                if (!appResUrlDirectory.equals("") && !appResUrlDirectory.isEmpty() && !appResUrlDirectory.equals("/")) {
                    // A slash is appended only to a value that contains none, so "cdn" becomes
                    // "cdn/". A value with a slash anywhere is appended unchanged.
                    if (appResUrlDirectory.lastIndexOf("/") < 0)
                        appResUrlDirectory += "/";
                    ASSETS_ROOT_URL = ASSETS_ROOT_URL + appResUrlDirectory;
                }
            }
            String indexPath = "index.js";
            // The random r query makes each index.js request URL different.
            initEngineRun(ASSETS_ROOT_URL + indexPath + "?r=" + System.currentTimeMillis() + new Random().nextInt());
        } catch (Exception error) {
            ERROR_MSG = error.getMessage();
            callHandle.sendEmptyMessage(ERROR_INIT_ENGINE_ERROR);
        }
    }

    /**
     * Sets gameUrl before game_plugin_init and takes the view afterwards. isLoad is set last, so
     * lifecycle forwarding starts only once the view is installed.
     */
    private void initEngineRun(String gameUrl) {
        mPlugin.game_plugin_set_option("gameUrl", gameUrl);
        mPlugin.game_plugin_init(GL_VERSION); //初始化插件
        View pluginContainer = mPlugin.game_plugin_get_view();
        setContentView(pluginContainer);

        isLoad = true;
    }

    /**
     * Each entry's source is a comma-separated list compared case-insensitively with getLanguage,
     * and the first entry that matches wins. Otherwise the first entry with default true is
     * returned, or null if there is none. Example: source "zh-CN,zh-TW" matches a device that
     * reports "zh-cn". Parts are not trimmed, so in "zh-CN, zh-TW" the part " zh-TW" never
     * matches.
     */
    public JSONObject getLocalConfig(JSONObject gameConfig) throws JSONException {
        boolean isDefault = false;
        JSONObject defaultJson = null;

        String targetlanguage = getLanguage();

        JSONObject languageinfo = gameConfig.getJSONObject("locale");
        String clientVersion = languageinfo.getString("clientVersion");

        JSONObject match = null;

        JSONArray config = languageinfo.getJSONArray("config");

        for (int i = 0; i < config.length(); i++) {
            JSONObject childJson = (JSONObject) config.get(i);
            isDefault = childJson.has("default") ? childJson.getBoolean("default") : false;

            if (isDefault && defaultJson == null)
                defaultJson = childJson;

            String source = childJson.getString("source");
            String str[] = source.split(",");
            boolean find = false;
            for (int j = 0; j < str.length; j++) {
                if (str[j].toLowerCase().equals(targetlanguage.toLowerCase())) {
                    find = true;
                    break;
                }
            }

            if (find) {
                match = childJson;
                break;
            }
        }

        if (match == null) {
            match = defaultJson;
        }

        return match;
    }

    /**
     * Reads version.target from the entry returned by getLocalConfig. A null entry throws
     * NullPointerException, which initEngine reports as an engine error.
     */
    public String getLocalLanguage(JSONObject gameConfig) throws JSONException {
        JSONObject version = gameConfig.getJSONObject("version");
        return version.getString("target");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code resumes the step that opened the other screen. AR_CHECK_UPDATE reruns
        // the update check and AR_SETTING_NETWORK restarts the fetch. The install-settings code
        // resumes an APK download that was waiting for permission. Every result is also forwarded
        // to the SDK.
        switch (requestCode) {
            case AR_CHECK_UPDATE:
                checkApkUpdate(this);
                break;
            case AR_SETTING_NETWORK:
                getChannelInfo(false, false);
                break;
            //安装应用权限回调的数据给AutoUpdate
            case REQUESTCODE_INSTALL_PACKAGES:
                if (AutoUpdateAPK.getInstance().isUpdateRequestPermission)
                    AutoUpdateAPK.getInstance().downloadAPK();
                break;
        }
        FqGame.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Returns true without checking when the config.ini flag m_bCheckNetwork is off. Otherwise it
     * requires an active network that is both available and connected. config has to be
     * initialised first, as checkApkUpdate(Context) does.
     */
    public boolean isOpenNetwork(Context context) {
        boolean m_bCheckNetwork = config.GetInstance().m_bCheckNetwork;
        if (!m_bCheckNetwork)
            return true;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable()
                && manager.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Asks the user to open network settings. The confirm button hands p_nType to
     * NetworkUtil.settingNetwork; callers pass AR_SETTING_NETWORK or AR_CHECK_UPDATE, both handled
     * in onActivityResult. The cancel button ends the process.
     */
    public void settingNetwork(final Context context, final int p_nType) {

        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }

        String title = getResources().getString(R.string.lan15);
        String msg = getResources().getString(R.string.lan16);
        String btnConfirm = getResources().getString(R.string.lan17);

        DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                if (MainActivity.this.dialog != null) {
                    MainActivity.this.dialog.cancel();
                    MainActivity.this.dialog = null;
                }
                NetworkUtil.settingNetwork(context, p_nType);
            }
        };
        AlertDialogButton positiveBtn = new AlertDialogButton(btnConfirm, onConfirm);

        String btnCancel = getResources().getString(R.string.lan14);
        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                System.exit(0);
            }
        };
        AlertDialogButton negativeBtn = new AlertDialogButton(btnCancel, onCancel);
        dialog = AlertDialogUtil.alertDialog(this, title, msg, positiveBtn, negativeBtn);
    }

    /**
     * With a network, AutoUpdateAPK handles the update and its result is forwarded, unless
     * IsHandleUpdateAPK is "0" or absent; then 1 is reported at once. Without a network the
     * settings prompt opens with AR_CHECK_UPDATE, and the callback is not called.
     */
    public void checkApkUpdate(Context context, ValueCallback<Integer> callback) {

        if (isOpenNetwork(context)) {
            String IsHandleUpdateAPK = config.GetInstance().getProperty("IsHandleUpdateAPK", "0");
            if (!"0".equals(IsHandleUpdateAPK)) {
                Log.e("0", "==============Java流程 checkApkUpdate");
                new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                    public void onReceiveValue(Integer value) {
                        Log.e("", ">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(value);
                    }
                });
            } else {
                Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
                callback.onReceiveValue(1);
            }
        } else {
            settingNetwork(context, AR_CHECK_UPDATE);
        }

    }

    /**
     * Loads /assets/config.ini from the classpath into the shared config before the check, because
     * isOpenNetwork and getProperty read it. Only the result 1 starts initEngine; any other value
     * starts nothing here.
     */
    public void checkApkUpdate(Context context) {
        InputStream inputStream = getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(inputStream);

        this.checkApkUpdate(context, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer value) {
                if (value == 1) {
                    initEngine();
                }
            }
        });
    }

    /**
     * Forwards to the plugin only when isLoad is true, because mPlugin can be null before
     * initEngine has run.
     */
    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        if (this.isLoad) {
            mPlugin.game_plugin_onPause();
        }
        // Releases the lock acquired in onResume.
        this.wakeLock.release();
        FqGame.onPause(this);
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        if (this.isLoad) {
            mPlugin.game_plugin_onResume();
        }
        this.wakeLock.acquire();
        FqGame.onResume(this);
    }

    /**
     * Undoes the NetWorkManager registration made in onStart, then forwards destroy to the plugin
     * once it is loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //网络销毁监听
        NetWorkManager.getInstance().unregister(MainActivity.this);

        if (this.isLoad) {
            mPlugin.game_plugin_onDestory();
        }
        FqGame.onDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Top inset in pixels for a display notch, probed only below Android P; from P on it returns
     * 0. Three vendor probes run in order, and later ones override earlier ones. A reflected
     * notch-size class gives the second element of its size array, and a matching system feature
     * gives 80. A positive reflected feature check returns 32dp in pixels at once. A failed probe
     * is ignored.
     */
    public int notchScreenTop() {
        int resultTop = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                //通过反射判断是否为华为刘海屏幕
                ClassLoader classLoader = getClassLoader();
                Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                boolean ret = (boolean) get.invoke(HwNotchSizeUtil);
                if (ret) {
                    Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
                    int[] notchSizeArr = (int[]) getNotchSize.invoke(HwNotchSizeUtil);
                    resultTop = notchSizeArr[1];
                }
            } catch (Exception e) {
                resultTop = 0;
            }

            try {
                //通过判断是否支持厂商的系统特性来判断
                String mOppoFeature = "com.oppo.feature.screen.heteromorphism";
                PackageManager pm = this.getPackageManager();
                if (pm.hasSystemFeature(mOppoFeature)) {//有这个特性就是刘海屏
                    resultTop = 80;
                }
            } catch (Exception e) {

            }

            try {
                // 通过反射判断是否支持刘海屏特性
                ClassLoader classLoader = getClassLoader();
                Class ftFeature = classLoader.loadClass("android.util.FtFeature");
                Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
                boolean ret = (boolean) isFeatureSupport.invoke(ftFeature, 0x00000020);

                if (ret == true) { //是否为刘海屏 true是刘海屏
                    return dp2px(this, 32);//转为像素
                }
            } catch (Exception e) {

            }
        }

        return resultTop;
    }

    /**
     * Always returns 0.
     */
    public int notchScreenBottom() {
        int resultBottom = 0;

        return resultBottom;
    }

    /**
     * Starts from the framework resource config_showNavigationBar, then lets the qemu.hw.mainkeys
     * system property override it. "1" means no bar and "0" means a bar. Any other value, or a
     * failure in reflection, keeps the resource value.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    //获取虚拟导航栏高度
    public static int getNavigationBarHeight(Context context) {
        // Returns the framework's navigation_bar_height in pixels, or 0 when the resource is
        // missing or the lookup fails. It does not check whether a bar is actually shown.
        int barHeight = 0;
        try {
            Resources rs = context.getResources();
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) { //存在虚拟导航栏高度值时
                barHeight = rs.getDimensionPixelSize(id);
            }
        } catch (Exception e) {
        }
        return barHeight;
    }

    /**
     * Example: at density 2.0, 32dp becomes 64px; the float result is truncated toward zero.
     */
    private int dp2px(Context context, int dp) {
        //dp转 像素px
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    //打开安卓系统权限操作
    private void requestPermission(String[] permission, int permissionCode) {
        // Requests only when something is missing, so an already granted permission brings up no
        // system dialog.
        if (!PermissionUtil.checkPermission(this, permission)) {
            PermissionUtil.requestPermission(this, permission, permissionCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Two outcomes are handled separately. The install-packages request resumes a waiting APK
        // download, or on denial from Android O on shows the settings prompt. Any result that
        // includes a permission from PERMISSIONS restarts the fetch or shows a re-request alert.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //安装应用权限回调的数据给AutoUpdate
        if (requestCode == REQUESTCODE_INSTALL_PACKAGES) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (AutoUpdateAPK.getInstance().isUpdateRequestPermission)
                    AutoUpdateAPK.getInstance().downloadAPK();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showRequestPermissionDialog(this);
            }
        }

        // flag is true when at least one returned permission appears in PERMISSIONS; results for
        // other requests skip the block below.
        boolean flag = false;
        for (String value : permissions) {
            for (String inValue : PERMISSIONS) {
                if (value.equals(inValue)) {
                    flag = true;
                    break;
                }
            }
        }
        if (flag) {
            // Checks the current grant state instead of grantResults, so permissions granted
            // earlier count too.
            if (PermissionUtil.checkPermission(this, PERMISSIONS)) {
                getChannelInfo(false, false);
            } else {
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }

                final MainActivity mainActivity = this;
                String title = getResources().getString(R.string.lan01);
                String msg = getResources().getString(R.string.lan18);

                String btnConfirm = getResources().getString(R.string.lan19);
                DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mainActivity.dialog != null) {
                            mainActivity.dialog.cancel();
                            mainActivity.dialog = null;
                        }
                        requestPermission(PERMISSIONS, AR_SETTING_NETWORK);
                    }
                };
                AlertDialogButton positiveBtn = new AlertDialogButton(btnConfirm, onConfirm);

                String btnCancel = getResources().getString(R.string.lan14);
                DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                };
                AlertDialogButton negativeBtn = new AlertDialogButton(btnCancel, onCancel);

                dialog = AlertDialogUtil.alertDialog(mainActivity, title, msg, positiveBtn, negativeBtn);
            }
        }
    }

    /**
     * canRequestPackageInstalls exists from Android O (API 26) on; a null context returns false.
     */
    public boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 弹出窗口
     */
    public void showRequestPermissionDialog(final Context context) {

        // The positive button opens this app's unknown-sources settings on Android O and later.
        // That screen's result comes back through onActivityResult with
        // REQUESTCODE_INSTALL_PACKAGES.
        DialogHelper.Confirm(this, getResources().getString(R.string.lan19),
                getResources().getString(R.string.lan34),
                getResources().getString(R.string.lan35),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startInstallPermissionSettingActivity(context);
                        }
                    }
                }, false, "", null);
    }

    /**
     * 跳转到开启权限页面
     */
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        // The package URI limits the settings screen to this app.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, REQUESTCODE_INSTALL_PACKAGES);
    }

    /**
     * The body is empty, so the back key does not finish the activity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Turns worker messages into UI actions on the main thread. Completion closes any alert and
     * starts the APK update check. Each error code opens errorDialog with its own text.
     */
    private class CallHandle extends Handler {

        MainActivity mainActivity = null;

        CallHandle(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GET_CHANNEL_INFO_COMPLETE: {
                    if (mainActivity.dialog != null) {
                        mainActivity.dialog.cancel();
                        mainActivity.dialog = null;
                    }

                    // Both branches run the same update check; the version choice matters later,
                    // in initEngine.
                    if (!IS_NEW_VERSION) { //加载旧版本 热更包
                        mainActivity.checkApkUpdate(mainActivity);
                    } else {   //加载新版本 热更包
                        mainActivity.checkApkUpdate(mainActivity);
                    }
                }
                break;
                case ERROR_GET_CHANNEL_INFO_FAIL:
                    mainActivity.errorDialog(msg.what, mainActivity.getResources().getString(R.string.lan05));
                    break;
                case ERROR_GET_CHANNEL_INFO_ERROR:
                    mainActivity.errorDialog(msg.what, mainActivity.getResources().getString(R.string.lan06));
                    break;
                case ERROR_GET_CHANNEL_ZONE_INFO_FAIL:
                    mainActivity.errorDialog(msg.what, mainActivity.getResources().getString(R.string.lan07));
                    break;
                case ERROR_GET_CHANNEL_ZONE_INFO_ERROR:
                    mainActivity.errorDialog(msg.what, mainActivity.getResources().getString(R.string.lan08));
                    break;
                case ERROR_HANDLE_CHANNEL_OR_ZONE_INFO_ERROR:
                    // "{0}" in these texts is replaced by the last ERROR_MSG that a worker wrote.
                    mainActivity.errorDialog(msg.what, mainActivity.getResources().getString(R.string.lan09).replace("{0}", MainActivity.ERROR_MSG));
                    break;
                case ERROR_HANDLE_CHANNEL_INFO_ERROR:
                    mainActivity.errorDialog(msg.what, mainActivity.getResources().getString(R.string.lan10).replace("{0}", MainActivity.ERROR_MSG));
                    break;
                case ERROR_HANDLE_CHANNEL_ZONE_INFO_ERROR:
                    mainActivity.errorDialog(msg.what, mainActivity.getResources().getString(R.string.lan11).replace("{0}", MainActivity.ERROR_MSG));
                    break;
                case ERROR_GET_CONFIG_INFO_FAIL:
                    mainActivity.errorDialog(msg.what, mainActivity.getResources().getString(R.string.lan37));
                    break;
                // Engine failures come from initEngine, and their alert offers restart and exit
                // instead of retry.
                case ERROR_INIT_ENGINE_ERROR:
                    mainActivity.errorDialog(msg.what, mainActivity.getResources().getString(R.string.lan12).replace("{0}", MainActivity.ERROR_MSG));
                    break;
            }

        }
    }
}
