/*
 * Confirm listener for a dialog that starts the login flow through the AccountManager singleton,
 * giving doLogin the PicDetailActivity captured when the listener was created.
 */
package com.renrario.watching.page.pic.activity;

import android.app.AlertDialog;

import com.renrario.watching.account.AccountManager;
import com.renrario.watching.view.dialog.OnDialogActionListener;

final class DialogConfirmAction implements OnDialogActionListener {
  private final PicDetailActivity activity;

  private DialogConfirmAction(PicDetailActivity activity) {
    this.activity = activity;
  }

  /**
   * The dialog argument is not used; only the activity is passed to doLogin.
   */
  @Override public final void onAction(AlertDialog dialog) {
    AccountManager.getInstance().doLogin(activity);
  }

  /**
   * The constructor is private, so this factory is the only way to get an instance.
   */
  public static OnDialogActionListener create(PicDetailActivity activity) {
    return new DialogConfirmAction(activity);
  }
}
