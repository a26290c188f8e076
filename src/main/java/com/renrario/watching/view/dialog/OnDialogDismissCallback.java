/*
 * Callback told when an AlertDialog has been dismissed, receiving that dialog.
 */
package com.renrario.watching.view.dialog;

import android.app.AlertDialog;

public interface OnDialogDismissCallback {
	void onDismiss(AlertDialog dialog);
}
