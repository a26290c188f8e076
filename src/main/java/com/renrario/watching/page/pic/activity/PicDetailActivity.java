/*
 * Shows a photo gallery as swipeable pages, with a top bar, a scrolling caption and a
 * comment/favorite bar that a tap on the picture animates out or in. onCreate wires the views and
 * the share popup, then loadDetail fetches the detail on an IO thread. onNewsDetailLoaded fills
 * the pager, favorite state, comment count and share data, then requests related news that
 * NewsListAction passes to the pager adapter. The page index flows from the pager listener into
 * currentIndex and PicShareListener, and shareNews builds a share model from that page's segment.
 * Favorite toggles are serialized by favoriteInProgress, and comment counts follow events from the
 * event bus.
 */
package com.renrario.watching.page.pic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.view.AnimatedView;
import com.renrario.watching.common.view.PageStateController;
import com.renrario.watching.event.CollectAddOrRemoveEvent;
import com.renrario.watching.event.CommentDeleteEvent;
import com.renrario.watching.event.CommentSuccessEvent;
import com.renrario.watching.model.Image;
import com.renrario.watching.model.NewsDetail;
import com.renrario.watching.page.news.NewsType;
import com.renrario.watching.page.news.view.CommentActionBarView;
import com.renrario.watching.page.pic.adapter.PicDetailPagerAdapter;
import com.renrario.watching.page.pic.fragment.PicDetailBrowseFragment;
import com.renrario.watching.presenter.FavoritePresenter;
import com.renrario.watching.presenter.NewsPresenter;
import com.renrario.watching.share.ShareMethod;
import com.renrario.watching.share.entity.ShareSelectModel;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.sharesdk.ShareActionListener;
import com.renrario.watching.sharesdk.ShareResultListener;
import com.renrario.watching.sharesdk.ShareSelectPopup;
import com.renrario.watching.sharesdk.ShareTask;
import com.renrario.watching.sharesdk.WatchingShareManager;
import com.renrario.watching.sharesdk.WatchingWeiboPlatform;
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.ImageUtils;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.dialog.ConfirmDialog;
import com.renrario.watching.view.widget.HackyViewPager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PicDetailActivity extends BaseActivity implements View.OnClickListener,
        Animation.AnimationListener, CommentActionBarView.OnCommentActionBarListener,
        PicDetailBrowseFragment.OnPicTappedListener {
    /**
     * Same object as this, set in onCreate and nulled in onDestroy; it is the activity handed to
     * PicShareListener.
     */
    private BaseActivity activity;

    CommentActionBarView commentBar;
    Button moreMenuButton;
    HackyViewPager viewPager;
    /**
     * Null until a load succeeds; the tap, share, favorite and caption code checks it before use.
     */
    NewsDetail newsDetail;
    protected ShareSelectPopup oneKeyShare;
    PicDetailPagerAdapter pagerAdapter;
    /**
     * Id read from the launch intent extra; onCreate finishes the screen when it is empty, and the
     * comment event handlers compare it case-insensitively.
     */
    String picId;

    private RelativeLayout topLayout;
    private TextView returnButton;
    private TextView titleView;
    private TextView descriptionText;
    private LinearLayout loadingLayout;

    private Animation screenInAnimation;
    private Animation screenOutAnimation;
    /**
     * Time of the last onResume. Each onPause adds the time since then to browseDuration, which
     * onDestroy reports in whole seconds.
     */
    private long resumeTime = 0;
    private long browseDuration = 0;
    /**
     * Index of the selected pager page. showCurrentSegment and setBarsVisible handle values at or
     * past the segment count separately, since such an index has no caption.
     */
    int currentIndex = 0;
    // true while the bars are visible; the next tap hides them
    private boolean controlsHidden = true;
    // 是否已经收藏过文章
    boolean favorited;

    /**
     * Replaced on each loadDetail call; onNewsDetailLoaded uses whichever instance is current to
     * request related news.
     */
    NewsPresenter presenter;
    /**
     * Set by toggleFavorite and cleared by every favorite success and error callback, so a second
     * click while a request is pending is ignored.
     */
    boolean favoriteInProgress = false;

    /**
     * Created in onCreate before the share popup, which receives it. It then gets the popup, the
     * page index from the pager and the detail data after load.
     */
    PicShareListener shareListener;


    /**
     * Starts this screen with the gallery id in the pic_id extra, which onCreate reads back.
     */
    public static void launch(Activity activity, String picId) {
        Intent intent = new Intent(activity, PicDetailActivity.class);
        intent.putExtra("pic_id", picId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);
        setContentView(R.layout.activity_pic_detail);
        activity = this;
        // Registered here for the comment events and unregistered in onDestroy.
        bus.register(this);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        PageStateController pageStateController = getStatusView();
        pageStateController.setContainerView(loadingLayout);

        // Uses the inner LoadingView as the loading indicator; tapping the error view retries
        // loadDetail.
        pageStateController.setLoadingView(new LoadingView(getApplicationContext()));
        pageStateController.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loadDetail();
            }
        });
        pageStateController.setErrorImage();
        pageStateController.setEmptyImage(R.drawable.ic_zhaobudao_reverse_black);

        viewPager = (HackyViewPager) findViewById(R.id.viewpager_pic_detail);
        descriptionText = (TextView) findViewById(R.id.tv_pic_description);
        descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());

        // On each page change the index goes to both currentIndex and the share listener, so a
        // later share uses the picture on screen, and the caption is redrawn.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                shareListener.setCurrentIndex(position);
                currentIndex = position;
                showCurrentSegment();
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });

        topLayout = (RelativeLayout) findViewById(R.id.images_detail_up_layout);
        returnButton = (TextView) topLayout.findViewById(R.id.images_detail_return);
        returnButton.setOnClickListener(this);
        moreMenuButton = (Button) topLayout.findViewById(R.id.btn_more_menu);
        // Hidden until onNewsDetailLoaded shows it, so the share menu cannot open before there is
        // data to share.
        moreMenuButton.setVisibility(View.GONE);
        moreMenuButton.setOnClickListener(this);
        titleView = (TextView) topLayout.findViewById(R.id.tv_pic_detail_title);

        commentBar = (CommentActionBarView) findViewById(R.id.bottom_comment_layout);
        commentBar.setOnCommentActionBarClickListener(this);
        commentBar.setIsInPicDetail(true);

        picId = getIntent().getStringExtra("pic_id");
        // Without an id there is nothing to load; returning here skips the adapter, animations,
        // share setup and loading.
        if (TextUtils.isEmpty(picId)) {
            finish();
            return;
        }else {
            pagerAdapter = new PicDetailPagerAdapter(getSupportFragmentManager(), this);

            // Both bar animations use this activity as their listener, and onAnimationEnd flips
            // the bar state whichever one ended.
            if (screenInAnimation == null) {
                screenInAnimation = AnimationUtils.loadAnimation(this, R.anim.images_detail_screen_in);
                screenInAnimation.setAnimationListener(this);
            }

            if (screenOutAnimation == null) {
                screenOutAnimation = AnimationUtils.loadAnimation(this, R.anim.images_detail_screen_out);
                screenOutAnimation.setAnimationListener(this);
            }
        }

        // Order matters: the listener is created first so the popup factory can take it, and
        // setOneKeyShare needs the returned popup because it installs the result handler on it.
        shareListener = new PicShareListener(activity);
        oneKeyShare = WatchingShareManager.getInstance().getMediaPageOneKeyShare(this, null, shareListener);


        shareListener.setOneKeyShare(oneKeyShare);
        // 事件绑定
        oneKeyShare.setItemClickListener(ShareMethod.FAVORITE, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                UserActionManager.getInstance(TTYCApplication.appContext).getApi()
                        .onPanelShareCollect(TTYCApplication.appContext);

                // Acts only while the popup is open, and passes the popup's own collected flag as
                // the state before the toggle.
                if (oneKeyShare != null && oneKeyShare.isShowing()) {
                    toggleFavorite(newsDetail, commentBar, oneKeyShare, oneKeyShare.isCollected());
                }
            }
        });
        loadDetail();
        // Logged-out users get the favorite state from the local store; for logged-in users
        // onNewsDetailLoaded takes it from the loaded detail instead.
        if (!AccountManager.getInstance().isUserLogin()) {
            FavoriteDao favoriteDao = new FavoriteDao(TTYCApplication.appContext);
            favorited = favoriteDao.isFavorite(picId);
            commentBar.setFavorited(favorited);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports total visible time in whole seconds, e.g. 65400 ms becomes 65.
        UserActionManager.getInstance(this)
                .getApi().onDetailPageReadingDuration(this, "图集", (int)(browseDuration / 1000));
        if (newsDetail != null) {
            // favorited holds the state at load time, so an item that was favorited and is no
            // longer favorited posts a removal event carrying picId.
            if (favorited && !commentBar.isFavorited()) {
                CollectAddOrRemoveEvent event = new CollectAddOrRemoveEvent(false,this.picId);
                bus.post(event);
            }
        }

        this.activity = null;
        bus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.browseDuration += System.currentTimeMillis() - resumeTime;
    }

    /**
     * Draws the caption for currentIndex as a styled "n/count   text" string and resets its
     * scroll. When there is no segment for the index, or no data yet, it shows only the top bar
     * and hides the comment bar and caption.
     */
    final void showCurrentSegment() {
        if (newsDetail != null && newsDetail.segments != null && newsDetail.segments.size() > currentIndex) {
            int count = newsDetail.segments.size();

            String text = newsDetail.segments.get(currentIndex).text;
            if (!TextUtils.isEmpty(text)) {
                // The patterns match the escaped text sequences backslash-r-backslash-n and
                // backslash-n, not real line-break characters. A null or empty text becomes empty.
                text = text.replaceAll("\\\\r\\\\n", "").replaceAll("\\\\n", "");
            } else {
                text = "";
            }
            // Example: currentIndex 2 of 10 segments gives index "3/10". The index style then
            // covers characters 0 to 4, and the text style covers the rest, including the three
            // spaces.
            String index = (currentIndex + 1) + "/" + count;
            String content =  index + "   " + text;
            SpannableString spanString = new SpannableString(content);
            spanString.setSpan(new TextAppearanceSpan(this, R.style.PicDetailDecriptionIndex),
                    0, index.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new TextAppearanceSpan(this, R.style.PicDetailDecriptionText),
                    index.length(), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            descriptionText.setText(spanString, TextView.BufferType.SPANNABLE);
            // Each new page's caption starts scrolled to the top.
            descriptionText.setScrollY(0);

            commentBar.getInputView().setBackgroundResource(R.drawable.bg_comment_bar_pic_detail_transparent);
            // controlsHidden being true means the bars are visible, so this keeps the current
            // tapped-in or tapped-out state across page changes.
            setBarsVisible(!controlsHidden);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            commentBar.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            commentBar.getInputView().setBackgroundResource(R.drawable.bg_comment_bar_pic_detail);
        }
    }

    /**
     * Shows the loading state and fetches the detail on an IO thread, delivering it to
     * onNewsDetailLoaded on the main thread. Any error shows the error view, whose click calls
     * this again; onPicTapped also calls it while no detail is loaded.
     */
    final void loadDetail() {
        showLoading();
        presenter = new NewsPresenter(getApplicationContext());
        addSubscription(presenter.getNewsDetail(picId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNewsDetailLoaded, throwable -> showError()));
    }

    @Override
    public void onClick(View v) {
        if (v == returnButton) {
            finish();
        } else if (v == moreMenuButton) {
            showShareMenu();
        }
    }

    /**
     * A back press while the share popup is open only closes the popup and is consumed; otherwise
     * the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (oneKeyShare != null && oneKeyShare.isShowing()) {
                ret = true;
                oneKeyShare.dismiss();
            }
        }
        if (!ret) {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Share-popup callback holding what is needed to share the current page: the detail from
     * setData, the page index from setCurrentIndex and the popup from setOneKeyShare. Until
     * setData runs, share and copy-URL clicks do nothing.
     */
    public static class PicShareListener implements ShareActionListener {
        NewsDetail newsDetail;
        int currentIndex;
        String title;
        String appendContent;

        BaseActivity activity;
        ShareSelectPopup oneKeyShare;

        public PicShareListener(BaseActivity activity) {
            this.activity = activity;
        }

        public PicShareListener(BaseActivity activity, NewsDetail newsDetail, String title, String appendContent, int currentIndex) {
            this.activity = activity;
            this.currentIndex = currentIndex;
            this.newsDetail = newsDetail;
            this.title = title;
            this.appendContent = appendContent;
        }

        public void setOneKeyShare (ShareSelectPopup oneKeyShare) {
            this.oneKeyShare = oneKeyShare;
            // Only Sina Weibo results dismiss the progress dialog, matching shareNews, which shows
            // it only for that method when a popup is given. A finishing activity is skipped.
            this.oneKeyShare.setShareHandler(new ShareResultListener() {
                @Override
                public final void onSuccess(PlatformType platformType) {
                    super.onSuccess(platformType);
                    if (platformType == PlatformType.SinaWeibo && activity != null && !activity.isFinishing()) {
                        activity.dismissProgressDialog();
                    }
                }

                @Override
                public final void onFailure(PlatformType platformType) {
                    super.onFailure(platformType);
                    if (platformType == PlatformType.SinaWeibo && activity != null && !activity.isFinishing()) {
                        activity.dismissProgressDialog();
                    }
                }

                @Override
                public final void onCancel(PlatformType platformType) {
                    super.onCancel(platformType);
                    if (platformType == PlatformType.SinaWeibo && activity != null && !activity.isFinishing()) {
                        activity.dismissProgressDialog();
                    }
                }
            });
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        public void setData(NewsDetail newsDetail, String title, String appendContent) {
            this.newsDetail = newsDetail;
            this.title = title;
            this.appendContent = appendContent;
        }

        @Override
        public void onShareBtnClicked(ShareSelectModel shareSelectModel, final ShareTask shareTask) {
            // Passes empty append text and an empty default title, so the shared title is the
            // detail's own title, or empty if it has none.
            if (newsDetail != null) {
                shareNews(activity, shareSelectModel.getMethod(), newsDetail, currentIndex, "", "", shareTask, oneKeyShare);
            }
        }

        @Override
        public void onCopyUrlOrGotoUrlClicked(ShareSelectModel model, Runnable copyUrl) {
            // Writes the detail's share URL into the model before running the copy action.
            if(newsDetail != null) {
                model.setWeb_url(newsDetail.shareURL);
                copyUrl.run();
            }
        }
    }

    /**
     * Builds a share model for one page and runs shareTask, either at once or after the page image
     * loads. The index falls back to 0 when out of range, the content falls back to a default
     * string naming the app, and the image URL falls back to the logo. With a popup the model goes
     * to the popup; otherwise it is merged into shareTask.
     */
    public static void shareNews(final Activity activity, final ShareMethod method, final NewsDetail newsDetail,
                                 final int currentIndex, String appendContent, String defaultTitle,
                                 final ShareTask shareTask, @Nullable final ShareSelectPopup popup) {
        if (newsDetail != null) {
            if (activity != null && activity instanceof BaseActivity) {
                // The progress dialog appears only for Sina Weibo shares started from a popup; the
                // popup's result handler dismisses it.
                if(method == ShareMethod.SinaWeibo && popup != null){
                    ((BaseActivity) activity).showProgressDialog("",true);
                }
            }
            int index = currentIndex;
            // Example: currentIndex 7 with 5 segments shares segment 0 instead.
            if(newsDetail.segments == null || newsDetail.segments.size() <= index){
                index = 0;
            }
            final ShareSelectModel shareSelectModel = new ShareSelectModel();
            shareSelectModel.setMethod(method);
            shareSelectModel.setShareType("share_type_default_type_pic");

            // Example: appendContent "Wow" and title "Sunset" give "Wow // Sunset"; an empty
            // appendContent gives just "Sunset".
            if (TextUtils.isEmpty(appendContent)) {
                appendContent = "";
            } else {
                appendContent += " // ";
            }

            String title;
            if(!TextUtils.isEmpty(newsDetail.title)){
                title = appendContent + newsDetail.title;
            }else {
                title = appendContent + defaultTitle;
            }

            shareSelectModel.setTitle(title);

            String shareContent = null;
            if(newsDetail.segments != null && newsDetail.segments.size() > index) {
                shareContent = newsDetail.segments.get(index).text;
            }
            if (TextUtils.isEmpty(shareContent)){
                shareContent = activity.getString(R.string.default_share_content, WatchingWeiboPlatform.getAppName(activity));
            }
            shareSelectModel.setContent(shareContent);

            shareSelectModel.setWeb_url(newsDetail.getShareURL(TTYCApplication.appContext));

            Image shareImage = null;
            // A segment image is used only when the segment, its image and its URL are all
            // present.
            if(newsDetail.segments != null && newsDetail.segments.size() > index && newsDetail.segments.get(index) != null
                    && newsDetail.segments.get(index).image != null
                    && !TextUtils.isEmpty(newsDetail.segments.get(index).image.url)) {
                shareImage = newsDetail.segments.get(index).image;
            }
            if (shareImage != null) {
                // Fetches the small-size variant with the disk cache disabled, so a thumbnail can
                // be attached as a bitmap as well as a URL.
                String sizedUrl = ImageUtils.getSizedUrl(ImageUtils.ImageSize.SMALL, shareImage.url);
                shareSelectModel.setImgUrl(sizedUrl);
                com.facebook.datasource.DataSource dataSource;
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(sizedUrl))
                        .disableDiskCache()
                        .build();


                // The caller-thread executor runs these callbacks on whatever thread delivers the
                // result, so the model handoff and shareTask.run are posted to the UI thread. If
                // the activity is finishing by then, the share never runs.
                com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber dataSubscriber =
                        new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                            @Override
                            public final void onNewResultImpl(@Nullable final Bitmap bitmap) {
                                if (activity != null && !activity.isFinishing()) {
                                    Bitmap bitmapWithWaterMask = ImageUtils.createThumbnail(bitmap);
                                    shareSelectModel.setImage(bitmapWithWaterMask);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if(popup != null) {
                                                popup.updateModelAttributes(shareSelectModel);
                                            }else {
                                                shareTask.mergeModel(shareSelectModel);
                                            }

                                            shareTask.run();
                                        }
                                    });
                                }
                            }

                            @Override
                            public final void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                                if (activity != null && !activity.isFinishing()) {
                                    // fall back to the logo when the image cannot be loaded
                                    shareSelectModel.setImgUrl(newsDetail.getLogoURL(TTYCApplication.appContext));
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if(popup != null) {
                                                popup.updateModelAttributes(shareSelectModel);
                                            }else {
                                                shareTask.mergeModel(shareSelectModel);
                                            }
                                            shareTask.run();
                                        }
                                    });
                                }
                            }
                        };
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, activity);
                dataSource.subscribe(dataSubscriber, com.facebook.common.executors.CallerThreadExecutor.getInstance());
            } else {
                // Without a segment image the logo is shared, and the task runs right away on the
                // calling thread.
                shareSelectModel.setImgUrl(newsDetail.getLogoURL(TTYCApplication.appContext));

                if(popup != null) {
                    popup.updateModelAttributes(shareSelectModel);
                }else {
                    shareTask.mergeModel(shareSelectModel);
                }
                shareTask.run();
            }
        }
    }

    /**
     * Syncs the popup's collected mark from the comment bar before showing it at the bottom; does
     * nothing while it is already open.
     */
    private void showShareMenu() {
        if (oneKeyShare != null && !oneKeyShare.isShowing()) {
            oneKeyShare.setCollected(commentBar.isFavorited());
            oneKeyShare.showAtLocation(commentBar, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * With data loaded, a tap starts the out or in animation on all three bars, and onAnimationEnd
     * applies the visibility. Before data loads, a tap retries loading.
     */
    @Override
    public void onPicTapped(View v, float x, float y) {
        if (newsDetail != null) {
            if (controlsHidden) {
                topLayout.startAnimation(screenOutAnimation);
                commentBar.startAnimation(screenOutAnimation);
                descriptionText.startAnimation(screenOutAnimation);
            } else {
                topLayout.startAnimation(screenInAnimation);
                commentBar.startAnimation(screenInAnimation);
                descriptionText.startAnimation(screenInAnimation);
            }
        } else {
            loadDetail();
        }
    }

    /**
     * The parameter works in reverse: true hides all three bars, and false shows the top bar, the
     * comment bar and the caption. The caption stays hidden when currentIndex equals the segment
     * count, e.g. index 5 with 5 segments.
     */
    private void setBarsVisible(boolean show) {
        if (show) {
            topLayout.setVisibility(View.GONE);
            commentBar.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        } else {
            if (newsDetail != null
                    && newsDetail.segments != null
                    && newsDetail.segments.size() > 0
                    && newsDetail.segments.size() == currentIndex) {
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionText.setVisibility(View.VISIBLE);
            }
            topLayout.setVisibility(View.VISIBLE);
            commentBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Applies the visibility for the animation that ended, then flips controlsHidden. Starting
     * from true (bars shown), the out animation ends with setBarsVisible(true), which hides them,
     * and the flag becomes false for the next tap.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        setBarsVisible(controlsHidden);
        controlsHidden = !controlsHidden;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onInputClick() {
        // Writing a comment requires login. Logged-out users get a confirm dialog whose action
        // starts login; others open the comment screen with the flag true, while onCommentClick
        // passes false.
        if (!AccountManager.getInstance().isUserLogin()) {
            ConfirmDialog.show(this, getString(R.string.send_comment_login_title), "",
                    dialog -> AccountManager.getInstance().doLogin(this));
        } else {
            PicCommentActivity.start(this, picId, true, this.newsDetail);
        }
    }

    @Override
    public void onCommentClick() {
        PicCommentActivity.start(this, picId, false, this.newsDetail);
    }

    /**
     * isCollected is the state before the toggle, and every success handler sets the opposite.
     * Logged-out users toggle through the presenter's toggleFavorite call; logged-in users add or
     * cancel by the loaded detail's newsId. Nothing happens without a detail or while a request is
     * pending.
     */
    private void toggleFavorite(NewsDetail news, CommentActionBarView commentBar, ShareSelectPopup popupAdapter, boolean isCollected) {
        if(news != null && !favoriteInProgress) {
            favoriteInProgress = true;

            FavoritePresenter favoritePresenter = new FavoritePresenter();
            if (!AccountManager.getInstance().isUserLogin()) {
                addSubscription(favoritePresenter.toggleFavorite(news, NewsType.PIC,isCollected)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> onLocalFavoriteSuccess(commentBar, isCollected, popupAdapter),
                                throwable -> onLocalFavoriteError(isCollected)));
            } else {
                if(!isCollected) {
                    addSubscription(favoritePresenter.addFavorite(this.newsDetail.newsId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> onAddFavoriteSuccess(commentBar, isCollected, popupAdapter),
                                    this::onAddFavoriteError));
                }else {
                    addSubscription(favoritePresenter.cancelFavorite(this.newsDetail.newsId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> onCancelFavoriteSuccess(commentBar, isCollected, popupAdapter),
                                    this::onCancelFavoriteError));
                }

            }
        }
    }


    @Override
    public void onFavoriteClick(boolean isCollected) {
        toggleFavorite(newsDetail, commentBar, oneKeyShare, isCollected);
    }

    @Override
    public void onShareClick() {
        showShareMenu();
    }

    /**
     * Events for other galleries are ignored; the id match ignores case.
     */
    @Subscribe
    public void onEventCommentSuccess(CommentSuccessEvent event) {
        if (picId.equalsIgnoreCase(event.newsId)) {
            commentBar.setCommentCount(event.commentCount);
        }
    }

    @Subscribe
    public void onEventCommentDelete(CommentDeleteEvent event) {
        if (picId.equalsIgnoreCase(event.newsId)) {
            // Each delete event lowers the shown count by one.
            commentBar.setCommentCount(commentBar.getCommentCount() - 1);
        }
    }

    /**
     * Stores the detail and fills the screen: segments go to the adapter and show the content, an
     * empty list shows the empty view, and a null detail shows the error view. Favorite state
     * comes from the detail only when logged in. The related-news request runs in every case on a
     * new thread, and its result reaches the adapter through NewsListAction.
     */
    void onNewsDetailLoaded(NewsDetail detail) {
        newsDetail = detail;
        if (newsDetail != null) {
            if (CollectionUtils.isNotEmpty(newsDetail.segments)) {
                pagerAdapter.setSegments((ArrayList) newsDetail.segments);
                showContent();
            } else {
                showEmpty();
            }
            // The adapter is attached only after the segments are set, then the caption for the
            // current index is drawn.
            viewPager.setAdapter(pagerAdapter);
            showCurrentSegment();
            if (AccountManager.getInstance().isUserLogin()) {
                favorited = newsDetail.isFavorited();
                commentBar.setFavorited(favorited);
            }
            commentBar.setCommentCount(newsDetail.commentCounts);
            shareListener.setData(newsDetail, newsDetail.title, "");
            // The share menu button becomes usable only once share data has been set above.
            moreMenuButton.setVisibility(View.VISIBLE);
        } else {
            showError();
        }
        addSubscription(presenter.getRelatedNews(picId, NewsType.PIC.getValue(), 6)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NewsListAction(this), new NewsListErrorAction(this)));
    }

    /**
     * The local toggle succeeded, so the bar, and the popup if open, show the new state, and the
     * toast says whether the item was added or removed.
     */
    void onLocalFavoriteSuccess(CommentActionBarView view, boolean isCollected, ShareSelectPopup popup) {
        view.setFavorited(!isCollected);
        if (popup != null && popup.isShowing()) {
            popup.setCollected(!isCollected);
        }
        showToast(!isCollected ? R.string.favorite_success : R.string.favorite_cancel_success);
        favoriteInProgress = false;
    }

    /**
     * The failure toast is chosen from the state before the toggle.
     */
    void onLocalFavoriteError(boolean isCollected) {
        showErrorToast(!isCollected ? R.string.favorite_fail : R.string.favorite_cancel_fail);
        favoriteInProgress = false;
    }

    void onAddFavoriteSuccess(CommentActionBarView view, boolean isCollected, ShareSelectPopup popup) {
        showToast(R.string.favorite_success);
        view.setFavorited(!isCollected);
        if (popup != null && popup.isShowing()) {
            popup.setCollected(!isCollected);
        }
        favoriteInProgress = false;
    }

    /**
     * Resetting the flag lets the user retry after a failure.
     */
    void onAddFavoriteError(Throwable throwable) {
        showErrorToast(R.string.favorite_fail);
        throwable.printStackTrace();
        favoriteInProgress = false;
    }

    void onCancelFavoriteSuccess(CommentActionBarView view, boolean isCollected, ShareSelectPopup popup) {
        showToast(R.string.favorite_cancel_success);
        view.setFavorited(!isCollected);
        if (popup != null && oneKeyShare.isShowing()) {
            popup.setCollected(!isCollected);
        }
        favoriteInProgress = false;
    }

    void onCancelFavoriteError(Throwable throwable) {
        showErrorToast(R.string.favorite_cancel_fail);
        throwable.printStackTrace();
        favoriteInProgress = false;
    }

    /**
     * Loading indicator inflated from a layout whose image must hold an AnimationDrawable.
     * startAnimation and stopAnimation cast it and would throw ClassCastException otherwise.
     */
    private final class LoadingView extends RelativeLayout implements AnimatedView {
        private ImageView loadingImage;

        public LoadingView(Context context) {
            super(context);
            LayoutInflater.from(getContext()).inflate(R.layout.view_dark_page_loading, this);

            loadingImage = (ImageView) findViewById(R.id.custom_load_image_view);
        }

        @Override
        public final void startAnimation() {
            AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            loadingAnimation.start();
        }

        @Override
        public final void stopAnimation() {
            AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            loadingAnimation.stop();
        }
    }
}
