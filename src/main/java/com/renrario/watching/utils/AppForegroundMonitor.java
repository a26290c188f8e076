/*
 * A singleton that reports changes between foreground and background as local broadcasts. Both
 * entry points re-check the real state through ActivityManager and do not trust the caller.
 * wasInForeground holds the last state reported, so a broadcast goes out only when the checked
 * state differs from it, and repeated calls in the same state send nothing.
 */
package com.renrario.watching.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renrario.watching.TTYCApplication;

import java.util.List;

public final class AppForegroundMonitor {

    private static AppForegroundMonitor instance = new AppForegroundMonitor();

    private boolean inForeground = false;
    /**
     * Starts false, so no background broadcast is sent until a foreground one has been sent.
     */
    private boolean wasInForeground = false;

    private AppForegroundMonitor() {
    }

    public static AppForegroundMonitor getInstance() {
        return instance;
    }

    /**
     * Does not assume the app has left the foreground; dispatchBackground checks first.
     */
    public final void onAppBackground() {
        dispatchBackground();
    }

    public final void onAppForeground() {
        boolean newFlag = isAppInForeground();
        // If the check says the app is not in the foreground, this falls back to the background
        // path, which may send the background broadcast.
        if (newFlag) {
            inForeground = newFlag;
            if (inForeground != wasInForeground) {
                wasInForeground = inForeground;
                Intent intent = new Intent(
                        "APP_ENTER_FOREGROUND_BROADCAST");
                LocalBroadcastManager
                        .getInstance(TTYCApplication.appContext)
                        .sendBroadcast(intent);
            }
        } else {
            dispatchBackground();
        }
    }

    private void dispatchBackground() {
        inForeground = isAppInForeground();
        if (!inForeground) {
            if (inForeground != wasInForeground) {
                // Recording false here lets the next foreground check send its broadcast again.
                wasInForeground = false;
                Intent intent = new Intent(
                        "APP_ENTER_BACKGROUND_BROADCAST");
                LocalBroadcastManager
                        .getInstance(TTYCApplication.appContext)
                        .sendBroadcast(intent);
            }
        }
    }

    /**
     * The app counts as foreground only when a process named after the package has
     * IMPORTANCE_FOREGROUND and the top activity of the first running task belongs to the same
     * package.
     */
    private static boolean isAppInForeground() {
        boolean isForeground = false;
        ActivityManager am = (ActivityManager) TTYCApplication
                .appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            // The argument 1 asks for at most one task, the one most recently in use.
            List<RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            String packageName = TTYCApplication.appContext.getPackageName();
            procInfos.get(0);
            for (RunningAppProcessInfo info : procInfos) {
                if (info.processName.equals(packageName)
                        && info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (runningTasks.size() > 0) {
                        ComponentName topActivity = runningTasks.get(0).topActivity;
                        if (packageName.equals(topActivity.getPackageName())) {
                            isForeground = true;
                            break;
                        }
                    }
                }
            }
        }
        return isForeground;
    }
}
