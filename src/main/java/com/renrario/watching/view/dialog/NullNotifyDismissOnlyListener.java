/*
 * Dismiss listener whose only constructor stores the AlertDialog and sets the callback to null;
 * onDismiss forwards only to a non-null callback, so nothing is reported.
 */
package com.renrario.watching.view.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/* package */final class NullNotifyDismissOnlyListener implements DialogInterface.OnDismissListener {

	private final AlertDialog dialog;
	private final OnDialogDismissCallback callback;

	private NullNotifyDismissOnlyListener(AlertDialog dialog) {

		this.callback = null;
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface d) {
		if (callback != null) {
			callback.onDismiss(dialog);
		}
	}

	public static DialogInterface.OnDismissListener create(AlertDialog dialog) {
		return new NullNotifyDismissOnlyListener(dialog);
	}
}
