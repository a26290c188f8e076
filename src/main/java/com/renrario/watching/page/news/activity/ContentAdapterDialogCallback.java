package com.renrario.watching.page.news.activity;

import android.app.AlertDialog;

import com.renrario.watching.account.AccountManager;
import com.renrario.watching.view.dialog.OnDialogActionListener;

/**
 * Ignores the dialog passed in and starts the login from the stored owner, as the comment title's
 * login prompt does.
 */
final class ContentAdapterDialogCallback implements OnDialogActionListener {
  private final NewsDetailActivity owner;

  private ContentAdapterDialogCallback(
      final NewsDetailActivity owner) {
    this.owner = owner;
  }

  public static OnDialogActionListener create(final NewsDetailActivity owner) {
    return new ContentAdapterDialogCallback(owner);
  }

  @Override
  public final void onAction(final AlertDialog alertDialog) {
    AccountManager.getInstance().doLogin(owner);
  }
}
