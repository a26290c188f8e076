/*
 * Wraps one WaitDialog per activity. show sets the cancel behaviour before displaying the dialog
 * and then replaces the title text, and dismiss leaves the showing check to
 * WaitDialog.dismissIfShowing.
 */
package com.renrario.watching.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.view.dialog.WaitDialog;

/**
 * Progress dialog of an activity, shown in a WaitDialog.
 */
public final class LoadingDialog {

    private final WaitDialog dialog;

    public LoadingDialog(Activity activity) {
        dialog = new WaitDialog(activity);
    }

    /**
     * A null content keeps the layout's own text.
     */
    public void show(String content, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        // With a null content, whatever text the title view already holds stays, including text
        // from an earlier show call.
        if (content != null) {
            ((TextView) dialog.findViewById(R.id.wait_dialog_title)).setText(content);
        }
    }

    public void dismiss() {
        dialog.dismissIfShowing();
    }
}
