package com.renrario.watching.page.news.activity;

import android.app.AlertDialog;

import com.renrario.watching.account.AccountManager;
import com.renrario.watching.view.dialog.OnDialogActionListener;

/**
 * Ignores the dialog passed in and starts the login from the stored activity, as the comment bar's
 * login prompt does.
 */
final class NewsDetailDialogCallback implements OnDialogActionListener {
  private final NewsDetailActivity activity;

  private NewsDetailDialogCallback(final NewsDetailActivity activity) {
    this.activity = activity;
  }

  public static OnDialogActionListener create(final NewsDetailActivity activity) {
    return new NewsDetailDialogCallback(activity);
  }

  @Override
  public final void onAction(final AlertDialog alertDialog) {
    AccountManager.getInstance().doLogin(activity);
  }
}
