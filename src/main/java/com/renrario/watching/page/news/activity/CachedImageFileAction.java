package com.renrario.watching.page.news.activity;

import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import rx.functions.Action1;

/**
 * The emitted value is ignored. The url is looked up in the ImageLoader disk cache, and only an
 * existing file's URI is set as the src of the article image with its index.
 */
final class CachedImageFileAction implements Action1 {
  private final NewsDetailActivity owner;
  private final String url;
  private final int index;

  @Override
  public final void call(final Object object) {
    File file = ImageLoader.getInstance().getDiskCache().get(url);
    if (file != null && file.exists()) {
      // Uri.fromFile yields a "file:" URI string for the cached file.
      owner.webView.evaluateJavascript("document.getElementById('IMG_ID_" + index + "').src=\"" + Uri.fromFile(file).toString() + "\"", null);
    }
  }

  private CachedImageFileAction(final NewsDetailActivity owner, final String url,
      final int index) {
    this.owner = owner;
    this.url = url;
    this.index = index;
  }

  public static Action1 create(final NewsDetailActivity owner, final String url,
      final int index) {
    return new CachedImageFileAction(owner, url, index);
  }
}
