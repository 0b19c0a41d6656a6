/*
 * Carries JSON messages between the game's JavaScript layer and the Android host, and hands the
 * requests on to the splash dialog, the window, the clipboard and the FqGame SDK. JavaScript calls
 * receiveMessage with a JSON string, and its "Type" field picks a private handler. Each handler
 * moves its work onto the main thread and usually answers through sendMessage, which posts the
 * reply back into JavaScript's receiveMessage. A second channel, androidReceiveMessage and
 * androidSendMessage, carries the start-up and error messages of the loader. All state is static:
 * one main-thread Handler and the MainActivity reference that every handler reads.
 */
package game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.result.OnExitListener;
import com.galterix.android.czsg.R;

import game.alertDialog.AlertDialogButton;
import game.alertDialog.AlertDialogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;

/**
 * Only static members, so callers never create an instance; the whole bridge shares the two fields
 * below.
 */
public class JSBridge {

    /**
     * Bound to the main looper, so a post from any thread, such as a JavaScript or SDK callback,
     * runs its UI work on the main thread in posting order.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Starts null and is dereferenced by nearly every method here, so it must be assigned before
     * the first message arrives; until then the calls throw NullPointerException, and most
     * handlers catch and log it.
     */
    public static MainActivity mMainActivity = null;

    //隐藏启动页
    public static void hideSplash(final boolean isClose) {
        // The splash dialog is a static field on MainActivity, so it is reached without the
        // activity instance; the post defers the dismiss to the main thread, where dialog views
        // may be touched.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.dismissSplash(isClose);
            }
        });
    }

    //设置启动页字体颜色
    public static void setFontColor(final String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException on anything else; here that would be thrown inside the
                // posted runnable, with no catch around it.
                MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
            }
        });
    }

    //开始设置提示语句
    public static void setTips(String[] tips) {
        // The array itself is not copied, so later changes by the caller would show when the post
        // runs.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("JSBridge", "setTips " + tips.toString());
                MainActivity.mSplashDialog.setTips(tips);
            }
        });
    }

    //开始设置提示语句
    public static void setTip(final String tip) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Wraps the single tip in a one-element array so the same setTips path on the
                // dialog serves both setTip and setTips.
                String[] tips = new String[]{tip};
                Log.d("JSBridge", "setTip " + tip);
                MainActivity.mSplashDialog.setTips(tips);
            }
        });
    }

    //设置启动页背景颜色
    public static void bgColor(final String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
            }
        });
    }

    //设置加载百分比
    public static void loading(double percent) {
        // Casting to int truncates toward zero, so 57.9 is shown as 57 and 99.99 as 99; only an
        // exact 100 reaches 100.
        final int p = (int) percent;
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setPercent(p);
            }
        });
    }

    //设置显示隐藏百分比
    public static void showTextInfo(boolean show) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(show);
            }
        });
    }

    //前台变后台调用
    public static void toBackground() {
        // The outer try catches a failure of the runOnUiThread call itself, such as a null
        // mMainActivity, while the inner one covers building the JSON; the notice then goes
        // through sendMessage, which posts once more, so JavaScript gets it on a later pass of the
        // main loop.
        try {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("Type", "ToBackground");
                        sendMessage(json.toString());
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> toBackground: " + e.toString());
                    }
                }
            });

        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> toBackground: " + e.toString());
        }
    }

    //后台变前台调用
    public static void toFront() {
        // Mirror of toBackground, sending "ToFront"; the two differ only in the Type string.
        try {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("Type", "ToFront");
                        sendMessage(json.toString());
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> toFront: " + e.toString());
                    }
                }
            });

        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> toFront: " + e.toString());
        }
    }

    //javascript发送消息给android
    public static void receiveMessage(String strJson) {
        // Entry point for JavaScript; the payload must be a JSON object whose "Type" string picks
        // the branch below.
        Log.d("JSBridge", ">>>>> receiveMessage strJson:" + strJson);
        try {
            JSONObject json = new JSONObject(strJson);
            // getString throws JSONException when "Type" is missing, and the catch at the end only
            // logs it, so a message without a type is dropped with no reply.
            String type = json.getString("Type");

            // The branches are exact, case-sensitive string matches; a type not listed falls
            // through every branch and is ignored without a reply. "Share" and "RealName" are
            // matched but do nothing, and "Log" only writes the "Message" field to the Android
            // log.
            if (type.equals("InitStart")) {
                //应用程序初始化开始
                initStart(json);
            } else if (type.equals("InitEnd")) {
                //应用程序初始化完成
                initEnd(json);
            } else if (type.equals("ChannelInit")) {
                //渠道初始化
                channelInit(json);
            } else if (type.equals("Login")) {
                //登录
                login(json);
            } else if (type.equals("LoginCheck")) {
                //令牌验证
                loginCheck(json);
            } else if (type.equals("Logout")) {
                //登出
                logout(json);
            } else if (type.equals("SwitchLogin")) {
                //切换账户
                switchLogin(json);
            } else if (type.equals("Share")) {
                //分享（不处理）
            } else if (type.equals("CZ")) {
                //充值
                recharge(json);
            } else if (type.equals("CZSuccess")) {
                //充值成功
                rechargeSuccess(json);
            } else if (type.equals("Copy")) {
                //复制
                copy(json);
            } else if (type.equals("Exit")) {
                //退出
                exit(json);
            } else if (type.equals("HideSplash")) {
                //隐藏启动界面
                hideSplash(true);
            } else if (type.equals("UserData")) {
                //用户数据
                userData(json);
            } else if (type.equals("RealName")) {
                //实名认证（不处理）
            } else if (type.equals("OpenUrl")) {
                //打开URL
                openUrl(json);
            } else if (type.equals("ScreenBrightness")) {
                //屏幕亮度
                screenBrightness(json);
            } else if (type.equals("ToVersion")) {
                //转版本
                toVersion(json);
            }else if(type.equals("ServerInfo")){
                //设置服务信息
                setServerInfo(json);

            }else if (type.equals("Reward")) {
                //获得虚拟币
                reward(json);
            } else if (type.equals("ItemPurchase")) {
                //购买物品
                itemPurchase(json);
            } else if (type.equals("ItemUse")) {
                //使用物品
                itemUse(json);
            } else if (type.equals("MissionBegin")) {
                //关卡开始
                missionBegin(json);
            } else if (type.equals("MissionCompleted")) {
                //关卡完成
                missionCompleted(json);
            } else if (type.equals("MissionFailed")) {
                //关卡失败
                missionFailed(json);
            } else if (type.equals("Event")) {
                //事件
                event(json);
            } else if (type.equals("Log")) {
                //日志打印
                Log.i("JSBridge", ">>>>> receiveMessage Log: " + json.getString("Message"));
            }
        } catch (Exception e) {
            // Also catches exceptions thrown synchronously by the handlers, such as getString on a
            // missing key, since they run on this call's thread before anything is posted.
            Log.e("JSBridge", ">>>>> receiveMessage: " + e.toString());
        }
    }

    //android调用javascript回调
    public static void androidSendMessage(String strJson) {
        // The loader's channel: unlike sendMessage it targets the JavaScript function
        // androidReceiveMessage, so loader traffic and game traffic reach different receivers.
        Log.d("JSBridge", ">>>>> sendMessage strJson " + strJson);

        try {
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The check runs inside the posted runnable, so it sees the flag at
                        // delivery time and not at call time; while the flag is false the message
                        // is dropped, not queued.
                        if (mMainActivity.isLoad) {
                            ExportJavaFunction.CallBackToJS(JSBridge.class, "androidReceiveMessage", strJson);
                        }
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> androidSendMessage run: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> androidSendMessage: " + e.toString());
        }
    }

    //javascript发送消息给android
    public static void androidReceiveMessage(String strJson) {
        // Handles the loader's own messages: "AndroidInitStart" is answered at once with
        // ResultCode 1, and "AndroidAppInitError" goes to appInitError with its "ErrorType".
        Log.d("JSBridge", ">>>>> androidReceiveMessage strJson:" + strJson);
        try {
            JSONObject json = new JSONObject(strJson);
            String type = json.getString("Type");

            if (type.equals("AndroidInitStart")) {
                //应用程序初始化开始
                androidSendMessage("{\"Type\":\"AndroidInitStart\"" +
                        ",\"ResultCode\":1" +
                        "}");
            } else if (type.equals("AndroidAppInitError")) {
                //应用程序初始化错误
                String errorType = json.getString("ErrorType");
                // Only the value "LoadResError" has any effect there; other error types are
                // ignored.
                appInitError(errorType);
            }
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> androidReceiveMessage: " + e.toString());
        }
    }

    //打开URL
    private static void openUrl(JSONObject json) {
        // The runnable reads "Url" later on the main thread; a missing key throws there and is
        // logged.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = json.getString("Url");
                    Uri content_url = Uri.parse(url);
                    // ACTION_VIEW lets the system choose a handler for the URI, such as a browser
                    // for http links; if no activity can handle it, startActivity throws
                    // ActivityNotFoundException, which the catch logs.
                    Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                    mMainActivity.startActivity(intent);
                } catch (Exception e) {
                    Log.e("JSBridge", ">>>>> openUrl: " + e.toString());
                }
            }
        });
    }

    //屏幕亮度
    private static void screenBrightness(JSONObject json) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // "Value" is taken on a 0 to 255 scale, while the window field runs from 0 to
                    // 1; 128 becomes 128 / 255f, about 0.502, and 255 becomes 1.0.
                    int value = json.getInt("Value");
                    Window localWindow = mMainActivity.getWindow();
                    WindowManager.LayoutParams params = localWindow.getAttributes();
                    params.screenBrightness = value / 255f;
                    // Only this activity's window is changed; setting the attributes back is what
                    // applies the new brightness.
                    localWindow.setAttributes(params);
                } catch (Exception e) {
                    Log.e("JSBridge", ">>>>> openUrl: " + e.toString());
                }
            }
        });
    }

    //转版本
    private static void toVersion(JSONObject json) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All four keys are read before the call, so a missing or mistyped key throws
                    // before anything is passed to MainActivity.toVersion, and none of the values
                    // take effect.
                    String version = json.getString("Version");
                    String serverID = json.getString("ServerID");
                    int bigZoneId = json.getInt("BigZoneId");
                    int restartType = json.getInt("RestartType");
                    mMainActivity.toVersion(version, serverID,bigZoneId, restartType);
                } catch (Exception e) {
                    Log.e("JSBridge", ">>>>> toVersion: " + e.toString());
                }
            }
        });
    }

   //服务信息
    private static void setServerInfo(JSONObject json) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // As in toVersion, all three keys must be present and "BigZoneId" must be an
                    // int before MainActivity.setServerInfo is reached.
                    String serverID = json.getString("ServerID");
                    String serverVersion = json.getString("ServerVersion");
                    int bigZoneId = json.getInt("BigZoneId");
                    mMainActivity.setServerInfo(serverID, serverVersion,bigZoneId);
                } catch (Exception e) {
                    Log.e("JSBridge", ">>>>> toVersion: " + e.toString());
                }
            }
        });
    }

    //android调用javascript回调
    public static void sendMessage(String strJson) {
        // 消息内容可能包含令牌与密钥，不写入日志
        Log.d("JSBridge", ">>>>> sendMessage");

        // Posting, rather than calling CallBackToJS directly, means the reply always reaches
        // JavaScript on the main thread and after the current handler returns.
        try {
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Replies are dropped while mMainActivity.isLoad is false, so a request
                        // that arrives before loading finishes gets no answer; the callback goes
                        // to the JavaScript function named receiveMessage.
                        if (mMainActivity.isLoad) {
                            ExportJavaFunction.CallBackToJS(JSBridge.class, "receiveMessage", strJson);
                        }
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> sendMessage run: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> sendMessage: " + e.toString());
        }
    }

    //应用程序初始化开始
    private static void initStart(JSONObject json) {
        // The reply is built by string concatenation on the main thread; it needs
        // mMainActivity.appInfo to have meta-data, and in the new-version branch a non-null
        // channelBean.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String language = mMainActivity.getLanguage();
                    // The window stores brightness from 0 to 1, and this maps it back to 0 to 255,
                    // the scale that ScreenBrightness sets; for example 0.8 gives 204. A window
                    // with no brightness of its own (-1) follows the system's setting (0 to 255).
                    int brightness = (int) (255.0f * mMainActivity.getWindow().getAttributes().screenBrightness);
                    if (brightness < 0)
                        brightness = Settings.System.getInt(mMainActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                    if (brightness > 255)
                        brightness = 255;
                    // Each string value is wrapped in literal quotes; ScreenTop, ScreenBottom and
                    // IsToVersion are sent as quoted strings, while ScreenBrightness is a bare
                    // number.
                    String str = "{\"Type\":\"InitStart\",\"ResultCode\":1" +  // 0 表示失败,1 表示成功
                            ",\"SystemPlatform\":\"Android\"" + //"Android"或"iOS"
                            ",\"MarketPlatform\":\"" + mMainActivity.appInfo.metaData.getString("APP_MARKET_PLATFORM") + "\"" +
                            ",\"AppLogoName\":\"" + mMainActivity.appInfo.metaData.getString("APP_LOGO_NAME") + "\"" +
                            ",\"Lang\":\"" + language + "\"" +  // 当前系统的语言
                            ",\"ScreenTop\":\"" + mMainActivity.notchScreenTop() + "\"" +
                            ",\"ScreenBottom\":\"" + mMainActivity.notchScreenBottom() + "\"" +
                            ",\"ScreenBrightness\":" + brightness + //屏幕亮度
                            ",\"IsToVersion\":\"" + (mMainActivity.isToVersion ? "true" : "false") + "\"" +
                            ",\"AssetsRootUrl\":\"" + mMainActivity.ASSETS_ROOT_URL + "\"" +
                            ",\"ToGameVersion\":\"" + mMainActivity.toGameVersion + "\"" +
                            ",\"ToGameServerID\":\"" + mMainActivity.toGameServerID + "\"";
                    // Two payload shapes: with MainActivity.IS_NEW_VERSION set, the reply adds
                    // channel data and a BigZones array; otherwise it adds a fixed Version of 2
                    // and the target game version and server ID.
                    if (MainActivity.IS_NEW_VERSION) {
                        // ChannelPacketId comes from an int meta-data value but is quoted, so
                        // JavaScript receives it as a string; ChannelId and Review are written
                        // bare.
                        str = str + ",\"AppClientVersion\":\"" + mMainActivity.clientVersion + "\"" +
                                ",\"SdkChannel\":\"" + mMainActivity.appInfo.metaData.getString("APP_SDK_CHANNEL") + "\"" +
                                 ",\"Channel\":{" +
                                 "\"ChannelPacketId\":\"" + mMainActivity.appInfo.metaData.getInt("APP_CHANNEL_PACKET_ID") + "\"" +
                                ",\"ChannelId\":" + mMainActivity.channelBean.channelId +
                                ",\"ChannelName\":\"" + mMainActivity.channelBean.channelName + "\"" +
                                ",\"AppClientId\":\"" + mMainActivity.channelBean.appClientId + "\"" +
                                ",\"AppClientKey\":\"" + mMainActivity.channelBean.appClientKey + "\"" +
                                ",\"AppClientType\":\"" + mMainActivity.channelBean.appClientType + "\"" +
                                ",\"ChannelClientVersion\":\"" + mMainActivity.channelBean.clientVersion + "\"" +
                                ",\"Review\":" + mMainActivity.channelBean.review +
                                ",\"ReviewType\":\"" + mMainActivity.channelBean.reviewType + "\"" +
                                ",\"Properties\":" + ((mMainActivity.channelBean.properties != null) ? mMainActivity.channelBean.properties.toString() : "{}") +
                                ",\"BigZones\":[";
                        // Each zone is appended as an object followed by a comma; with no zones
                        // the array stays empty and the loop and the comma trim are both skipped.
                        if (mMainActivity.channelBean != null && mMainActivity.channelBean.channelZones.size() > 0) {
                            for (ChannelZoneBean bean : mMainActivity.channelBean.channelZones) {
                                str = str + "{\"BigZoneId\":" + bean.bigZoneId +
                                        ",\"BigZoneName\":\"" + bean.bigZoneName +"\"" +
                                        ",\"GameVersion\":\"" + bean.gameVersion +"\"" +
                                        ",\"IsFirst\":" + bean.isFirst +"" +
                                        "},";
                            }
                            // Drops the trailing comma after the last zone object; with two zones
                            // the text ends in "...},{...}," and becomes "...},{...}" before the
                            // bracket is added.
                            str = str.substring(0, str.length() - 1);
                        }
                        // Closes both the BigZones array and the Channel object opened above.
                        str = str + "]}";
                    } else {
                        str = str + ",\"Version\":" + 2 +
                                ",\"GameVersion\":\"" + mMainActivity.toGameVersion +"\"" +
                                ",\"GameServerID\":\"" + mMainActivity.toGameServerID + "\"";
                    }
                    // Closes the top-level object in both branches, so this is the only brace that
                    // ends the whole reply.
                    str = str + "}";
                    // Any exception while building the text, such as a missing meta-data bundle,
                    // is caught below and only logged, so JavaScript then gets no InitStart reply.
                    sendMessage(str);
                } catch (Exception e) {
                    Log.e("JSBridge", ">>>>> initStart: " + e.toString());
                }
            }
        });
    }

    //应用程序初始化结束
    private static void initEnd(JSONObject json) {
        // Acknowledges "InitEnd" with ResultCode 1 and needs no fields from the incoming JSON.
        try {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This local shadows the method's json parameter; the reply is a new
                        // object, built from scratch.
                        JSONObject json = new JSONObject();
                        json.put("Type", "InitEnd");
                        json.put("ResultCode", 1); // 0 表示失败,1 表示成功
                        sendMessage(json.toString());
                        Log.d("JSBridge", ">>>>> initEnd");
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> initEnd: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> initEnd: " + e.toString());
        }
    }

    //渠道初始化
    private static void channelInit(JSONObject json) {
        try {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // FqGame.init reports through onSuccess or onFail; each callback posts back to
                    // the main thread before it builds the reply, since the SDK may call it from
                    // another thread.
                    FqGame.init(mMainActivity, new IResult<String>() {
                        @Override
                        public void onSuccess(String s) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("sdk", "初始化成功: ");
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("Type", "ChannelInit");
                                        // For a missing key, Bundle.getString returns null and
                                        // Bundle.getInt returns 0, so absent meta-data gives a
                                        // null SdkChannel or an AppID of "0" rather than an
                                        // exception.
                                        json.put("SdkChannel", mMainActivity.appInfo.metaData.getString("APP_SDK_CHANNEL")); //选填
                                        json.put("Lang", mMainActivity.getLanguage());
                                        json.put("SystemPlatform", "Android");
                                        json.put("AppID", String.valueOf(mMainActivity.appInfo.metaData.getInt("APP_ID"))); //字符串 选填
                                        json.put("AppSdkAppID", String.valueOf(mMainActivity.appInfo.metaData.getInt("FQ_APP_ID"))); //字符串 选填
                                        json.put("AppSdkShopConfig", mMainActivity.appInfo.metaData.getString("APP_SDK_SHOP_CONFIG")); //选填
                                        json.put("AppSdkConfig", mMainActivity.appInfo.metaData.getString("APP_SDK_CONFIG")); //选填
                                        // The shop config, SDK config and HTTPS/WSS flags are sent
                                        // only in the success reply; the failure reply below
                                        // leaves these four keys out.
                                        json.put("ChannelServerIsHttps", mMainActivity.appInfo.metaData.getBoolean("APP_CHANNEL_SERVER_IS_HTTPS"));
                                        json.put("ChannelServerIsWss", mMainActivity.appInfo.metaData.getBoolean("APP_CHANNEL_SERVER_IS_WSS"));
                                        json.put("PushType", ""); //选填
                                        json.put("PushIdentity", ""); //选填
                                        json.put("ResultCode", 1); // 0 表示失败,1 表示成功
                                        json.put("ResultMessage", "success");
                                        sendMessage(json.toString());
                                    } catch (Exception e) {
                                        Log.e("funcheer", ">>>>> onSuccess: " + e.toString());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(String s) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure message passed in by the SDK is not sent on;
                                    // JavaScript sees only ResultCode 0 and the fixed
                                    // ResultMessage "fail".
                                    Log.e("sdk", "初始化失败: ");
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("Type", "ChannelInit");
                                        json.put("SdkChannel", mMainActivity.appInfo.metaData.getString("APP_SDK_CHANNEL")); //选填
                                        json.put("Lang", mMainActivity.getLanguage());
                                        json.put("SystemPlatform", "Android");
                                        json.put("AppID", String.valueOf(mMainActivity.appInfo.metaData.getInt("APP_ID"))); //字符串 选填
                                        json.put("AppSdkAppID", String.valueOf(mMainActivity.appInfo.metaData.getInt("FQ_APP_ID"))); //字符串 选填
                                        json.put("PushType", ""); //选填
                                        json.put("PushIdentity", ""); //选填
                                        json.put("ResultCode", 0); // 0 表示失败,1 表示成功
                                        json.put("ResultMessage", "fail");
                                        sendMessage(json.toString());
                                    } catch (Exception e) {
                                        Log.e("funcheer", ">>>>> onFail: " + e.toString());
                                    }
                                }
                            });
                        }
                    });
                }
            });

        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> channelInit: " + e.toString());
        }
    }

    //登录
    private static void login(JSONObject json) {
        try {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The result reaches JavaScript only through these callbacks; nothing is
                        // sent when FqGame.login is called.
                        FqGame.login(mMainActivity, new IResult<LoginInfo>() {
                            @Override
                            public void onSuccess(final LoginInfo loginInfo) {
                                //登录成功 uid为用户Uid  token 登录Token
                                mMainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The SDK uid becomes PlayerID and its token becomes
                                            // PlayerToken; PlayerName is always sent empty.
                                            String uid = loginInfo.getUid();
                                            String token = loginInfo.getToken();
                                            JSONObject json = new JSONObject();
                                            json.put("Type", "Login");
                                            json.put("SdkChannel", mMainActivity.appInfo.metaData.getString("APP_SDK_CHANNEL")); //选填
                                            // Login success uses ResultCode 10, not the 1 used by
                                            // the other replies, so the JavaScript side must test
                                            // for 10.
                                            json.put("ResultCode", 10); // 0 表示失败,10 表示成功
                                            json.put("PlayerID", uid);
                                            json.put("PlayerName", "");
                                            json.put("PlayerToken", token);
                                            json.put("AppID", String.valueOf(mMainActivity.appInfo.metaData.getInt("APP_ID"))); //选填
                                            json.put("AppSdkAppID", String.valueOf(mMainActivity.appInfo.metaData.getInt("FQ_APP_ID"))); //选填
                                            sendMessage(json.toString());
                                        } catch (Exception e) {
                                            Log.e("funcheer", ">>>>> onLoginSuccess: " + e.toString());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFail(final String failMsg) {
                                //登录错误提示，可用于弹框提示
                                Log.e("Funcheer", ">>>>> onLoginFail msg:" + failMsg);
                                // The toast is shown only when the SDK gives a message, but the
                                // failure reply below is sent in every case, with ResultMessage
                                // null when there is no text.
                                if (failMsg != null) {
                                    Toast.makeText(mMainActivity, failMsg, Toast.LENGTH_SHORT).show();
                                }

                                mMainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put("Type", "Login");
                                            json.put("ResultCode", 0); // 0 表示失败,10 表示成功
                                            json.put("ResultMessage", failMsg);
                                            sendMessage(json.toString());
                                        } catch (Exception e) {
                                            Log.e("Funcheer", ">>>>> onLoginFail: " + e.toString());
                                        }
                                    }
                                });

                            }
                        });
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> login: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> login: " + e.toString());
        }
    }

    // 登录验证
    private static void loginCheck(JSONObject json) {
        try {
            // The runnable posted here is empty, so a "LoginCheck" message changes nothing and
            // gets no reply.
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> logout: " + e.toString());
        }
    }

    // 登出
    private static void logout(JSONObject json) {
        try {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Success is reported as soon as FqGame.logout returns; if the call
                        // throws, the catch logs it and no Logout reply is sent.
                        FqGame.logout();
                        JSONObject json = new JSONObject();
                        json.put("Type", "Logout");
                        // The value "nomal" is sent as it stands, so any JavaScript check must use
                        // the same spelling.
                        json.put("LogoutType", "nomal");
                        json.put("ResultCode", 1); // 0 表示失败,1 表示成功
                        json.put("ResultMessage", "success");
                        sendMessage(json.toString());
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> logout: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> logout: " + e.toString());
        }
    }

    // 切换账户
    private static void switchLogin(JSONObject json) {
        try {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // No reply is sent from here; any change of account has to come back
                        // through the SDK's own flow.
                        FqGame.switchAccount();
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> switchLogin: " + e.toString());
                    }
                }
            });

        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> switchLogin: " + e.toString());
        }
    }

    // 充值
    private static void recharge(JSONObject json) {

        try {
            // The null branch answers with ResultCode 1, the code this handler also uses for a
            // failed or refused payment.
            if (json == null) {
                String str = "{\"Type\":\"CZ\",\"ResultCode\":1}";
                sendMessage(str);
                return;
            }

            // All fields are read on the calling thread before anything is posted; a missing key
            // throws JSONException, the outer catch logs it, and no CZ reply is sent.
            final String sdkAccountID = json.getString("SdkAccountID"); // 帐号
            final String roleID = json.getString("RoleID"); // 角色 ID
            final String roleName = json.getString("RoleName"); // 玩家昵称
            final int roleLevel = json.getInt("RoleLevel"); // 角色等级
            final String orderID = json.getString("OrderID"); // 订单号
            final int amount = json.getInt("Amount"); // 数量
            final String productID = json.getString("ProductID"); // 商品ID
            final String productName = json.getString("ProductName"); // 商品名称
            final String productDesc = json.getString("ProductDesc"); // 商品描述
            // "Money" comes in fen as a string and is turned into yuan; "1500" parses to 1500.0
            // and becomes 15.0, which reaches the SDK as the string "15.0".
            final double money = Double.valueOf(json.getString("Money")) / 100; // 价格（单位：分）转为元
            // Integer.valueOf throws NumberFormatException for text that is not an integer, and
            // this too aborts the payment before the SDK is called.
            final int virtualCurrency = Integer.valueOf(json.getString("VirtualCurrency")); // 虚拟货币
            final String serverID = json.getString("ServerID");
            final String serverName = json.getString("ServerName");
            final String checkUrl = json.getString("CheckUrl");
            final String savaUrl = json.getString("SavaUrl");
            final String attach = json.getString("Attach"); // 透传参数

            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A non-positive amount refuses the payment before the SDK is reached and
                        // replies with ResultCode 1, echoing the product, order and amount so the
                        // caller can match the reply to its request.
                        if (amount <= 0 || orderID == null || productID == null) {
                            String str = "{\"Type\":\"CZ\",\"ResultCode\":1,\"ProductID\":\"" + productID + "\",\"OrderID\":\"" + orderID + "\",\"Amount\":" + amount + "}";
                            sendMessage(str);
                            return;
                        }
                        PaymentInfo paymentInfo = new PaymentInfo();
                        paymentInfo.setProductCode(productID); //商品id
                        paymentInfo.setOrderAmount(money + ""); //订单金额
                        paymentInfo.setSubject(productName); // 商品名称
                        paymentInfo.setRoleName(roleName); //角色名
                        paymentInfo.setCpBillNo(orderID); //游戏生成的订单号（流水号）
                        // The uid must be the one returned by a successful login, which JavaScript
                        // passes back here as SdkAccountID.
                        paymentInfo.setUid(sdkAccountID); //登录成功接口获取得uid
                        paymentInfo.setServerId(serverID); //游戏内部区服ID
                        paymentInfo.setExtraInfo(attach); //透传
                        paymentInfo.setRemark(productDesc); //选填
                        paymentInfo.setRoleLevel(String.valueOf(roleLevel)); //选填
                        paymentInfo.setRoleId(roleID); // 选填
                        paymentInfo.setServerName(serverName); // 选填
                        FqGame.pay(mMainActivity, paymentInfo, new IResult<String>() {
                            @Override
                            public void onSuccess(final String userId) {
                                try {
                                    // ResultCode 2 means paid, and the reply echoes ProductID,
                                    // OrderID and Amount from the request, not values from the
                                    // SDK.
                                    String str = "{\"Type\":\"CZ\",\"ResultCode\":2,\"ProductID\":\"" + productID + "\",\"OrderID\":\"" + orderID + "\",\"Amount\":" + amount + "}";
                                    sendMessage(str);
                                } catch (Exception e) {
                                    Log.e("JSBridge", ">>>>> rechargeSuccess: " + e.toString());
                                }
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                // A failure reply carries ResultCode 1 and the SDK's message, quoted
                                // as a JSON string, under "Error", but no order or product fields.
                                String str = "{\"Type\":\"CZ\",\"ResultCode\":1,\"Error\":" + JSONObject.quote(errorMsg) + "}";
                                sendMessage(str);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> recharge: " + e.toString());
                    }
                }
            });

        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> recharge: " + e.toString());
        }
    }

    //充值成功
    private static void rechargeSuccess(JSONObject json) {

        try {
            // Reads the same fields as recharge, so a missing key fails here in the same way and
            // no reply is sent.
            if (json == null) {
                String str = "{\"Type\":\"CZSuccess\",\"ResultCode\":1}";
                sendMessage(str);
                return;
            }
            final String roleID = json.getString("RoleID"); // 角色 ID
            final String roleName = json.getString("RoleName"); // 玩家昵称
            final String orderID = json.getString("OrderID"); // 订单号
            final int amount = json.getInt("Amount"); // 数量
            final String productID = json.getString("ProductID"); // 商品ID
            // Unlike recharge, "Money" is kept in its raw units here, without dividing by 100.
            final double money = Double.valueOf(json.getString("Money"));
            final int virtualCurrency = Integer.valueOf(json.getString("VirtualCurrency")); // 虚拟货币
            String serverID = json.getString("ServerID");
            String serverName = json.getString("ServerName");
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The reply uses Type "CZ" with ResultCode 2, the same text the SDK pay
                        // callback sends on success, not a "CZSuccess" type.
                        String str = "{\"Type\":\"CZ\",\"ResultCode\":2,\"ProductID\":\"" + productID + "\",\"OrderID\":\"" + orderID + "\",\"Amount\":" + amount + "}";
                        sendMessage(str);
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> rechargeSuccess: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> recharge: " + e.toString());
        }
    }

    //复制
    private static void copy(JSONObject json) {

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both "Label" and "Text" must be present; if either is missing, getString
                    // throws, nothing is copied and no reply is sent.
                    ClipboardManager clipboard = (ClipboardManager) mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(json.getString("Label"), json.getString("Text"));
                    clipboard.setPrimaryClip(clip);

                    JSONObject json = new JSONObject();
                    json.put("Type", "Copy");
                    // Only the success code is ever sent; on failure the catch logs and no Copy
                    // reply with code 0 is produced.
                    json.put("ResultCode", 1); // 0 表示复制失败,1 表示复制成功
                    sendMessage(json.toString());
                } catch (Exception e) {
                    Log.e("JSBridge", ">>>>> copy: " + e.toString());
                }
            }
        });
    }

    //应用程序初始化错误
    public static void appInitError(String errorType)
    {
        // Only "LoadResError" opens the dialog; other error types are ignored, and a null
        // errorType would throw here, which the caller's catch logs.
        if(errorType.equals("LoadResError")){
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialogUtil.alertDialog(mMainActivity, mMainActivity.getResources().getString(R.string.lan01),
                                mMainActivity.getResources().getString(R.string.lan02),
                                new AlertDialogButton(mMainActivity.getResources().getString(R.string.lan03), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Retry goes through the loader channel, so JavaScript's
                                        // androidReceiveMessage gets "AndroidRetryLoadApp", not
                                        // the game's receiveMessage.
                                        androidSendMessage("{\"Type\":\"AndroidRetryLoadApp\"}");
                                    }
                                }),
                                new AlertDialogButton(mMainActivity.getResources().getString(R.string.lan04), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // The second button restarts the whole app, with empty
                                        // version and server values and zone 0.
                                        mMainActivity.reStartApp("", "", 0);
                                    }
                                })
                        );
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> appInitError: " + e.toString());
                    }
                }
            });
        }
    }

    //退离游戏
    private static void exit(JSONObject json) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Exit reply is sent only when the SDK calls onExit; if the SDK never
                    // calls it, JavaScript gets no reply.
                    FqGame.exit(mMainActivity, new OnExitListener() {
                        @Override
                        public void onExit() {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("Type", "Exit");
                                json.put("ResultCode", 1); // 0 表示失败,1 表示成功
                                sendMessage(json.toString());
                            } catch (Exception e) {
                                Log.e("JSBridge", ">>>>> exit: " + e.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("JSBridge", ">>>>> exit: " + e.toString());
                }
            }
        });
    }

    //用户日志
    private static void userData(JSONObject json) {

        // Every key below is read with getString, so all thirteen must be present; one missing key
        // throws and the role info is never committed.
        try {
            Log.d("JSBridge", ">>>>> userData json:" + json.toString());
            final String SourceType = json.getString("SourceType");
            final String ServerName = json.getString("ServerName");
            final String ServerID = json.getString("ServerID");
            final String AccountType = json.getString("AccountType");
            final String AccountID = json.getString("AccountID");
            final String AccountName = json.getString("AccountName");
            final String RoleID = json.getString("RoleID");
            final String RoleName = json.getString("RoleName");
            final String Level = json.getString("Level");
            final String Vip = json.getString("Vip");
            final String OnlineTime = json.getString("OnlineTime");
            final String Gender = json.getString("Gender");
            final String Age = json.getString("Age");
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the account ID, server ID, level and role name reach RoleInfo, all
                        // as strings; the level is passed as text, not as a number.
                        RoleInfo roleInfo = new RoleInfo();
                        roleInfo.setUid(AccountID);
                        roleInfo.setGameServerId(ServerID);
                        roleInfo.setRoleLev(Level);
                        roleInfo.setRoleName(RoleName);
                        FqGame.commitRoleInfo(roleInfo);
                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> userData: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> userData: " + e.toString());
        }
    }

    //获得虚拟币
    private static void reward(JSONObject json) {
        try {
            // Both keys must be present and "CurrencyAmount" must be numeric, or the method throws
            // and logs before the post.
            final double CurrencyAmount = json.getDouble("CurrencyAmount"); //本次游戏赠送的虚拟币数量
            final String Reason = json.getString("Reason"); //赠送原因
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> onReward: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> onReward: " + e.toString());
        }
    }

    //购买物品
    private static void itemPurchase(JSONObject json) {
        try {
            // "ItemNumber" must be an int and "PriceInVirtualCurrency" a number, or getInt or
            // getDouble throws and the catch below logs it.
            final String Item = json.getString("Item"); //商品ID或商品名称
            final int ItemNumber = json.getInt("ItemNumber"); //购买商品数量
            final double PriceInVirtualCurrency = json.getDouble("PriceInVirtualCurrency"); //本次购买商品虚拟币数量
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> itemPurchase: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> itemPurchase: " + e.toString());
        }
    }

    //使用物品
    private static void itemUse(JSONObject json) {
        try {
            // Both keys are required; a missing one throws before anything is posted.
            final String Item = json.getString("Item"); //商品ID或商品名称
            final int ItemNumber = json.getInt("ItemNumber"); //使用商品数量
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> itemUse: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> itemUse: " + e.toString());
        }
    }

    //关卡开始
    private static void missionBegin(JSONObject json) {
        try {
            // "MissionId" must be present; getString also turns a numeric ID into its string form.
            final String MissionId = json.getString("MissionId"); // 任务ID
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> missionBegin: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> missionBegin: " + e.toString());
        }
    }

    //关卡完成
    private static void missionCompleted(JSONObject json) {
        try {
            // Reads the same required "MissionId" key as missionBegin.
            final String MissionId = json.getString("MissionId"); // 任务ID
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> missionCompleted: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> missionCompleted: " + e.toString());
        }
    }

    //关卡失败
    private static void missionFailed(JSONObject json) {
        try {
            // Both "MissionId" and "Cause" are required; either missing throws before the post.
            final String MissionId = json.getString("MissionId"); // 任务ID
            final String Cause = json.getString("Cause"); // 任务失败原因
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> missionFailed: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> missionFailed: " + e.toString());
        }
    }

    //事件
    private static void event(JSONObject json) {
        try {
            final String EventId = json.getString("EventId"); //事件ID
            Map<String, String> eventData = new HashMap<String, String>(); //事件中键值对
            // "EventData" must be a JSON object; when it is missing, or is not an object,
            // getJSONObject throws and the event is dropped.
            JSONObject jsonObjectData = json.getJSONObject("EventData");
            Iterator<String> iterator = jsonObjectData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString turns numbers and booleans into text, so {"n":3} is stored as "n" with
                // the value "3"; nested objects become their JSON text.
                String val = jsonObjectData.getString(key);
                eventData.put(key, val);
            }
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                    } catch (Exception e) {
                        Log.e("JSBridge", ">>>>> event: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("JSBridge", ">>>>> event: " + e.toString());
        }
    }

    //get请求
    public static void httpGet(String url, String params, HttpCallBack httpCallBack) {
        // The request runs on a new thread, so the caller returns at once.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                HttpURLConnection connection = null;
                try {
                    URL requestUrl = new URL(url);
                    connection = (HttpURLConnection) requestUrl.openConnection();
                    connection.setRequestMethod("GET");
                    // Both timeouts are 80000 ms, 80 seconds, applied separately to connecting and
                    // to each read.
                    connection.setConnectTimeout(80000);
                    connection.setReadTimeout(80000);
                    // getInputStream throws IOException for HTTP error statuses such as 404, so
                    // such responses end up in the catch and not in the callback.
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine strips line endings, so a body of "a\nb" reaches the callback as
                    // "ab".
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // The callback runs on the worker thread, not the main thread, and only on
                    // success; on any failure it is never called and the error is only logged.
                    httpCallBack.call(response.toString());
                } catch (Exception e) {
                    Log.e("JSBridge", ">>>>> httpGet: " + e.toString());
                } finally {
                    // Closing the reader also closes the connection's input stream; disconnect
                    // then releases the connection, even after a failed request.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e("JSBridge", ">>>>> httpGet: " + e.toString());
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        thread.start();
    }

    public static String getLanguage(String key) {
        // Maps the three supported keys to localized string resources; any other key returns an
        // empty string, not an error.
        switch (key) {
            case "lan101":
                return mMainActivity.getResources().getString(R.string.lan101);
            case "lan102":
                return mMainActivity.getResources().getString(R.string.lan102);
            case "lan103":
                return mMainActivity.getResources().getString(R.string.lan103);
            default:
                return "";
        }
    }

    public static void hideSplash() {
    }
}
