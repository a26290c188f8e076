/*
 * Stateless shared dismiss callback that ends the process with System.exit(0). UpgradePresenter
 * attaches it to the forced-update dialog, so dismissing that dialog exits the app.
 */
package com.renrario.watching.app.upgrade;

import android.app.AlertDialog;

import com.renrario.watching.view.dialog.OnDialogDismissCallback;

final class ExitAppOnConfirm implements OnDialogDismissCallback {
	private static final ExitAppOnConfirm INSTANCE = new ExitAppOnConfirm();
	private ExitAppOnConfirm() {
	}
	public static OnDialogDismissCallback getInstance() {
		return INSTANCE;
	}

	@Override
	public final void onDismiss(AlertDialog dialog) {
		System.exit(0);
	}
}
