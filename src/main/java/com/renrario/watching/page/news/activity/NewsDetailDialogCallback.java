package com.renrario.watching.page.news.activity;

import android.app.AlertDialog;

import com.renrario.watching.view.dialog.OnDialogActionListener;

/**
 * Ignores the dialog passed in and forwards the action to NewsDetailActivity$3.access$3200 on the
 * stored owner.
 */
final class NewsDetailDialogCallback implements OnDialogActionListener {
  private final NewsDetailActivity$3 activity;

  private NewsDetailDialogCallback(final NewsDetailActivity$3 activity) {
    this.activity = activity;
  }

  public static OnDialogActionListener create(final NewsDetailActivity$3 activity) {
    return new NewsDetailDialogCallback(activity);
  }

  @Override
  public final void onAction(final AlertDialog alertDialog) {
    NewsDetailActivity$3.access$3200(activity);
  }
}
