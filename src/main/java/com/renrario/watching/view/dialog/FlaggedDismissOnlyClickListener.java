/*
 * Click listener that dismisses its AlertDialog on each click; create takes no callback and the
 * constructor sets it to null, so onAction is not called.
 */
package com.renrario.watching.view.dialog;

import android.app.AlertDialog;
import android.view.View;

/* package */final class FlaggedDismissOnlyClickListener implements View.OnClickListener {

	private final AlertDialog dialog;
	private final OnDialogActionListener callback;
	private final boolean dismissOnClick;

	private FlaggedDismissOnlyClickListener(AlertDialog dialog) {

		this.dialog = dialog;
		this.callback = null;
		// Always true, so onClick takes the dismiss branch on each click.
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

	public static View.OnClickListener create(AlertDialog dialog) {
		return new FlaggedDismissOnlyClickListener(dialog);
	}
}
