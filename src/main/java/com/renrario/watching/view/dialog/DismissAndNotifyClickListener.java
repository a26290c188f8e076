/*
 * Click listener that always dismisses its AlertDialog and then, if a callback was given, passes
 * that dialog to onAction; create is the only way to build one.
 */
package com.renrario.watching.view.dialog;

import android.app.AlertDialog;
import android.view.View;

/* package */final class DismissAndNotifyClickListener implements View.OnClickListener {

	private final AlertDialog dialog;
	private final OnDialogActionListener callback;

	private DismissAndNotifyClickListener(AlertDialog dialog,
			OnDialogActionListener callback) {

		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {

		// Dismiss is called first, so the callback runs after the dialog has been told to close.
		dialog.dismiss();
		if (callback != null) {
			callback.onAction(dialog);
		}
	}

	public static View.OnClickListener create(AlertDialog dialog,
			OnDialogActionListener listener) {
		return new DismissAndNotifyClickListener(dialog, listener);
	}
}
