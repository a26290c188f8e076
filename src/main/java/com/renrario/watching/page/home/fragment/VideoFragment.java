package com.renrario.watching.page.home.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.annotations.SerializedName;
import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.account.UserInfo;
import com.renrario.watching.app.AppConstants;
import com.renrario.watching.common.fragment.BaseFragment;
import com.renrario.watching.page.home.TabSwitcher;
import com.renrario.watching.page.news.NewsType;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.page.pic.activity.PicDetailActivity;
import com.renrario.watching.share.ShareMethod;
import com.renrario.watching.share.entity.ShareSelectModel;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.sharesdk.ShareActionListener;
import com.renrario.watching.sharesdk.ShareResultListener;
import com.renrario.watching.sharesdk.ShareSelectPopup;
import com.renrario.watching.sharesdk.ShareTask;
import com.renrario.watching.sharesdk.WatchingShareManager;
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.JsonUtils;
import com.renrario.watching.utils.NumberUtils;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.widget.ScrolledWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class VideoFragment extends BaseFragment {

    private static final String TAG = VideoFragment.class.getSimpleName();

    /**
     * Created in onViewCreated, so it is null before the view exists; it also carries the
     * ShareSchema stored when the page asked for the chooser, which onShareBtnClicked reads back.
     */
    private ShareSelectPopup shareDialog;

    public static class NewsSchema implements Serializable {
        public String type;
        @SerializedName("item_id")
        public String itemId;
        public String title;
    }

    public static class ShareSchema implements Serializable {
        public String way;
        @SerializedName("area")
        public List<Area> areas;
        public String type;
        public String descript;
    }

    /**
     * A rectangle in the WebView's drawn pixels; captureAreas reads only y and height, so every
     * strip spans the full width.
     */
    public static class Area implements Serializable {
        public float x;
        public float y;
        public float width;
        public float height;
    }

    public static class ClickSchema implements Serializable{
        public String type;
    }

    /**
     * Path of the latest capture, or null if it failed; shareWithTitle hands it to the share model
     * as the image URL.
     */
    String shareImageUrl;

    /**
     * Only Weibo outcomes dismiss loading here, because shareWithTitle already dismisses it before
     * running a task for any other method.
     */
    private ShareResultListener shareListener = new ShareResultListener() {
        @Override
        public void onSuccess(PlatformType type) {
            super.onSuccess(type);
            if (type == PlatformType.SinaWeibo) {
                dismissLoading();
            }
        }

        @Override
        public void onFailure(PlatformType type) {
            super.onFailure(type);
            if (type == PlatformType.SinaWeibo) {
                dismissLoading();
            }
        }

        @Override
        public void onCancel(PlatformType type) {
            super.onCancel(type);
            if (type == PlatformType.SinaWeibo) {
                dismissLoading();
            }
        }
    };

    private TabSwitcher homeListener;
    /**
     * Registered in onCreate and removed in onDestroy; login and logout both rebuild the index URL
     * so the query matches the current account, while profile updates change nothing.
     */
    private AccountManager.AccountManagerListener accountListener = new AccountManager.AccountManagerListener() {
        @Override
        public void onLogin(UserInfo userInfo) {
            updateWebView();
        }

        @Override
        public void onLogout() {
            updateWebView();
        }

        @Override
        public void onUpdate(UserInfo userInfo) {

        }
    };

    /**
     * Expects the view to exist, since webView is assigned only in onViewCreated.
     */
    private void updateWebView() {
        webView.loadUrl(buildIndexUrl(getLocalUrl()));
    }

    public VideoFragment() {}

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    /**
     * The host context must implement TabSwitcher; a failed cast is rethrown as a
     * ClassCastException carrying the context's description.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            homeListener = (TabSwitcher) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMessageMarkerListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager.getInstance().addListener(accountListener);
    }

    private ScrolledWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On Lollipop and later this lets WebView.draw render the whole document, not just the
        // visible part, which captureAreas needs for strips below the viewport; it has to run
        // before any WebView is created, hence before inflating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        View v = inflater.inflate(R.layout.fragment_video, container, false);
        return wrapWithLayout(v);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (ScrolledWebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        //允许使用js代码
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT > 20) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.loadUrl(buildIndexUrl(getLocalUrl()));

        // The popup is built once per view; choosing a platform sends back the schema stored when
        // the page opened it together with the user's model, and the copy or go-to-URL action does
        // nothing.
        shareDialog = WatchingShareManager.getInstance().getZaisouOneKeyShare(getActivity(), null, new ShareActionListener() {
            @Override
            public void onShareBtnClicked(ShareSelectModel shareModel, ShareTask shareTask) {
                shareBySchema(shareDialog.getShareSchema(), shareModel, shareTask);
            }

            @Override
            public void onCopyUrlOrGotoUrlClicked(ShareSelectModel shareModel, Runnable onSuccess) {

            }
        });
        shareDialog.setShareHandler(shareListener);
    }

    @Override
    public void onDestroy() {
        AccountManager.getInstance().removeListener(accountListener);
        super.onDestroy();
    }

    /**
     * Despite its name this closes an open share popup and returns true only in that case; with no
     * popup, or one already hidden, it returns false.
     */
    @Override
    public final boolean hasToolbar() {
        boolean toolbar = false;
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
                toolbar = true;
            }
        }
        return toolbar;
    }

    private String getLocalUrl() {
        return "file://" + TTYCApplication.getConfigDir(getContext());
    }

    private static String buildIndexUrl(String base) {
        StringBuilder builder = new StringBuilder();
        builder.append(base).append(File.separator).append("index.html?");
        boolean isLogin = AccountManager.getInstance().isUserLogin();

        if (isLogin) {
            String userId = AccountManager.getInstance().getCurrentAccount();
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();

            builder.append("myweiboID=")
                   .append(TextUtils.isEmpty( userId) ? "" : userId)
                   .append("&myname=")
                   .append(userInfo != null ? Uri.encode(userInfo.name) : "");
        } else {
            builder.append("deviceID=")
                   .append(AppConstants.deviceId);
        }
        return builder.toString();
    }

    protected class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Prefix matching and the JSON parsing below both work on what NumberUtils.decodeUrl
            // returns, not on the raw URL.
            url = NumberUtils.decodeUrl(url);
            if (url.startsWith("zaikan://item_detail?")) {
                String jsonPart = url.replace("zaikan://item_detail?", "");
                NewsSchema newsSchema = JsonUtils.gson.fromJson(jsonPart, NewsSchema.class);

                // Only news and picture types open a screen; any other type still logs the card
                // click below.
                if (newsSchema.type.equalsIgnoreCase(NewsType.NEWS.getValue())) {
                    NewsDetailActivity.start(getActivity(), null, newsSchema.itemId);
                } else if (newsSchema.type.equalsIgnoreCase(NewsType.PIC.getValue())) {
                    PicDetailActivity.launch(getActivity(), newsSchema.itemId);
                }

                UserActionManager.getInstance(getContext()).getApi().onZaisouFeedCardClick(getContext());
            } else if (url.startsWith("zaikan://share?")) {
                String shareJson = url.replace("zaikan://share?", "");
                ShareSchema shareSchema = JsonUtils.gson.fromJson(shareJson, ShareSchema.class);

                // A missing or empty way stores the schema on the popup and shows it at the bottom
                // of the window; an already open popup just gets the new schema.
                if (TextUtils.isEmpty(shareSchema.way)) {
                    shareDialog.setShareSchema(shareSchema);
                    if (!shareDialog.isShowing()) {
                        shareDialog.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM,
                                0, 0);
                    }
                } else if (shareSchema.way.equalsIgnoreCase("weibo")) {
                    // The weibo and wx_timeline branches build the same task; shareBySchema picks
                    // the platform from schema.way after the capture.
                    ShareTask shareTask = new ShareTask(getActivity(), shareListener);
                    shareBySchema(shareSchema, null, shareTask);
                } else if (shareSchema.way.equalsIgnoreCase("wx_timeline")) {
                    ShareTask shareTask = new ShareTask(getActivity(), shareListener);
                    shareBySchema(shareSchema, null, shareTask);
                }
            } else if (url.startsWith("zaikan://signin")) {
                // Only starts login; a later login reported to accountListener reloads the page
                // with the new query.
                AccountManager.getInstance().doLogin(getActivity());

            } else if (url.startsWith("zaikan://event?")) {
                // The payload is trimmed and an empty one is ignored, as is any type not matched
                // below.
                String eventJson = url.replace("zaikan://event?", "").trim();
                if (!TextUtils.isEmpty(eventJson)) {
                    ClickSchema clickSchema = JsonUtils.gson.fromJson(eventJson, ClickSchema.class);
                    String type = clickSchema.type;

                    if (!TextUtils.isEmpty(type)) {
                        if (type.equalsIgnoreCase("drag_feed")) {
                            UserActionManager.getInstance(getContext()).getApi().onZaisouFeedRefreshDragUp(getContext());
                        } else if (type.equalsIgnoreCase("click_interest_portrait")) {
                            UserActionManager.getInstance(getContext()).getApi().onZaisouRecoPortraitClick(getContext());
                        } else if (type.equalsIgnoreCase("search_article")) {
                            UserActionManager.getInstance(getContext()).getApi().onZaisouInputSearchArticle(getContext());
                        } else if (type.equalsIgnoreCase("search_interest")) {
                            UserActionManager.getInstance(getContext()).getApi().onZaisouInputSearchInterest(getContext());
                        } else if (type.equalsIgnoreCase("reload")) {
                            webView.reload();
                        }
                    }
                }
            }
            // Returns true for every URL, so the WebView never navigates on its own and links
            // without a known zaikan prefix go nowhere.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showStatusContent();

            // Nudge the scroll position once the page has loaded
            boolean isActivityFalse = true;
            if (getActivity() != null && !getActivity().isFinishing()) {
                isActivityFalse = false;
            }
            if (!isActivityFalse) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    webView.setScrollY(1);
                }
            }
        }
    }

    /**
     * Only delegates progress to the default handler.
     */
    protected class MyWebChromeClient extends WebChromeClient {

        public MyWebChromeClient() {}

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds a picture share model with the capture path; an empty title falls back to "在搜". The
     * model goes to the popup's updateModelAttributes and is then merged into the task, so the
     * task runs with the same values.
     */
    private void shareWithTitle(ShareMethod shareMethod, ShareTask shareTask, String shareTitle) {
        if (shareMethod != ShareMethod.SinaWeibo) {
            dismissLoading();
        }
        ShareSelectModel shareModel = new ShareSelectModel();
        shareModel.setMethod(shareMethod);
        shareModel.setShareType("share_type_pic");
        if (!TextUtils.isEmpty(shareTitle)) {
            shareModel.setTitle(shareTitle);
        } else {
            shareModel.setTitle("在搜");
        }

        shareModel.setImgUrl(shareImageUrl);
        shareDialog.updateModelAttributes(shareModel);
        shareTask.mergeModel(shareModel);
        shareTask.run();
    }

    /**
     * Passes an empty title so shareWithTitle uses its default.
     */
    final void shareByMethod(ShareMethod shareMethod, ShareTask shareTask) {
        shareWithTitle(shareMethod, shareTask, "");
    }

    /**
     * Shows loading, captures the areas, then chooses the platform: an empty way uses the method
     * from the chooser's shareModel, which only the popup path supplies, "weibo" uses descript as
     * the title, and "wx_timeline" goes to WeChat Moments. An empty capture path or an error
     * dismisses loading.
     */
    void shareBySchema(final ShareSchema schema, final ShareSelectModel shareModel, final ShareTask shareTask) {
        showLoading("");
        // 截屏
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                // The raw OnSubscribe hands over an untyped subscriber, so it is cast to emit the
                // path string.
                Subscriber<String> subscriber = (Subscriber<String>) o;
                subscriber.onNext(captureAreas(schema.areas));
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<String>() {
                @Override
                public void call(String capturePath) {
                    // Assigned before any check, so a failed capture clears the previous path.
                    shareImageUrl = capturePath;
                    if (!TextUtils.isEmpty(capturePath)) {
                        if (TextUtils.isEmpty(schema.way)) {
                            shareByMethod(shareModel.getMethod(), shareTask);
                        } else if (schema.way.equalsIgnoreCase("weibo")) {
                            shareWithTitle(ShareMethod.SinaWeibo, shareTask, schema.descript);
                        } else if (schema.way.equalsIgnoreCase("wx_timeline")) {
                            shareByMethod(ShareMethod.WechatMoment, shareTask);
                        }
                    } else {
                        dismissLoading();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            });
    }

    /**
     * The bitmap height is the lowest area bottom, capped by the document height: areas (y=100,
     * h=300) and (y=600, h=200) give 800, then strips rows 100 to 400 and 600 to 800 are cut at
     * full width and the QR image goes last. The list must hold at least one area, since the first
     * strip's width sets the QR scale.
     */
    private String captureAreas(List<Area> areas) {
        int width = webView.getMeasuredWidth();
        int height = 0;

        for (Area area : areas) {
            if (area.y + area.height > height) {
                height = (int) (area.y + area.height);
            }
        }
        // Keeps the bitmap within the drawn content; for that cap to matter an area must extend
        // past the document.
        height = Math.min(height, getDocumentHeight());

        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(src);
        Paint paint = new Paint();
        canvas.drawBitmap(src, 0, src.getHeight(), paint);
        // Draws the WebView into the canvas from the top of its content, so area y values map
        // straight to bitmap rows.
        webView.draw(canvas);
        List<Bitmap> subBitmaps = new ArrayList<>();

        for (int i = 0; i < areas.size(); i++) {
            subBitmaps.add(Bitmap.createBitmap(src, 0, (int)areas.get(i).y, src.getWidth(), (int)areas.get(i).height));
        }

        Bitmap qrcode = ((BitmapDrawable)(getResources().getDrawable(R.drawable.share_qrcode))).getBitmap();
        int targetWidth = subBitmaps.get(0).getWidth();
        // targetHeight equals the QR height, so scaleHeight is 1 and scale becomes the larger of
        // strip width over QR width and 1: a 540-wide QR under 1080-wide strips doubles, while a
        // wider QR keeps its size.
        int targetHeight = qrcode.getHeight();

        Matrix matrix = new Matrix();
        float scale = (float)targetWidth / qrcode.getWidth();
        float scaleHeight = (float)targetHeight / qrcode.getHeight();
        if (!(scale >= scaleHeight)) {
            scale = scaleHeight;
        }
        matrix.postScale(scale, scale);
        qrcode = Bitmap.createBitmap(qrcode, 0, 0,
                qrcode.getWidth(), qrcode.getHeight(), matrix, true);
        subBitmaps.add(qrcode);

        Bitmap merged = mergeBitmapsVertically(subBitmaps);
        String captureTempPath = null;

        // Writes to one fixed cache file name, so each capture overwrites the one before.
        if (merged != null) {
            try {
                captureTempPath = TTYCApplication.getAppCacheDir(getContext()) + File.separator
                        + "webview_capture_merge.jpg";

                FileOutputStream fileOutputStream = new FileOutputStream(captureTempPath);
                merged.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A capture that was not written is no image to share.
                captureTempPath = null;
            }
        }

        return captureTempPath;
    }

    /**
     * Content height in CSS pixels times the zoom scale gives drawn pixels, rounded up and never
     * below the view's height: 1500 at scale 2.0 gives 3000, above a measured 1800.
     */
    private int getDocumentHeight() {
        int documentHeight = (int) Math.ceil(webView.getContentHeight() * webView.getScale());
        return Math.max(webView.getMeasuredHeight(), documentHeight);
    }

    /**
     * Takes its width from the first bitmap and its height from the sum of all of them, drawing
     * each at the left edge just below the previous one; wider bitmaps are clipped on the right.
     * An empty list gives null.
     */
    private static Bitmap mergeBitmapsVertically(List<Bitmap> listOfBitmaps) {
        if (CollectionUtils.isEmpty(listOfBitmaps)) {
            return null;
        }
        int finalheight = 0;
        int start = 0;
        int finalWidth = listOfBitmaps.get(0).getWidth();
        for (Bitmap bitmap : listOfBitmaps) {
            finalheight += bitmap.getHeight();
        }
        Bitmap finalBitmap = Bitmap.createBitmap(finalWidth, finalheight,Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(finalBitmap);
        for (Bitmap bitmap : listOfBitmaps) {
            canvas.drawBitmap(bitmap, 0f, start, null);
            start += bitmap.getHeight();
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return finalBitmap;
    }
}
