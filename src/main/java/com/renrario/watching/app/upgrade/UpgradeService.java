/*
 * Downloads and installs an upgrade APK described by an UpdateResult passed in the start intent
 * under the key UpdateResult. onStartCommand picks an upgrade folder under external app files when
 * available, else internal files. It then either installs an existing file of the same name
 * straight away or enqueues a Wi-Fi-only DownloadManager request. The receiver registered in
 * onCreate waits for that download's completion; installApk then opens the system installer and
 * stops the service, and onDestroy unregisters the receiver.
 */
package com.renrario.watching.app.upgrade;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renrario.watching.api.SysApiService;

import java.io.File;

public class UpgradeService extends Service {

    private static final String TAG = UpgradeService.class.getSimpleName();
    private DownloadManager downloadManager;
    private SysApiService.UpdateResult updateResult = null;
    /**
     * Id of the enqueued download, -1 when none; completion broadcasts for any other id are
     * ignored.
     */
    private long downloadId = -1;
    /**
     * True from enqueue until the matching completion arrives; while true, further start commands
     * do nothing.
     */
    private boolean downloading = false;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // 下载完成
                long completeDownloadId =
                        intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completeDownloadId == downloadId) {
                    downloading = false;
                    downloadId = -1;
                    // 获取Apk
                    Uri uri = downloadManager.getUriForDownloadedFile(completeDownloadId);
                    if (uri != null) {
                        Log.i(TAG, String.format("升级包%s下载完成", uri.getPath()));
                        installApk(uri);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateResult = (SysApiService.UpdateResult) intent.getSerializableExtra("UpdateResult");

        // 没有正在进行的下载时才处理
        if (!downloading) {

            File saveFilePath = null;
            // The file name is the URL's last path segment, e.g. .../app-2.0.apk gives
            // app-2.0.apk. A file already saved under that name is installed without downloading
            // again.
            String name = new File(updateResult.release.url).getName();

            String dir;
            // External app files are used only when storage is mounted and getExternalFilesDir
            // returns a folder; otherwise the internal files directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File externalFilesDir = getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    dir = externalFilesDir.getAbsolutePath();
                } else {
                    dir = getFilesDir().getAbsolutePath();
                }
            } else {
                dir = getFilesDir().getAbsolutePath();
            }
            File upgradeDir = new File(dir, "upgrade");
            if (!upgradeDir.exists()) {
                upgradeDir.mkdirs();
            }
            dir = upgradeDir.getAbsolutePath();
            saveFilePath = new File(dir, name);

            // 安装包已经存在，直接执行安装动作
            if (saveFilePath.exists()) {
                installApk(Uri.fromFile(saveFilePath));
            }
            // 安装包不存在，开始下载
            else {
                String url = updateResult.release.url;
                Log.i(TAG, "开始下载升级包" + url);

                Uri downloadUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                // Downloads only over Wi-Fi with a visible notification, hidden from the Downloads
                // app and written straight to the computed file.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setVisibleInDownloadsUi(false);
                request.setDestinationUri(Uri.fromFile(saveFilePath));
                downloading = true;
                downloadId = downloadManager.enqueue(request);
            }
        }

        // 下载由DownloadManager继续进行，进程被杀后不以空intent重启
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void installApk(Uri uri) {
        Log.i(TAG, String.format("执行安装升级包%s", uri.getPath()));

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("application/vnd.android.package-archive");
        intent.setData(uri);
        // setType clears the data and setData clears the type, so setDataAndType is the call that
        // leaves both set.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the activity is started from a Service context rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // 停止Service
        stopSelf();
    }
}
