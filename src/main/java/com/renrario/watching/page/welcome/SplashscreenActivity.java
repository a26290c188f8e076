/*
 * Splash screen that shows a full-screen layout, makes sure bundled config resources are unpacked,
 * starts config syncing and then moves on to login or home after about two seconds. After a 200 ms
 * post, the presence of a jquery.min.js file under the config directory decides whether the raw
 * zaiso archive must be unzipped. That work runs on a new thread, and its outcome, success or
 * failure, comes back on the main thread to scheduleLaunch. When nothing needs unpacking, the next
 * screen is posted directly after 2000 ms. The back key is swallowed throughout, so the user
 * cannot leave this screen early.
 */
package com.renrario.watching.page.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.app.config.ConfigSyncService;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.login.LoginActivity;
import com.renrario.watching.utils.AppVersionStore;
import com.renrario.watching.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SplashscreenActivity extends BaseActivity {
    static final String logTag = SplashscreenActivity.class.getSimpleName();

    private static final class NextScreenRunnable implements Runnable {
        /**
         * Held weakly so a pending delayed post does not keep a finished activity alive; if the
         * activity has been collected, the run does nothing.
         */
        private final WeakReference<SplashscreenActivity> activityRef;

        protected NextScreenRunnable(SplashscreenActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void run() {
            final SplashscreenActivity activity = this.activityRef.get();
            if (activity != null) {
                // A missing first_running preference reads as true, so a fresh install goes to
                // login; home is chosen only when the flag is stored as false.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("first_running", true))
                    LoginActivity.start(activity);
                else
                    HomeActivity.start(activity);
                activity.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splashscreen);
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                String path = TTYCApplication.getConfigDir(SplashscreenActivity.this) + File.separator + "js" + File.separator + "jquery.min.js";
                boolean isNeedUnzip = !new File(path).exists();
                if (isNeedUnzip) {
                    Log.d(SplashscreenActivity.logTag, "init config resource");
                    final long begin = System.currentTimeMillis();
                    Observable.create(new Observable.OnSubscribe<Object>() {
                        @Override
                        public void call(Subscriber<? super Object> subscriber) {
                            String configDir = TTYCApplication.getConfigDir(SplashscreenActivity.this);
                            FileUtils.unzipTo(SplashscreenActivity.this.getResources().openRawResource(R.raw.zaiso), configDir);
                            // The archive version is recorded only after the unzip call returns.
                            AppVersionStore.saveZaisoVersion(SplashscreenActivity.this, "1.0.0");
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    })
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                    scheduleLaunch(begin);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A failure also schedules the launch, so the splash still
                                    // moves on without the unpacked files.
                                    scheduleLaunch(begin);
                                }
                            });
                } else {
                    startConfigSync();
                    new Handler().postDelayed(new NextScreenRunnable(SplashscreenActivity.this), 2000L);
                }
            }
        }, 200L);
    }

    private void scheduleLaunch(long begin) {
        startConfigSync();
        // The wait fills up the two seconds already partly spent unpacking: 500 ms of work gives
        // 1500 ms more, while 2500 ms of work gives the 10 ms floor.
        long delay = 10L;
        long offset = System.currentTimeMillis() - begin;
        if (offset > 2000L)
            delay = 10L;
        else
            delay = 2000L - offset;
        new Handler().postDelayed(new NextScreenRunnable(this), delay);
    }

    final void startConfigSync() {
        startService(new Intent(this, ConfigSyncService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key here, so it never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

}
