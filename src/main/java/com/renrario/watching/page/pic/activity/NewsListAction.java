/*
 * Passes a related-news result to the picture detail pager adapter, ignoring null or empty lists
 * so the existing pages stay unchanged.
 */
package com.renrario.watching.page.pic.activity;

import java.util.List;

import rx.functions.Action1;

final class NewsListAction implements Action1 {
  final PicDetailActivity activity;

  NewsListAction(PicDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void call(Object o) {
    List list = (List) o;
    if (list != null && list.size() > 0) {
      activity.pagerAdapter.setNewsList(list);
    }
  }
}
