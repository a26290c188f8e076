/*
 * Wraps a NewsDetailActivity so the pull-to-refresh list can fetch more comments once it is
 * scrolled to its end; the constructor is private, so create is the only way to get one.
 */
package com.renrario.watching.page.news.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Forwards the list's last-item-visible event to loadMoreComments of the given activity.
 */
final class NewsDetailLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
  private final NewsDetailActivity activity;

  private NewsDetailLastItemListener(final NewsDetailActivity activity) {
    this.activity = activity;
  }

  public static PullToRefreshBase.OnLastItemVisibleListener create(final NewsDetailActivity activity) {
    return new NewsDetailLastItemListener(activity);
  }

  @Override
  public final void onLastItemVisible() {
    activity.loadMoreComments();
  }
}
