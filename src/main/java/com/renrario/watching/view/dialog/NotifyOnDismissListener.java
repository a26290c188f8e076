/*
 * Dismiss listener that forwards a dismissal to an OnDialogDismissCallback, passing the
 * AlertDialog stored at creation rather than the DialogInterface it receives; a null callback is
 * skipped.
 */
package com.renrario.watching.view.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/* package */final class NotifyOnDismissListener implements DialogInterface.OnDismissListener {

	private final AlertDialog dialog;
	private final OnDialogDismissCallback callback;

	private NotifyOnDismissListener(OnDialogDismissCallback callback,
			AlertDialog dialog) {

		this.callback = callback;
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface d) {

		if (callback != null) {
			callback.onDismiss(dialog);
		}
	}

	/**
	 * Takes the callback first and the dialog second.
	 */
	public static DialogInterface.OnDismissListener create(
			OnDialogDismissCallback callback, AlertDialog dialog) {
		return new NotifyOnDismissListener(callback, dialog);
	}
}
