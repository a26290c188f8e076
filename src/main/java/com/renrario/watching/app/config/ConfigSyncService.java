/*
 * Runs as a started service that, on each start command, fetches the news channel list and asks
 * the server whether a newer zaiso resource package exists, pairing both replies with
 * Observable.zip. ResourceSyncCombiner hands the pair to syncConfig. syncConfig caches a non-empty
 * channel list. When the server version is newer and a URL is given, it downloads zaiso.zip into
 * the config directory, unzips it there and stores the new version. StopSelfOnNext and
 * StopSelfOnError then stop the service, once the pair is handled or as soon as either request
 * fails.
 */
package com.renrario.watching.app.config;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renrario.watching.TTYCApplication;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.NewsApiService;
import com.renrario.watching.api.SysApiService;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.common.cache.ConfigCache;
import com.renrario.watching.http.JsonRequestBody;
import com.renrario.watching.page.home.model.Channel;
import com.renrario.watching.page.home.model.ChannelWrapper;
import com.renrario.watching.utils.AppVersionStore;
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.FileUtils;
import com.renrario.watching.utils.JsonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 配置同步
 * 1、同步新闻频道配置
 * 2、同步zaiso资源
 */

public class ConfigSyncService extends Service {

    private static final String TAG = ConfigSyncService.class.getSimpleName();
    /**
     * Data part of the latest zaiso reply, set by syncConfig and read there for the URL and the
     * version to store; null when the reply carries no data.
     */
    private SysApiService.ZaisoResult zaisoResult;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 同步新闻频道和zaiso资源
        Observable<BaseResponse<List<Channel>>> fetchChannelObs
                = AppComponents.getInstance().getApiClient()
                .create(NewsApiService.class).getChannels();
        // Built once and shared: it becomes the JSON body of the update check and is also handed
        // to the combiner, so syncConfig compares against the same version that was sent. A
        // missing preference sends 1.0.0.
        final ResourceRequest currentRequest = new ResourceRequest(PreferenceManager.getDefaultSharedPreferences(ConfigSyncService.this).getString("zaiso_resource_version", "1.0.0"));
        Observable<BaseResponse<SysApiService.ZaisoResult>> syncZaisoObs
                = AppComponents.getInstance().getApiClient()
                .create(SysApiService.class)
                .checkZaisoUpdate(new JsonRequestBody(JsonUtils.gson.toJson(currentRequest)));

        // zip emits only after both requests have each produced a reply, and an error from either
        // goes straight to StopSelfOnError without calling syncConfig. The combiner sits upstream
        // of observeOn, so observeOn does not move the download and unzip to the main thread; only
        // the stop callbacks run there.
        Observable
                .zip(
                        fetchChannelObs,
                        syncZaisoObs,
                        ResourceSyncCombiner.create(this, currentRequest)
                )
                .subscribeOn(Schedulers.newThread()) 	// 在新线程中同步
                .observeOn(AndroidSchedulers.mainThread())		// 回到主线程
                .subscribe(
                        StopSelfOnNext.create(this),
                        StopSelfOnError.create(this)
                );

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 资源同步逻辑
     */
    final Boolean syncConfig(ResourceRequest currentRequest, BaseResponse<List<Channel>> newsResult, BaseResponse<SysApiService.ZaisoResult> zaisoResult) {
        // 同步新闻频道数据
        if (CollectionUtils.isNotEmpty(newsResult.data)) {
            // A null or empty channel list leaves the cache untouched; otherwise the list is
            // wrapped and handed to ConfigCache.
            ChannelWrapper channelWrapper = new ChannelWrapper();
            channelWrapper.channels = newsResult.data;
            ConfigCache.save(channelWrapper);
        }
        // 资源信息
        this.zaisoResult = zaisoResult.data;

        // 版本号中每段数字补足9位再按文本比较，使10排在9之后
        if (this.zaisoResult != null
                && this.zaisoResult.version.replaceAll("\\d+", "00000000$0").replaceAll("0*(\\d{9})", "$1")
                .compareToIgnoreCase(currentRequest.version.replaceAll("\\d+", "00000000$0").replaceAll("0*(\\d{9})", "$1")) > 0
                && !TextUtils.isEmpty(this.zaisoResult.url)) {
            // Reached only when the padded server version sorts higher. For example, 1.10.0 and
            // 1.9.0 become 000000001.000000010.000000000 and 000000001.000000009.000000000, so
            // 1.10.0 wins, while equal versions compare to 0 and skip the download.
            String url = this.zaisoResult.url;
            // The zip is written into the same config directory it is later unzipped into.
            // FileOutputStream truncates any earlier zaiso.zip.
            String saveDir = TTYCApplication.getConfigDir(getApplicationContext());
            final InputStream inputStream;
            OutputStream outputStream = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            HttpURLConnection conn = null;
            try {

                conn = (HttpURLConnection) new URL(url).openConnection();
                // 10 s to connect and 20 s between reads; a timeout throws an IOException, which
                // ends the sync with true and leaves the stored version unchanged.
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(20 * 1000);
                inputStream = conn.getInputStream();

                //创建一个文件
                File file = new File(saveDir, "zaiso.zip");
                if (!file.exists()) {
                    file.createNewFile();
                }
                outputStream = new FileOutputStream(file);
                bis = new BufferedInputStream(inputStream, 8192);
                bos = new BufferedOutputStream(outputStream, 8192);
                byte[] tmp = new byte[8192];
                int len;
                // Copies in 8192-byte chunks until read returns -1 at end of stream, writing only
                // len bytes, since the last chunk is usually shorter than the buffer.
                while ((len = bis.read(tmp, 0, tmp.length)) != -1) {
                    bos.write(tmp, 0, len);
                }
                bos.flush();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A malformed URL also returns true, so the service still stops and the stored
                // version stays as it was.
                return true;
            } catch (IOException e) {
                // 下载失败或中断：不解压也不更新版本号，下次同步时重试
                e.printStackTrace();
                return true;
            } finally {
                // 关闭流和连接
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // 解压
            String zipPath = TTYCApplication.getConfigDir(this) + File.separator + "zaiso.zip";
            String targetDir = TTYCApplication.getConfigDir(getApplicationContext());
            try {
                // If unzipTo returns false or anything throws, the version is not saved. The next
                // check then sends the old version again.
                if (FileUtils.unzipTo(new FileInputStream(new File(zipPath)), targetDir)) {
                    FileUtils.deleteRecursively(zipPath);
                    // 解压成功后才更新版本号
                    AppVersionStore.saveZaisoVersion(ConfigSyncService.this, this.zaisoResult.version);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Always true here; StopSelfOnNext only uses the emission as the signal to stop and
        // ignores the value.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Request body for the zaiso update check; Gson turns its version field into the JSON sent to
     * the server.
     */
    class ResourceRequest implements Serializable {
        public String version;

        public ResourceRequest() {
            super();
            version = "1.0.0";
        }

        public ResourceRequest(String version) {
            super();
            this.version = version;
        }
    }
}
