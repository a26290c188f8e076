/*
 * Turns update-check callbacks into UI on a BaseActivity held through a SoftReference. quiet
 * suppresses the up-to-date toasts and the error display, and showProgress toggles the loading
 * indicator. onUpdateResult compares the release version with the installed one and then either
 * toasts, shows a forced-update dialog whose dismissal exits the app, or shows an optional-update
 * dialog. Accepting either dialog creates the update directory and starts UpdateService with the
 * release URL.
 */
package com.renrario.watching.app.upgrade;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.api.SysApiService;
import com.renrario.watching.app.AppConstants;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.utils.ToastUtils;
import com.renrario.watching.utils.UpdateService;
import com.renrario.watching.view.dialog.ConfirmDialog;
import com.renrario.watching.view.dialog.OnDialogActionListener;

import java.io.File;
import java.lang.ref.SoftReference;

public final class UpgradePresenter implements UpgradeListener {

    /**
     * Soft, so the presenter does not keep the activity alive; each listener callback checks
     * isActivityAlive before touching it.
     */
    private SoftReference<BaseActivity> activityRef;
    private boolean quiet;
    private boolean showProgress;

    public UpgradePresenter(BaseActivity activity, boolean quiet, boolean showProgress) {
        activityRef = new SoftReference<BaseActivity>(activity);
        this.quiet = quiet;
        this.showProgress = showProgress;
    }

    @SuppressWarnings("SameParameterValue")
    private void showToast(String message) {
        if (!quiet && isActivityAlive()) {
            ToastUtils.show(activityRef.get(), message, -1);
        }
    }

    @Override
    public final void showProgress() {
        if (showProgress && isActivityAlive()) {
            activityRef.get().showLoading("", true);
        }
    }

    @Override
    public final void hideProgress() {
        if (showProgress && isActivityAlive()) {
            activityRef.get().hideLoading();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onUpdateResult(final SysApiService.UpdateResult result) {

        if (!isActivityAlive()) {
            return;
        }
        // 版本号中每段数字补足9位再按文本比较，使10排在9之后
        if ((result != null && result.release != null && result.release.version.replaceAll("\\d+", "00000000$0").replaceAll("0*(\\d{9})", "$1")
                .compareToIgnoreCase(AppConstants.versionName.replaceAll("\\d+", "00000000$0").replaceAll("0*(\\d{9})", "$1")) <= 0)) {
            // Reached when the release is not newer. With installed 2.3.0 and release 2.3.0, the
            // padded strings are equal and compare to 0.
            showToast("已是最新版本无需更新");
        } else if (result.update == SysApiService.UpdateResult.UPDATE_FORCE) {
            // Reached when the release is newer, or release is null, and the server flags the
            // update as forced. ExitAppOnConfirm as the dismiss callback ends the process.
            ConfirmDialog.show(activityRef.get(),
                    "新版本发布", "不将就，追求极致！！", "立即更新", new OnDialogActionListener() {
                        @Override
                        public void onAction(AlertDialog dialog) {
                            createUpdateDir("/update");
                            Intent intentService = new Intent(activityRef.get(), UpdateService.class);
                            intentService.putExtra("url", result.release.url);
                            activityRef.get().startService(intentService);
                        }
                    }, ExitAppOnConfirm.getInstance());
        } else if (result.update == SysApiService.UpdateResult.UPDATE_SELECTABLE) {
            // Optional update: the custom layout shows the new version in the title and the
            // release notes in the body.
            View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.dialog_upgrade, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView content = (TextView) view.findViewById(R.id.message);
            title.setText(String.format("检查到新版本%s", result.release.version));
            String contentStr = result.release.content;
            // 将||换成换行
            contentStr = contentStr.replace("||", "\n");
            content.setText(contentStr);
            ConfirmDialog.show(
                    activityRef.get(), view, "立即更新", "稍后提醒", new OnDialogActionListener() {
                        @Override
                        public void onAction(AlertDialog dialog) {
                            createUpdateDir("/update");
                            Intent intentService = new Intent(activityRef.get(), UpdateService.class);
                            intentService.putExtra("url", result.release.url);
                            activityRef.get().startService(intentService);
                        }
                    });
        } else {
            // A newer release with any other update flag is treated as up to date.
            showToast("当前已经是最新版本，无需更新");
        }
    }

    /**
     * The directory path is built by appending path to the app directory as text, so path has to
     * start with a separator, as /update does. An existing directory is left as it is.
     */
    public final void createUpdateDir(String path) {
        //没有文件夹则创建一个新的文件夹
        File file = new File(TTYCApplication.getAppDir(activityRef.get()) + path);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
    }

    @Override
    public final void onError(Throwable e) {
        // Errors reach the activity only when not quiet, so silent checks fail without any UI.
        if (!quiet && isActivityAlive()) {
            activityRef.get().showError(e);
        }
    }

    private boolean isActivityAlive() {
        // Alive means the soft reference has not been cleared and the activity is not finishing.
        return activityRef.get() != null && !activityRef.get().isFinishing();
    }
}
