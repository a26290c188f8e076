/*
 * Click listener for an AlertDialog that dismisses it on every click; create is the only way to
 * build one, and it leaves the action callback null, so onAction is not called.
 */
package com.renrario.watching.view.dialog;

import android.app.AlertDialog;
import android.view.View;

/* package */final class CancelableDismissClickListener implements View.OnClickListener {

	private final AlertDialog dialog;
	private final OnDialogActionListener callback;
	private final boolean dismissOnClick;

	private CancelableDismissClickListener(AlertDialog dialog) {

		this.dialog = dialog;
		this.callback = null;
		this.dismissOnClick = true;
	}

	@Override
	public void onClick(View v) 
	{
		if (dismissOnClick) {
			dialog.dismiss();
		}
		if (callback != null) {
			callback.onAction(dialog);
		}
	}

	public static View.OnClickListener create(AlertDialog dialog) {
		return new CancelableDismissClickListener(dialog);
	}
}
