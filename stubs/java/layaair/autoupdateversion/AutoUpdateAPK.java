/*
 * Small working replacement for the engine maker's APK self-update helper (not published). It
 * fetches the update info named by config.ini's UpdateInfoUrl off the main thread. When its
 * versionCode is not newer than the installed one, or it cannot be had, it calls back 1 on the
 * main thread; when newer it asks, and on yes downloads through the SDK's DownloadService, first
 * asking for the install permission when the app may not install packages yet.
 */
package layaair.autoupdateversion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.webkit.ValueCallback;

import androidx.core.app.ActivityCompat;

import com.talvemex.fqgamesdk.download.DownloadService;
import com.talvemex.fqgamesdk.utils.AppContextUtils;

import game.MainActivity;
import layaair.game.config.config;

import org.json.JSONObject;

public class AutoUpdateAPK {
    private static AutoUpdateAPK instance;

    public boolean isUpdateRequestPermission = false;

    private final Activity activity;
    private final ValueCallback<Integer> callback;
    private String apkUrl;

    public AutoUpdateAPK(Context context, ValueCallback<Integer> callback) {
        instance = this;
        this.activity = (Activity) context;
        this.callback = callback;
        final String url = config.GetInstance().getProperty("UpdateInfoUrl", "");
        new Thread() {
            @Override
            public void run() {
                final String info = NetHelper.httpStringGet(url);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateInfo(info);
                    }
                });
            }
        }.start();
    }

    public static AutoUpdateAPK getInstance() {
        return instance;
    }

    private void onUpdateInfo(String body) {
        try {
            JSONObject info = new JSONObject(body);
            long installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
            if (info.getLong("versionCode") <= installed) {
                callback.onReceiveValue(1);
                return;
            }
            apkUrl = info.getString("apkUrl");
            DialogHelper.Confirm(activity, "Update", "Version " + info.getString("versionName") + " is available. Update now?", "Update",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpdate();
                        }
                    }, false, "Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onReceiveValue(1);
                        }
                    });
        } catch (Exception e) {
            callback.onReceiveValue(1);
        }
    }

    private void startUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            isUpdateRequestPermission = true;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                    MainActivity.REQUESTCODE_INSTALL_PACKAGES);
        } else {
            downloadAPK();
        }
    }

    public void downloadAPK() {
        isUpdateRequestPermission = false;
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra(AppContextUtils.getString(AppContextUtils.getResourceId("key_download_url", "string")), apkUrl);
        activity.startService(intent);
    }
}
