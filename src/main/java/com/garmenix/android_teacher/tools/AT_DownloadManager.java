/*
 * Keeps the system DownloadManager in a lazily created singleton that queues an APK download and
 * later queries it. The id that startDownload returns is the only link between calls: the URI,
 * status and path methods each look up that one download.
 */
package com.garmenix.android_teacher.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

public class AT_DownloadManager {
    private DownloadManager downloadManager;
    private static AT_DownloadManager instance;
    private Context context;

    private AT_DownloadManager(Context context) {
        // 初始化DownloadManager
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only the application context is stored, so the singleton does not keep a passed Activity
        // alive; the first caller's context sets both fields, and contexts passed to later
        // getInstance calls are ignored.
        this.context = context.getApplicationContext();
    }

    public static AT_DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AT_DownloadManager(context);
        }
        return instance;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    // 启动下载
    public long startDownload(String url, String notificationTitle, String description, String subPath) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 设置允许使用的网络类型，只允许wifi网络
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // 下载中及完成后均显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 设置下载后文件存放的位置
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, subPath + ".apk");
        // 设置通知栏标题
        request.setTitle(notificationTitle);
        request.setDescription(description);
        // enqueue only queues the request: the system service runs the download, and only over
        // Wi-Fi because other network types are disallowed above.
        long downloadId = downloadManager.enqueue(request);
        return downloadId;
    }

    // 获取下载的URI
    public Uri getDownloadUri(long downloadId) {
        // The system returns null while the download is unfinished or if it failed.
        return downloadManager.getUriForDownloadedFile(downloadId);
    }

    // 获取下载的状态
    public int getDownloadStatus(long downloadId) {
        // -1 is returned when there is no cursor or no row for the id; otherwise the value is one
        // of the DownloadManager STATUS_ constants.
        int status = -1;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                cursor.close();
            }
        }
        return status;
    }

    // 获取下载的路径
    public String getDownloadPath(long downloadId) {
        String path = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // COLUMN_LOCAL_URI holds a URI string rather than a bare file path; null is
                    // returned when no row matches the id.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

}
