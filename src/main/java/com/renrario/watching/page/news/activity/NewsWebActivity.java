/*
 * Shows a news item's adOpenURL in a full-screen WebView and offers sharing from the toolbar's
 * more icon. start packs the News into the intent; onCreate sets up the WebView, builds the share
 * popup with a listener that reads the news field only when a button is pressed, and then reads
 * the intent and loads the page. The first share builds a ShareSelectModel, fetching a small image
 * through Fresco or falling back to the app icon, and later shares reuse that model. Sina Weibo
 * shares show a loading mask, which shareListener clears on success, failure or cancel.
 */
package com.renrario.watching.page.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.renrario.watching.R;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.activity.ToolbarStyle;
import com.renrario.watching.model.News;
import com.renrario.watching.share.ShareMethod;
import com.renrario.watching.share.entity.ShareSelectModel;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.sharesdk.ShareActionListener;
import com.renrario.watching.sharesdk.ShareResultListener;
import com.renrario.watching.sharesdk.ShareSelectPopup;
import com.renrario.watching.sharesdk.ShareTask;
import com.renrario.watching.sharesdk.WatchingShareManager;
import com.renrario.watching.utils.ImageUtils;
import com.renrario.watching.view.widget.ScrolledWebView;

import java.lang.ref.SoftReference;

public class NewsWebActivity extends BaseActivity {
    private ScrolledWebView webView;

    /**
     * Set from the intent at the end of onCreate; the share callbacks read it only when a button
     * is pressed, so they see it even though the popup is built first.
     */
    News news;
    ShareSelectPopup shareDialog;
    /**
     * Null until the first share; after that it keeps the content, link and image, and later
     * shares change only its method and title.
     */
    ShareSelectModel shareModel;

    /**
     * The News travels as a Serializable extra under "news", which onCreate reads back.
     */
    public static void start(Context context, News news) {
        Intent intent = new Intent(context, NewsWebActivity.class);
        intent.putExtra("news", news);
        context.startActivity(intent);
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            // An already showing popup is left alone; otherwise it is anchored at the bottom of
            // the decor view with no offset.
            if (!shareDialog.isShowing()) {
                shareDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);
        setToolbar(ToolbarStyle.RETURN_TITLE_ICON,null, R.drawable.icon_more, moreClickListener);
        setContentView(R.layout.activity_news_web_detail);
        webView = (ScrolledWebView) findViewById(R.id.webview);

        WebSettings webSetting = webView.getSettings();
        // MyWebViewClient stops taps on links inside the page from loading anything and adjusts
        // the view after each page finishes.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        // The page may run scripts and use DOM storage, web databases and the app cache;
        // LOAD_DEFAULT lets the HTTP cache headers decide when cached responses are used.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its own viewport width and zooms
        // out to fit the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, hence the check for SDK_INT > 20. It keeps a
        // secure page from loading plain http resources.
        if (Build.VERSION.SDK_INT > 20) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        shareDialog = WatchingShareManager.getInstance().getMediaPageWithoutCollectOneKeyShare(this, null, new ShareActionListener() {
            @Override
            public final void onShareBtnClicked(ShareSelectModel model, final ShareTask shareTask) {
                final ShareMethod method = model.getMethod();
                // The SoftReference lets the image callbacks check that the activity still exists
                // and is not finishing before they touch the UI.
                SoftReference<Activity> activitySoftReference = new SoftReference<Activity>(NewsWebActivity.this);

                final News shareInfo = news;
                // With no news there is nothing to share, so the press is ignored.
                if (null == shareInfo) {
                    return;
                }

                // A model from an earlier share is reused: only the method and title change, and
                // the content, link and image stay as first set.
                if (null != shareModel) {
                    shareModel.setMethod(method);
                    if (model.getMethod() == ShareMethod.SinaWeibo) {
                        //新浪微博需要特殊处理
                        showLoading("", true);
                    }

                    String title = (TextUtils.isEmpty("") ? "" : "" + " // ") + shareInfo.title;
                    shareModel.setTitle(title);
                    // The popup and the task get the merged model before run starts the share; the
                    // same three steps close each path that reaches a share.
                    shareDialog.updateModelAttributes(shareModel);
                    shareTask.mergeModel(shareModel);
                    shareTask.run();
                } else {
                    if (model.getMethod() == ShareMethod.SinaWeibo) {
                        //新浪微博需要特殊处理
                        showLoading("", true);
                    }
                    // First share: the model is built in full from the news before any image work
                    // starts.
                    shareModel = new ShareSelectModel();
                    shareModel.setMethod(method);

                    String title = (TextUtils.isEmpty("") ? "" : "" + " // ") + shareInfo.title;
                    shareModel.setTitle(title);
                    shareModel.setContent(shareInfo.summary);

                    shareModel.setWeb_url(shareInfo.adOpenURL);

                    // The first image URL is used only when the list exists, is not empty and its
                    // first entry is not empty; otherwise the app icon is shared.
                    String orgImageUrl = null;
                    if (null != shareInfo.images && shareInfo.images.size() > 0 && !TextUtils.isEmpty(shareInfo.images.get(0))) {
                        orgImageUrl = shareInfo.images.get(0);
                    }

                    if (TextUtils.isEmpty(orgImageUrl)) {
                        // With no image URL the icon is decoded and the share runs at once on this
                        // thread.
                        shareModel.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
                        shareDialog.updateModelAttributes(shareModel);
                        shareTask.mergeModel(shareModel);
                        shareTask.run();
                    } else {
                        // The share carries the SMALL sized URL, and the same URL is fetched for
                        // the thumbnail bitmap with the disk cache skipped.
                        shareModel.setImgUrl(ImageUtils.getSizedUrl(ImageUtils.ImageSize.SMALL, orgImageUrl));

                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(ImageUtils.getSizedUrl(ImageUtils.ImageSize.SMALL, orgImageUrl)))
                                .disableDiskCache().build();

                        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                                .fetchDecodedImage(request, getApplicationContext());

                        // CallerThreadExecutor runs these callbacks on whichever thread delivers
                        // the result, so the UI steps are posted with runOnUiThread, and only
                        // while the activity still exists and is not finishing.
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                                shareModel.setImage(ImageUtils.createThumbnail(bitmap));
                                if (null != activitySoftReference.get() && !activitySoftReference.get().isFinishing()) {
                                    activitySoftReference.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            shareDialog.updateModelAttributes(shareModel);
                                            shareTask.mergeModel(shareModel);
                                            shareTask.run();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                // A failed fetch still shares, falling back to the app icon as the
                                // no-URL case does.
                                shareModel.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
                                if (null != activitySoftReference.get() && !activitySoftReference.get().isFinishing()) {
                                    activitySoftReference.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            shareDialog.updateModelAttributes(shareModel);
                                            shareTask.mergeModel(shareModel);
                                            shareTask.run();
                                        }
                                    });
                                }
                            }
                        }, CallerThreadExecutor.getInstance());
                    }
                }
            }

            @Override
            public final void onCopyUrlOrGotoUrlClicked(ShareSelectModel model, Runnable runnable) {
                // Copy-link and open-link actions need the news link; the runnable runs only after
                // it is set, and not at all while news is null.
                News entity = news;
                if (null != entity) {
                    model.setWeb_url(entity.adOpenURL);
                    runnable.run();
                }
            }
        });

        // shareListener receives each platform's result, which is where the Sina Weibo loading
        // mask is cleared.
        shareDialog.setShareHandler(shareListener);

        // news is read only now, after the popup exists; its adOpenURL is the page loaded.
        news = (News) getIntent().getSerializableExtra("news");
        webView.loadUrl(news.adOpenURL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back closes an open share popup and consumes the key instead of leaving the page; any
        // other key, or back with the popup closed, goes to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && null != shareDialog && shareDialog.isShowing()) {
            shareDialog.dismiss();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Each callback runs the base behavior first, then hides the loading mask only for Sina Weibo,
     * the one platform for which a share press showed it.
     */
    private ShareResultListener shareListener = new ShareResultListener() {
        @Override
        public final void onSuccess(PlatformType platformType) {
            super.onSuccess(platformType);
            if (platformType == PlatformType.SinaWeibo) {
                //新浪微博操作前进行遮罩,分享结束后恢复需要操作
                hideLoading();
            }
        }

        @Override
        public final void onFailure(PlatformType platformType) {
            super.onFailure(platformType);
            if (platformType == PlatformType.SinaWeibo) {
                //新浪微博操作前进行遮罩,分享结束后恢复需要操作
                hideLoading();
            }
        }

        @Override
        public final void onCancel(PlatformType platformType) {
            super.onCancel(platformType);
            if (platformType == PlatformType.SinaWeibo) {
                //新浪微博操作前进行遮罩,分享结束后恢复需要操作
                hideLoading();
            }
        }
    };

    protected class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the URL was handled, and since nothing here loads
            // it, taps on links inside the page do not navigate.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (!isFinishing()) {
                // Measuring with UNSPECIFIED specs in both directions lets the view take its full
                // content size; none of this runs once the activity is finishing.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                webView.measure(w, h);

                // setScrollY exists from API 14, hence the check; after each load the page is
                // scrolled down by one pixel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    webView.setScrollY(1);
                }
            }
        }
    }
}
