/*
 * Downloads a file from a URL in the start intent through the system DownloadManager into the
 * public Downloads folder, then opens it with the package installer. onStartCommand reads the URL
 * on a worker thread, enqueues the request and keeps its id. A receiver registered in onCreate
 * hears download-complete broadcasts and checks the status of that id. A successful status opens
 * the file and stops the service, and onDestroy removes the receiver.
 */
package com.talvemex.fqgamesdk.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.talvemex.fqgamesdk.utils.AppContextUtils;

import java.io.File;

/**
 * 通过DownloadManager下载apk, 下载完成后打开安装
 */

public class DownloadService extends Service {
    private String downloadUrl;//下载连接
    private DownloadManager downloadManager;
    private long downloadId;

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent == null) {//被系统重启时没有intent, 也就没有下载地址
            stopSelf();
            return START_NOT_STICKY;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The extra's key is itself read from a string resource, so the sender must put
                // the URL under that same resource value.
                downloadUrl = intent.getStringExtra(AppContextUtils.getString(AppContextUtils.getResourceId("key_download_url","string")));
                startDownload();
            }
        }).start();
        // The inherited default return lets the system restart a killed service, and such a
        // restart arrives with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //设置是否允许漫游状态下下载
        request.setAllowedOverRoaming(false);
        //设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is taken from the URL's extension, so a URL ending in .apk gets the
        // package-archive type; an unknown extension gives null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeString);
        //通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true); //在系统下载Ui界面显示
        //设置文件目录与文件命名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUrl.substring(downloadUrl.lastIndexOf("/")));
        downloadManager = (DownloadManager) AppContextUtils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id lets the receiver tell this download apart from others; a second start
        // command overwrites it.
        downloadId = downloadManager.enqueue(request);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadComplete();
        }
    };

    /**
     * 下载完成
     */
    private void onDownloadComplete() {
        //查询下载
        DownloadManager.Query query = new DownloadManager.Query();
        // The completion broadcast is not limited to this service's downloads, so the query keeps
        // only the stored id.
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            // The name is rebuilt like the destination in startDownload, from the URL's last
            // segment including its slash; the two must stay in step or the file is not found.
            String fileName = path + File.separator + downloadUrl.substring(downloadUrl.lastIndexOf("/"));
            openDownloadedFile(new File(fileName));
            // Only a successful download stops the service; otherwise it keeps waiting for further
            // broadcasts.
            stopSelf();
        }
        cursor.close();
    }

    /**
     * 打开文件
     */
    private void openDownloadedFile(File apkFile) {
        if (!apkFile.exists()) {
            return;
        }
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0以上要使用FileProvider
            // From Android 7.0 a file URI cannot be passed to another app, so a content URI is
            // built with the authority of package name plus ".fileprovider".
            uri = FileProvider.getUriForFile(AppContextUtils.getContext(), AppContextUtils.getContext().getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0以上要添加这个权限
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            uri = Uri.fromFile(apkFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        AppContextUtils.getContext().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
