/*
 * Bridges RelatedNewsView's click callback to the detail page's ContentListAdapter, holding the
 * adapter given to create and passing each clicked string through unchanged.
 */
package com.renrario.watching.page.news.activity;

import com.renrario.watching.page.news.view.RelatedNewsView;

/**
 * Passes the clicked related-news id to the adapter's onRelatedNewsClick.
 */
final class RelatedNewsClickAdapter implements RelatedNewsView.OnNewsClickListener {
  private final NewsDetailActivity.ContentListAdapter adapter;

  private RelatedNewsClickAdapter(final NewsDetailActivity.ContentListAdapter adapter) {
    this.adapter = adapter;
  }

  public static RelatedNewsView.OnNewsClickListener create(final NewsDetailActivity.ContentListAdapter adapter) {
    return new RelatedNewsClickAdapter(adapter);
  }

  @Override
  public final void onNews(final String title) {
    adapter.onRelatedNewsClick(title);
  }
}
