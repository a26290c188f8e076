/*
 * Adapts the web chrome client's loadRelatedNews to an RxJava Action1 so it can serve as a
 * subscription's onNext action; the client is fixed when create is called.
 */
package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Forwards each emitted value unchanged to the client's loadRelatedNews.
 */
final class WebChromeProgressAction implements Action1 {
  private final NewsDetailActivity.MyWebChromeClient client;

  private WebChromeProgressAction(final NewsDetailActivity.MyWebChromeClient client) {
    this.client = client;
  }

  public static Action1 create(final NewsDetailActivity.MyWebChromeClient client) {
    return new WebChromeProgressAction(client);
  }

  @Override
  public final void call(final Object object) {
    client.loadRelatedNews(object);
  }
}
