/*
 * Sets up the app at process start, doing the real work only in the main process: an error
 * handler, image loading, globals, manager singletons and the analytics scenario, then the
 * version, channel, device id and OS fields in AppConstants. Three separate try blocks keep a
 * failure in one stage from stopping the later stages. Screen metrics are copied into AppConstants
 * on configuration changes. Static helpers build the app, config and cache directory paths and
 * create them on demand.
 */
package com.renrario.watching;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.renrario.watching.account.AccountManager;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.app.AppConstants;
import com.renrario.watching.app.RxErrorHandler;
import com.renrario.watching.share.ShareManager;
import com.renrario.watching.share.callback.ShareEvent;
import com.renrario.watching.share.platforms.PlatformManager;
import com.renrario.watching.sharesdk.AuthorizeManager;
import com.renrario.watching.sharesdk.UserManager;
import com.renrario.watching.sharesdk.WatchingAuthorizeManager;
import com.renrario.watching.sharesdk.WatchingPlatformManager;
import com.renrario.watching.sharesdk.WatchingShareManager;
import com.renrario.watching.usercredit.SinaShareAccountManager;
import com.renrario.watching.utils.ActivityUtils;
import com.renrario.watching.utils.AppSetup;
import com.renrario.watching.utils.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

public class TTYCApplication extends Application {

	/**
	 * Set on every process that reaches onCreate, before the main-process check.
	 */
	public static Context appContext;
    private static final String TAG = TTYCApplication.class.getSimpleName();

    /**
     * Assigned only in the main process, so getInstance returns null in any other process.
     */
    private static TTYCApplication instance = null;
    private ShareEvent shareCallback;

    public static TTYCApplication getInstance() {
        return instance;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
        // Finds this process's name by matching its pid against the running processes; if no entry
        // matches, the name stays empty and all setup below is skipped.
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String processName = "";
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        if (TextUtils.isEmpty(processName))
            return;
        // Only the process named exactly after the package (case ignored) is the main one; a
        // secondary process such as "package:remote" skips every init step.
        if (processName.equalsIgnoreCase(getPackageName())) {
            /** 主进程初始化 */
            instance = this;
            // One try covers all library and manager setup, so an exception in any step skips the
            // remaining steps in this block, but the version and device-id stages below still run.
            try {
                RxErrorHandler.install();
                // 初始化ImageLoader
                AppSetup.init(this);
                // The memory cache keeps one size per image, disk files are named by an MD5 of the
                // image URI, and LIFO order loads the most recently queued image first.
                ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                        .denyCacheImageMultipleSizesInMemory()
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .writeDebugLogs()
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .build();
                ImageLoader.getInstance().init(imageLoaderConfiguration);
                Fresco.initialize(this);
                //get global context
                AppGlobals.getInstance(this);
                shareCallback = new ShareEvent() {
                };
                AppGlobals.setShareCallback(shareCallback);

                //Managers init
                SinaShareAccountManager.getInstance();
                //个人用户设置
                UserManager.getInstance();
                AccountManager.getInstance();
                //第三方登录认证
                AuthorizeManager.getInstance();
                WatchingAuthorizeManager.getInstance();
                //第三方分享
                ShareManager.getInstance();
                WatchingShareManager.getInstance();
                PlatformManager.getInstance();
                WatchingPlatformManager.getInstance();
                MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // 初始化字段
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
                AppConstants.versionName = packageInfo.versionName;
                AppConstants.versionCode = packageInfo.versionCode;
            } catch (Exception e) {
                try {
                    AppConstants.versionName = "undefined";
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            }
            try {
                try {
                    // The channel comes from the manifest meta-data key TD_CHANNEL_ID, or "ZK" if
                    // the package is not found. A manifest with no meta-data leaves metaData null,
                    // and the resulting exception goes to the outer catch, skipping the device-id
                    // and OS steps.
                    AppConstants.channelId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                            .getString("TD_CHANNEL_ID");
                } catch (PackageManager.NameNotFoundException e) {
                    e.getMessage();
                    AppConstants.channelId = "ZK";
                }
                AppConstants.deviceId = ActivityUtils.loadDeviceId();
                // A missing id, or one of 10 characters or fewer, is replaced by a random UUID
                // with its dashes removed (36 - 4 = 32 hex characters). The new id is saved so
                // later launches reuse it.
                if (AppConstants.deviceId == null || AppConstants.deviceId.length() <= 10) {
                    AppConstants.deviceId = UUID.randomUUID().toString().replace("-", "");
                    ActivityUtils.saveDeviceId(AppConstants.deviceId);
                }
                AppConstants.osVersion = Build.VERSION.RELEASE;
                AppComponents.getInstance().init(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AppConstants.screenWidth = dm.widthPixels;
		AppConstants.screenHeight = dm.heightPixels;
		AppConstants.density = dm.density;
		AppConstants.densityDpi = dm.densityDpi;
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex here because attachBaseContext runs before onCreate, so classes in
        // secondary dex files can load during startup.
        MultiDex.install(this);
    }

    /**
     * Uses the external storage root when it is mounted, otherwise the internal cache dir, and
     * appends the app_dir string resource, e.g. "/storage/emulated/0" + "/" + app_dir. The
     * directory is ensured on every call.
     */
    public static String getAppDir(Context context) {
		final StringBuilder sb = new StringBuilder();
		final boolean externalStorageExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (externalStorageExist) {
			sb.append(Environment.getExternalStorageDirectory().getPath());
		} else {
			sb.append(context.getCacheDir().getPath());
		}
		sb.append(File.separator).append(context.getResources().getString(R.string.app_dir));
		String appDir = sb.toString();
		FileUtils.ensureDirectory(appDir);
		return appDir;
	}

	/**
	 * Builds appDir/config/zaiso and ensures each level in order, so every parent exists before
	 * its child.
	 */
	public static String getConfigDir(Context context) {
		String appDir = getAppDir(context);
		String configDir = appDir + File.separator + "config";
		FileUtils.ensureDirectory(configDir);
		String appScopeConfigDir = configDir + File.separator + "zaiso";
		FileUtils.ensureDirectory(appScopeConfigDir);
		return appScopeConfigDir;
	}

	/**
	 * Builds appDir/cache and creates it if it is absent.
	 */
	public static String getAppCacheDir(Context context) {
		String appDir = getAppDir(context);
		String cacheDir = appDir + File.separator + "cache";
		FileUtils.ensureDirectory(cacheDir);
		return cacheDir;
	}

}
