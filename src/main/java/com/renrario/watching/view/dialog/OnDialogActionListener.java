/*
 * Callback told of an action on a dialog, receiving that AlertDialog.
 */
package com.renrario.watching.view.dialog;

import android.app.AlertDialog;

public interface OnDialogActionListener {
	void onAction(AlertDialog dialog);
}
