package com.renrario.watching.page.news.activity;

import android.app.AlertDialog;

import com.renrario.watching.view.dialog.OnDialogActionListener;

/**
 * Ignores the dialog passed in and forwards the action to
 * NewsDetailActivity$ContentListAdapter$2.access$3200 on the stored owner.
 */
final class ContentAdapterDialogCallback implements OnDialogActionListener {
  private final NewsDetailActivity$ContentListAdapter$2 owner;

  private ContentAdapterDialogCallback(
      final NewsDetailActivity$ContentListAdapter$2 owner) {
    this.owner = owner;
  }

  public static OnDialogActionListener create(final NewsDetailActivity$ContentListAdapter$2 owner) {
    return new ContentAdapterDialogCallback(owner);
  }

  @Override
  public final void onAction(final AlertDialog alertDialog) {
    NewsDetailActivity$ContentListAdapter$2.access$3200(owner);
  }
}
