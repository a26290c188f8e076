/*
 * Click listener that, on each click, dismisses its AlertDialog and then hands it to the given
 * callback, skipping the callback when it is null; create is the only way to build one.
 */
package com.renrario.watching.view.dialog;

import android.app.AlertDialog;
import android.view.View;

/* package */final class FlaggedNotifyClickListener implements View.OnClickListener {

	private final AlertDialog dialog;
	private final OnDialogActionListener callback;
	private final boolean dismissOnClick;

	private FlaggedNotifyClickListener(AlertDialog dialog,
			OnDialogActionListener callback) {

		this.dialog = dialog;
		this.callback = callback;
		dismissOnClick = true;
	}

	@Override
	public void onClick(View v) {

		// Set to true in the only constructor, so this check always passes.
		if (dismissOnClick) {
			dialog.dismiss();
		}
		if (callback != null) {
			callback.onAction(dialog);
		}
	}

	public static View.OnClickListener create(AlertDialog dialog,
			OnDialogActionListener listener) {
		return new FlaggedNotifyClickListener(dialog, listener);
	}
}
