/*
 * Click listener that dismisses its AlertDialog and then passes it to the callback when one was
 * given; create is the only way to build one and accepts a null callback.
 */
package com.renrario.watching.view.dialog;

import android.app.AlertDialog;
import android.view.View;

/* package */final class FlaggedDismissNotifyClickListener implements View.OnClickListener {

	private final AlertDialog dialog;
	private final OnDialogActionListener callback;
	private final boolean dismissOnClick;

	private FlaggedDismissNotifyClickListener(AlertDialog dialog,
			OnDialogActionListener callback) {

		this.dialog = dialog;
		this.callback = callback;
		// Always true here, so every click dismisses the dialog before the callback runs.
		dismissOnClick = true;
	}

	@Override
	public void onClick(View v) {

		if (dismissOnClick) {
			dialog.dismiss();
		}
		if (callback != null) {
			callback.onAction(dialog);
		}
	}

	public static View.OnClickListener create(AlertDialog dialog,
			OnDialogActionListener listener) {
		return new FlaggedDismissNotifyClickListener(dialog, listener);
	}
}
