/*
 * A started service that downloads an APK from the "url" extra to update/zaikan.apk in the app
 * directory. The download runs on a worker thread and updates notification 0 roughly every ten
 * percent. The worker posts one message to a Handler built on the main thread. On success the
 * handler points the notification at the installer, starts the installer and stops the service; on
 * failure it shows a retry message and stops the service.
 */
package com.renrario.watching.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.page.home.activity.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用于更新升级时获取远程服务器的apk安装包
 *
 */
public class UpdateService extends Service {

    private String downloadUrl;
    private File externalStorage = Environment.getExternalStorageDirectory();
    private File apkFile = null;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private Intent homeIntent = null;
    private PendingIntent pendingIntent = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadUrl = intent.getStringExtra("url");
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            // Set only when external storage is mounted; otherwise it stays null, run() fails on
            // it and the failure message is shown.
            apkFile = new File(TTYCApplication.getAppDir(this) + "/update/", "zaikan.apk");
        }
        notificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        homeIntent = new Intent(this, HomeActivity.class);
        // While downloading, tapping the notification opens HomeActivity.
        pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, 0);
        notification.icon = R.drawable.icon;
        notification.flags = Notification.FLAG_SHOW_LIGHTS;

        notification.tickerText = "开始下载";
        notification.setLatestEventInfo(this, "在看", "0%", pendingIntent);
        notificationManager.notify(0, notification);

        // The network work runs off the main thread; its results come back through handler.
        new Thread(new DownloadRunnable()).start();

        // 进程被杀后重启时重新送达原intent，以便重新下载
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 下载文件，并在通知栏显示进度
     *
     * @return 下载的字节数
     */
    public final long downloadFile(String url, File outputFile) throws Exception {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {

            URL u = new URL(url);
            httpURLConnection = (HttpURLConnection) u.openConnection();
            httpURLConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            // Waits up to 10 seconds to connect and 20 seconds between reads.
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(20000);
            long totalRead = 0;
            // A length of -1, meaning unknown, turns off progress updates, but the download goes
            // on.
            int contentLength = httpURLConnection.getContentLength();
            // Only 404 is rejected here; HttpURLConnection.getInputStream throws for other error
            // statuses.
            if (httpURLConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            inputStream = httpURLConnection.getInputStream();
            fileOutputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int readCount = 0;
            int percent = 0;
            while ((readCount = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, readCount);
                totalRead += readCount;
                // The first chunk always notifies, and later chunks notify only when the real
                // percent passes the counter by more than 10; with 1000 bytes read 100 at a time,
                // it shows 10%, skips 20%, then shows 30%. The counter goes up by 10 each time
                // while the text shows the real percent, and totalRead is a long, so the
                // multiplication by 100 does not overflow int.
                if (contentLength > 0 && (percent == 0 || (int) (totalRead * 100 / contentLength) - 10 > percent)) {
                    percent += 10;
                    notification.setLatestEventInfo(UpdateService.this, "正在下载",
                            (int) (totalRead * 100 / contentLength) + "%",
                            pendingIntent);
                    notificationManager.notify(0, notification);
                }
            }
            return totalRead;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * 下载任务
     *
     */
    final class DownloadRunnable implements Runnable {
        /**
         * Obtained when the runnable is built, which happens in onStartCommand; one message per
         * download.
         */
        Message message = handler.obtainMessage();

        @Override
        public final void run() {
            message.what = 0;
            try {
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }
                long downloadSize = downloadFile(downloadUrl, apkFile);
                // A download of zero bytes sends no message, so neither the install step nor
                // stopSelf runs.
                if (downloadSize > 0) {
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a null apkFile or a bad URL, is reported as what 1.
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 更新UI
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Uri uri = Uri.fromFile(apkFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    // Replaces the pending intent so tapping the notification now opens the
                    // installer.
                    pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
                    notification.defaults = Notification.DEFAULT_SOUND;
                    notification.setLatestEventInfo(UpdateService.this, "在看",
                            "下载完成,点击安装。", pendingIntent);
                    notificationManager.notify(0, notification);
                    // FLAG_ACTIVITY_NEW_TASK, set above, is what lets a Service context start this
                    // activity.
                    startActivity(intent);
                    // falls through: stop the service after starting the installer
                default:
                    UpdateService.this.stopSelf();
                    break;
                case 1:
                    // The failure notice keeps the HomeActivity pending intent.
                    notification.setLatestEventInfo(UpdateService.this, "在看", "下载失败,请稍后重试。",
                            pendingIntent);
                    notificationManager.notify(0, notification);
                    UpdateService.this.stopSelf();
                    break;
            }
        }
    };
}
