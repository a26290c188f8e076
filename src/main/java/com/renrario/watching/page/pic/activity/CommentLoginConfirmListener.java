/*
 * Dialog action listener for the comment screen that starts the account login flow when the user
 * confirms. It ignores the dialog passed in and uses only the captured activity; instances come
 * from create.
 */
package com.renrario.watching.page.pic.activity;

import android.app.AlertDialog;

import com.renrario.watching.account.AccountManager;
import com.renrario.watching.view.dialog.OnDialogActionListener;

final class CommentLoginConfirmListener implements OnDialogActionListener {
  private final PicCommentActivity activity;

  private CommentLoginConfirmListener(PicCommentActivity activity) {
    this.activity = activity;
  }

  public static OnDialogActionListener create(PicCommentActivity activity) {
    return new CommentLoginConfirmListener(activity);
  }

  @Override
  public final void onAction(AlertDialog alertDialog) {
    AccountManager.getInstance().doLogin(activity);
  }
}
