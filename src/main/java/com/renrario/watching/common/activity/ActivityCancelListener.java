/*
 * Dialog cancel listener that finishes the given activity when the dialog is cancelled. Instances
 * come only from create, because the constructor is private.
 */
package com.renrario.watching.common.activity;

import android.content.DialogInterface;

final class ActivityCancelListener implements DialogInterface.OnCancelListener {

    private final BaseActivity activity;

    private ActivityCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(BaseActivity activity) {
        return new ActivityCancelListener(activity);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Finishes the activity itself, not only the dialog, so cancelling leaves this screen.
        activity.finish();
    }
}
