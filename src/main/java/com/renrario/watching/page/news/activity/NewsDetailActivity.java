/*
 * Shows one news article as HTML in a WebView that sits in a list header, followed by adapter rows
 * for share buttons, related news and paged comments, plus a bottom bar for commenting, favoriting
 * and sharing. onCreate reads the id from the intent and calls loadNews, which fetches the detail,
 * fills the raw HTML template off the main thread and hands the result to onNewsLoaded. When the
 * WebView first reports full progress, article images are downloaded and injected by element id,
 * and 1.5 s later related news is requested. Success or failure of that request starts the first
 * comment page, and later pages load as the list end comes into view. Visible time and scroll
 * position are gathered across onResume and onPause and reported in onDestroy.
 */
package com.renrario.watching.page.news.activity;

import android.annotation.TargetApi;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.activity.ToolbarStyle;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.event.CollectAddOrRemoveEvent;
import com.renrario.watching.model.Comment;
import com.renrario.watching.model.Image;
import com.renrario.watching.model.News;
import com.renrario.watching.model.NewsDetail;
import com.renrario.watching.page.news.CommentInfo;
import com.renrario.watching.page.news.NewsType;
import com.renrario.watching.page.news.view.CommentActionBarView;
import com.renrario.watching.page.news.view.NewsDetailCommentTitleView;
import com.renrario.watching.page.news.view.NewsDetailShareView;
import com.renrario.watching.page.news.view.RelatedNewsView;
import com.renrario.watching.page.pic.view.InputPopup;
import com.renrario.watching.presenter.CommentPresenter;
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
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.FileUtils;
import com.renrario.watching.utils.ImageUtils;
import com.renrario.watching.utils.NumberUtils;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.dialog.ConfirmDialog;
import com.renrario.watching.view.widget.FooterView;
import com.renrario.watching.view.widget.NewsCommentView;
import com.renrario.watching.view.widget.ScrolledWebView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsDetailActivity extends BaseActivity {

	static final String TAG = NewsDetailActivity.class.getSimpleName();

	public static void start(Activity activity, String alias, String id) {
		start(activity, alias, id, false);
	}

	/**
	 * The extra keys "news_id", "jump_comment" and "channel_name" must match the keys read back in
	 * onCreate. The alias becomes the channel name, which gates every stats call on this page.
	 */
	public static void start(Activity activity, String alias, String id,
			boolean jumpComment) {
		Intent intent = new Intent(activity, NewsDetailActivity.class);
		intent.putExtra("news_id", id);
		intent.putExtra("jump_comment", jumpComment);
		intent.putExtra("channel_name", alias);
		activity.startActivity(intent);
	}

	private String channelName;
	/**
	 * Created on first use in showInputPopup and reused afterward, so typed text stays until a
	 * successful send clears it.
	 */
	InputPopup inputPopup;
	/**
	 * Favorite state when the page opened. It comes from FavoriteDao when logged out, or from the
	 * loaded detail when logged in. onDestroy compares it with the action bar to detect a removal.
	 */
	boolean favorited;
	/**
	 * Set in onCreate and nulled in onDestroy. Asynchronous image callbacks read it to skip UI
	 * work once the page is gone.
	 */
	Activity activity;
	ListView listView;
	private ViewGroup listViewContainer;
	PullToRefreshListView pullToRefreshListView;
	/**
	 * Holds the WebView. It is attached to the list in onNewsLoaded, not here.
	 */
	View headerView;
	FooterView footerView;
	ScrolledWebView webView;
	CommentActionBarView commentActionBar;
	ContentListAdapter contentAdapter;
	private NewsPresenter newsPresenter;
	String newsId;
	NewsDetail newsDetail;

	ShareSelectPopup sharePopup;
	/**
	 * Built on the first share and kept. Later shares reuse its image, content and URL and only
	 * change the method and title.
	 */
	private ShareSelectModel shareModel;
	boolean jumpComment;

	/**
	 * Base URL for the rendered HTML. Relative image links resolve under it, and MyWebViewClient
	 * intercepts every URL that starts with it.
	 */
	String urlScheme = "zaikan://com.renrario.watching/";

	private int relatedNewsCount = 3;// 相关新闻条数

	/**
	 * Cleared once a comment page yields nothing new. After that, loadMoreComments removes the
	 * footer instead of requesting.
	 */
	boolean hasMoreComments = true;
	/**
	 * Set when any comment request finishes, successful or not. loadMoreComments does nothing
	 * until then.
	 */
	boolean commentsLoaded = false;

	private long resumeTime = 0;// 页面可见的起始时间
	private long totalReadTime = 0;// 页面总的可见时间,单位ms。
	int scrollY = 0;
	/**
	 * Starts at 1 rather than 0. onPause overwrites it with the scaled content height.
	 */
	int contentHeight = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setToolbar(ToolbarStyle.RETURN_TITLE_ICON, null,
				R.drawable.icon_more, shareClickListener);
		setContentView(R.layout.activity_news_detail);

		// Inflated without a parent because it becomes a list header later.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.news_detail_list_header, null);
		webView = (ScrolledWebView) headerView
				.findViewById(R.id.content_webview);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
		// Pulling is disabled. The widget is used only for its last-item-visible callback, which
		// drives comment paging.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = pullToRefreshListView.getRefreshableView();
		commentActionBar = (CommentActionBarView) findViewById(R.id.view_comment_action_bar);

		listViewContainer = (ViewGroup) findViewById(R.id.ListViewContainer);
		// The loading layout swaps between loading, error and content over this container.
		getLoadingLayout().setContainerView(listViewContainer);

		WebSettings settings = webView.getSettings();
		// JavaScript is needed because image sources are filled in later by running script against
		// the placeholder ids.
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

		if (footerView == null) {
			footerView = new FooterView(getApplicationContext());
		}
		// The footer is added only when the list has none, so it is never attached twice. It
		// starts hidden until a comment request shows it.
		if (pullToRefreshListView.getRefreshableView().getFooterViewsCount() == 0) {
			pullToRefreshListView.getRefreshableView().addFooterView(
					footerView);
			footerView.setStatus(FooterView.STATUS_HIDDEN);
		}

		commentActionBar
				.setOnCommentActionBarClickListener(commentActionListener);
		// Reaching the last row requests the next comment page.
		pullToRefreshListView
				.setOnLastItemVisibleListener(this::loadMoreComments);

		// Popup buttons go through share() with no prefix. Copy or open URL fills in the article's
		// share URL, and does nothing until the detail has loaded.
		sharePopup = WatchingShareManager.getInstance()
				.getMediaPageOneKeyShare(this, null,
						new ShareActionListener() {

					@Override
					public void onShareBtnClicked(
							ShareSelectModel model, ShareTask shareTask) {
						share(model.getMethod(), shareTask, "");
					}

					@Override
					public void onCopyUrlOrGotoUrlClicked(
							ShareSelectModel shareRouterModel, Runnable shareTask) {
						if (newsDetail != null) {
							shareRouterModel.setWeb_url(newsDetail.shareURL);
							shareTask.run();
						}
					}
				});
		sharePopup.setShareHandler(shareListener);
		// The popup's favorite item toggles using the popup's own collected flag as the old state.
		sharePopup.setItemClickListener(ShareMethod.FAVORITE, v -> onFavoriteItemClick());
		View reply = getLoadingLayout().getErrorView();
		// Tapping the error view retries the same id.
		reply.setOnClickListener(v -> loadNews(newsId));
		newsPresenter = new NewsPresenter(getApplicationContext());

		Intent i = getIntent();
		newsId = i.getStringExtra("news_id");
		channelName = i.getStringExtra("channel_name");
		jumpComment = i.getBooleanExtra("jump_comment", false);
		loadNews(newsId);

		// Logged-out state comes from local storage. Logged-in state is set from the loaded detail
		// in onNewsLoaded.
		if (!AccountManager.getInstance().isUserLogin()) {
			favorited = new FavoriteDao(TTYCApplication.appContext)
					.isFavorite(newsId);
			commentActionBar.setFavorited(favorited);
		}

	}

	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showSharePopup();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the start of a visible stretch. onPause adds its length, so resuming at 10,000 ms
		// and pausing at 25,000 ms adds 15,000 ms.
		resumeTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		totalReadTime += System.currentTimeMillis() - resumeTime;
		// Saved here because onDestroy reports the values from the last pause. With a content
		// height of 2,000 and scale 1.0, contentHeight becomes 2,000.
		scrollY = webView.getScrollY();
		contentHeight = (int) (webView.getContentHeight() * webView
				.getScaleY());
	}

	@Override
	protected void onDestroy() {
		// Reading stats are sent only when a channel name was given. Progress is in whole
		// percent, so 900 / 2000 reports 45. Duration is in whole seconds, so 12,345 ms reports
		// 12.
		if (!TextUtils.isEmpty(channelName)) {
			if (webView != null && contentHeight > 0) {
				UserActionManager.getInstance(this).getApi()
						.onDetailExitPosition(this, channelName, scrollY * 100 / contentHeight);
			}
			UserActionManager
					.getInstance(this)
					.getApi()
					.onDetailPageReadingDuration(this, channelName, (int) (totalReadTime / 1000));
		}
		// 取消收藏后通知收藏列表刷新
		if (newsDetail != null && favorited && !commentActionBar.isFavorited()) {
			CollectAddOrRemoveEvent event = new CollectAddOrRemoveEvent();
			event.isAdd = false;
			event.itemId = newsId;
			bus.post(event);
		}
		// Pending share image callbacks see null here and skip their UI work.
		activity = null;
		super.onDestroy();
	}

	/**
	 * Fills or reuses shareModel and then runs shareTask. Nothing happens before the detail has
	 * loaded. A non-empty prefix gets " // " and then the title, so prefix "Nice" and title "T"
	 * give "Nice // T". An empty prefix gives just the title.
	 */
	private void share(ShareMethod shareMethod, final ShareTask shareTask,
			String shareContentPrefix) {
		final NewsDetail notNullNewsInfo = newsDetail;

		if (notNullNewsInfo == null) {
			return;
		}
		// 已有图片，不用再请求图片数据了。
		if (shareModel != null) {
			shareModel.setMethod(shareMethod);
			// Progress is shown only for Weibo. shareListener dismisses it on a Weibo success,
			// failure or cancel.
			if (shareMethod == ShareMethod.SinaWeibo) {
				showProgress("", true);
			}
			shareContentPrefix = TextUtils.isEmpty(shareContentPrefix) ? ""
					: shareContentPrefix + " // ";
			String shareContet = shareContentPrefix + notNullNewsInfo.title;
			shareModel.setTitle(shareContet);
			sharePopup.updateModelAttributes(shareModel);
			shareTask.mergeModel(shareModel);
			shareTask.run();
			return;
		}

		if (shareMethod == ShareMethod.SinaWeibo) {
			showProgress("", true);
		}

		shareModel = new ShareSelectModel();
		shareModel.setMethod(shareMethod);
		shareContentPrefix = TextUtils.isEmpty(shareContentPrefix) ? ""
				: shareContentPrefix + " // ";
		String shareContet = shareContentPrefix + notNullNewsInfo.title;
		shareModel.setTitle(shareContet);
		shareModel.setContent(notNullNewsInfo.summary);
		// set url
		shareModel.setWeb_url(notNullNewsInfo.shareURL);

		// No image in the article means the logo URL and the app icon are used, and the task runs
		// synchronously. Otherwise the small-size image is fetched without disk cache, and the
		// task runs from the fetch callback.
		String articleImageUrl = notNullNewsInfo
				.getFirstImageUrl(NewsType.NEWS);
		if (TextUtils.isEmpty(articleImageUrl)) {// 文章中没有图片时
			String logoUrl = notNullNewsInfo
					.getLogoURL(TTYCApplication.appContext);
			shareModel.setImgUrl(logoUrl);
			Bitmap logo = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon);
			shareModel.setImage(logo);
			sharePopup.updateModelAttributes(shareModel);
			shareTask.mergeModel(shareModel);
			shareTask.run();
			return;
		}
		shareModel.setImgUrl(ImageUtils.getSizedUrl(ImageUtils.ImageSize.SMALL,
				articleImageUrl));

		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
				Uri.parse(ImageUtils.getSizedUrl(ImageUtils.ImageSize.SMALL,
						articleImageUrl))).disableDiskCache().build();

		DataSource<CloseableReference<CloseableImage>> dataSource = Fresco
				.getImagePipeline().fetchDecodedImage(imageRequest, getApplicationContext());
		// CallerThreadExecutor runs these callbacks on the thread that delivers the result, so the
		// UI work is posted to the main thread. Once onDestroy has nulled activity, or the
		// activity is finishing, the share is skipped. activity is read once, as onDestroy may
		// null it meanwhile.
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			public void onNewResultImpl(@Nullable Bitmap bitmap) {
				// You can use the bitmap in only limited ways
				// No need to do any cleanup.
				bitmap = ImageUtils.createThumbnail(bitmap);
				// A thumbnail of the fetched bitmap replaces the model's image before the task is
				// merged and run.
				shareModel.setImage(bitmap);
				Activity current = activity;
				if (current != null && !current.isFinishing()) {
					current.runOnUiThread(new Runnable() {
						public void run() {
							sharePopup.updateModelAttributes(shareModel);
							shareTask.mergeModel(shareModel);
							shareTask.run();
						}
					});
				}

			}

			@Override
			public void onFailureImpl(
					DataSource<CloseableReference<CloseableImage>> dataSource) {
				// On failure the app icon and logo URL replace the article image URL that was set
				// before the fetch.
				Bitmap defaultBitMap = BitmapFactory.decodeResource(
						getResources(), R.drawable.icon);
				shareModel.setImage(defaultBitMap);
				shareModel.setImgUrl(notNullNewsInfo
						.getLogoURL(TTYCApplication.appContext));
				Activity current = activity;
				if (current != null && !current.isFinishing()) {
					current.runOnUiThread(new Runnable() {
						public void run() {
							sharePopup.updateModelAttributes(shareModel);
							shareTask.mergeModel(shareModel);
							shareTask.run();
						}
					});
				}
			}
		}, CallerThreadExecutor.getInstance());

	}

	/**
	 * Dismisses progress only for Weibo, matching the Weibo-only showProgress in share.
	 */
	private ShareResultListener shareListener = new ShareResultListener() {
		@Override
		public void onSuccess(PlatformType type) {
			super.onSuccess(type);
			if (type == PlatformType.SinaWeibo) {
				NewsDetailActivity.this.dismissProgress();
			}
		}

		@Override
		public void onFailure(PlatformType type) {
			super.onFailure(type);
			if (type == PlatformType.SinaWeibo) {
				NewsDetailActivity.this.dismissProgress();
			}
		}

		@Override
		public void onCancel(PlatformType type) {
			super.onCancel(type);
			if (type == PlatformType.SinaWeibo) {
				NewsDetailActivity.this.dismissProgress();
			}
		}
	};

	private CommentActionBarView.OnCommentActionBarListener commentActionListener = new CommentActionBarView.OnCommentActionBarListener() {
		@Override
		public void onInputClick() {
			// Logged-out users get a confirm dialog whose confirm starts login. The input popup is
			// not shown.
			if (!AccountManager.getInstance().isUserLogin()) {
				ConfirmDialog.show(NewsDetailActivity.this,
						getString(R.string.send_comment_login_title), "",
						dialog -> AccountManager.getInstance().doLogin(NewsDetailActivity.this));
			} else {
				showInputPopup();
			}
		}

		@Override
		public void onCommentClick() {
			scrollToComments();
		}

		@Override
		public void onFavoriteClick(boolean isFavorited) {
			toggleFavorite(isFavorited);
		}

		@Override
		public void onShareClick() {
			showSharePopup();
		}
	};

	InputPopup.OnCommentInputPopupListener inputPopupListener = new InputPopup.OnCommentInputPopupListener() {
		@Override
		public void onSend(String content, boolean shareToWeibo) {
			// Login is checked again at send time. If the session has ended, only login is opened
			// and the typed text stays.
			if (AccountManager.getInstance().isUserLogin()) {
				sendComment(newsId, content);
				if (shareToWeibo) {
					shareCommentToWeibo(content);
				}
			} else {
				AccountManager.getInstance().doLogin(NewsDetailActivity.this);
			}
		}
	};

	/**
	 * The like is shown at once in onLiked. The request's result is ignored; a failure takes the
	 * like back and shows the error.
	 */
	private void likeComment(Comment comment) {
		// The vote count is saved before the request so a failure can restore it.
		final int vote = comment.vote;
		CommentPresenter.likeComment(comment.comment_id)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
				}, e -> {
					comment.setLiked(false);
					comment.vote = vote;
					contentAdapter.notifyDataSetChanged();
					showError(e);
				});
		// The like stat is sent at once, whatever the request's outcome.
		UserActionManager.getInstance(getApplicationContext()).getApi()
				.onCommentLike(getApplicationContext(), comment.user_id);
	}

	private void shareCommentToWeibo(String content) {
		// The comment text becomes the share prefix, so the shared title reads "comment // article
		// title".
		ShareResultListener listener = new ShareResultListener() {
		};
		listener.disable();
		ShareTask shareTask = new ShareTask(activity, listener);
		share(ShareMethod.SinaWeibo, shareTask, content);
	}

	private void sendComment(String newsId, String content) {
		// Both onCommentSent and onCommentSendFailed dismiss this progress.
		showProgress("", false);
		addSubscription(CommentPresenter.addComment(newsId, content)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> onCommentSent(response),
						e -> onCommentSendFailed()));
	}

	private void showSharePopup() {
		if (sharePopup != null && !sharePopup.isShowing()) {
			// The popup's collected flag is synced from the action bar before showing, so its
			// favorite item matches the current state.
			sharePopup.setCollected(commentActionBar.isFavorited());
			sharePopup.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}
	}

	private void confirmDeleteComment(Comment comment) {
		// deleteComment runs only when the dialog is confirmed.
		ConfirmDialog.show(this,
				getResources().getString(R.string.comment_delete_confirm_title),
				"", "\u786e\u5b9a", "\u53d6\u6d88", dialog -> deleteComment(comment));
	}

	private void showInputPopup() {
		if (inputPopup == null) {
			inputPopup = new InputPopup(this, "");
			inputPopup.setSendListener(inputPopupListener);
			inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
		}
		inputPopup.showAtLocation(pullToRefreshListView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * oldFavStatus is the state before the toggle. Calls are ignored until the detail has loaded,
	 * and also while a request is pending. Each of the six result handlers clears
	 * favoriteInProgress again.
	 */
	private void toggleFavorite(boolean oldFavStatus) {
		if (newsDetail == null) {
			return;
		}
		FavoritePresenter favoritePresenter = new FavoritePresenter();
		if (favoriteInProgress) {
			return;
		}
		favoriteInProgress = true;
		// Logged out: the presenter toggles using the whole detail, with results going to
		// onFavoriteToggled or onFavoriteToggleFailed. Logged in: the server is asked to add or
		// cancel by news id.
		if (!AccountManager.getInstance().isUserLogin()) {
			addSubscription(favoritePresenter
					.toggleFavorite(newsDetail, NewsType.NEWS, oldFavStatus)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> onFavoriteToggled(oldFavStatus),
							e -> onFavoriteToggleFailed(oldFavStatus)));
			return;
		}
		if (!oldFavStatus) {
			// add to favorite
			addSubscription(favoritePresenter
					.addFavorite(newsDetail.newsId)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> onFavoriteAdded(oldFavStatus),
							this::onFavoriteAddFailed));

		} else {
			// cancel favorite
			addSubscription(favoritePresenter
					.cancelFavorite(newsDetail.newsId)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> onFavoriteCanceled(oldFavStatus),
							this::onFavoriteCancelFailed));
		}
	}


	/**
	 * Guards toggleFavorite against overlapping requests. It is set before a request and cleared
	 * in every success and failure handler.
	 */
	boolean favoriteInProgress = false;

	void onFavoriteItemClick() {
		UserActionManager.getInstance(getApplicationContext()).getApi()
				.onPanelShareCollect(TTYCApplication.appContext);
		// Toggles only while the popup is showing, passing its collected flag as the old state.
		if (sharePopup != null && sharePopup.isShowing()) {
			toggleFavorite(sharePopup.isCollected());
		}
	}

	/**
	 * The UI flips only after success. An old state of false makes the bar and popup show
	 * favorited and the toast report success.
	 */
	void onFavoriteToggled(boolean oldFavStatus) {
		commentActionBar.setFavorited(!oldFavStatus);
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.setCollected(!oldFavStatus);
		}
		showToast(!oldFavStatus ? getString(R.string.favorite_success)
				: getString(R.string.favorite_cancel_success));
		favoriteInProgress = false;
	}

	void onFavoriteToggleFailed(boolean oldFavStatus) {
		showErrorToast(!oldFavStatus ? getString(R.string.favorite_fail)
				: getString(R.string.favorite_cancel_fail));
		favoriteInProgress = false;
	}

	void onFavoriteAdded(boolean oldFavStatus) {
		showToast(R.string.favorite_success);
		commentActionBar.setFavorited(!oldFavStatus);
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.setCollected(!oldFavStatus);
		}
		favoriteInProgress = false;
	}

	void onFavoriteAddFailed(Throwable e) {
		showErrorToast(R.string.favorite_fail);
		e.printStackTrace();
		favoriteInProgress = false;
	}

	void onFavoriteCanceled(boolean oldFavStatus) {
		showToast(R.string.favorite_cancel_success);
		commentActionBar.setFavorited(!oldFavStatus);
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.setCollected(!oldFavStatus);
		}
		favoriteInProgress = false;
	}

	void onFavoriteCancelFailed(Throwable e) {
		showErrorToast(R.string.favorite_cancel_fail);
		e.printStackTrace();
		favoriteInProgress = false;
	}

	void loadNews(String news_id) {
		// The fetch and the HTML build run on a new thread, and both results arrive on the main
		// thread. A failure shows the error view, whose click retries.
		showLoading();
		addSubscription(newsPresenter.getNewsDetail(news_id)
				.map(this::buildNewsHtml)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onNewsLoaded,
						this::onNewsLoadFailed));
	}

	/**
	 * 将新闻段落拼成网页内容
	 */
	NewsDetail buildNewsHtml(NewsDetail detail) {
		// The template is read on each call. Its [DU_NEWS_TITLE], [DU_NEWS_SOURCE],
		// [DU_NEWS_CONTENT] and [DU_NEWS_TIME] markers are replaced below.
		String template = FileUtils.readRawNewsDetail(getApplicationContext());
		String content;
		if (detail != null && !CollectionUtils.isEmpty(detail.segments)) {
			StringBuilder builder = new StringBuilder();
			List<NewsDetail.NewsSegment> imageSegments = new ArrayList<NewsDetail.NewsSegment>();
			// Text segments are HTML-encoded into paragraphs. Image segments become linked
			// placeholders with an empty src. Segments of any other type are skipped.
			for (NewsDetail.NewsSegment segment : detail.segments) {
				if (segment.type.equalsIgnoreCase("text")) {
					builder.append("<p>").append(TextUtils.htmlEncode(segment.text)).append("<p>");
					continue;
				}
				if (segment.type.equalsIgnoreCase("image")) {
					imageSegments.add(segment);
					// The index counts images only. Segments text, image, text, image give ids
					// IMG_ID_0 and IMG_ID_1 and link index=0 and index=1. These indices must match
					// the ones used in onProgressChanged, shouldOverrideUrlLoading and
					// showPhotoBrowser.
					int size = imageSegments.size();
					builder.append("<div class=\"article-detail-img-wrap\" style=\"text-align: center;\"><a href=\"[RESOURCE_SCHEMA]/index=[RESOURCE_INDEX]\"><img id=\"[RESOURCE_ID]\" src=\"[RESOURCE_URI]\" style=\"text-align:center;width:%dpx;height:%dpx;\"/></a></div>"
							.replace("[RESOURCE_SCHEMA]", "zaikan_image")
							.replace("[RESOURCE_INDEX]", String.valueOf(size - 1))
							.replace("[RESOURCE_ID]", "IMG_ID_" + String.valueOf(size - 1))
							.replace("[RESOURCE_URI]", ""));
				}
			}
			// Kept on the detail for image loading and the photo browser.
			detail.imageSegments = imageSegments;
			content = builder.toString();
		} else {
			content = "";
		}
		String html = template.replace("[DU_NEWS_TITLE]", TextUtils.htmlEncode(detail.title))
				.replace("[DU_NEWS_SOURCE]", TextUtils.htmlEncode(detail.source))
				.replace("[DU_NEWS_CONTENT]", content);
		long time = detail.time;
		long currentTimeMillis = System.currentTimeMillis();
		Date date = new Date(time);
		Date now = new Date(currentTimeMillis);
		// Date.getYear returns the year minus 1900, which is enough for comparison. An item from
		// last year gets the pattern with the year, and one from this year gets month and day
		// only.
		int year = date.getYear();
		int currentYear = now.getYear();
		DateFormat format = new SimpleDateFormat("MM\u6708dd\u65e5");
		// 非今年的新闻显示年份
		detail.htmlContent = html.replace("[DU_NEWS_TIME]",
				(year < currentYear ? new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5") : format).format(time));
		return detail;
	}

	void onNewsLoaded(NewsDetail detail) {
		newsDetail = detail;
		// Removing first keeps a retry from adding the header twice. The header is added before
		// setting the adapter, which older platform versions require.
		listView.removeHeaderView(headerView);
		listView.addHeaderView(headerView);
		// Using urlScheme as base URL makes relative image links resolve under it for
		// MyWebViewClient.
		webView.loadDataWithBaseURL(urlScheme, detail.htmlContent,
				"text/html", "utf-8", null);
		// The new adapter has no rows until related news finishes, which sets the share and
		// comment-title flags.
		contentAdapter = new ContentListAdapter(this);
		pullToRefreshListView.setAdapter(contentAdapter);
		commentActionBar.setCommentCount(detail.commentCounts);
		if (AccountManager.getInstance().isUserLogin()) {
			favorited = detail.isFavorited();
			commentActionBar.setFavorited(favorited);
		}
		getLoadingLayout().showContent();
	}

	void onNewsLoadFailed(Throwable e) {
		getLoadingLayout().showError();
		e.printStackTrace();
	}

	/**
	 * Comments are first requested once the related-news request ends: starting at the first
	 * page, with no cursor and vip 1. Setting the comment flag here is what makes the title row appear.
	 */
	void onRelatedNewsLoaded(String newsId, List<News> list) {
		contentAdapter.setShareAdded(true);
		contentAdapter.setNewsList(list);
		contentAdapter.setCommentAdded(true);
		contentAdapter.notifyDataSetChanged();
		loadComments(newsId, null, 1);
	}

	/**
	 * On failure the share row and the comment title are added without related news, and
	 * comments are requested as after related news.
	 */
	void onRelatedNewsFailed(Throwable e) {
		contentAdapter.setShareAdded(true);
		contentAdapter.setCommentAdded(true);
		contentAdapter.notifyDataSetChanged();
		loadComments(newsId, null, 1);
		e.printStackTrace();
	}

	void onCommentSent(BaseResponse response) {
		dismissProgress();
		// With no comment in the response, only the toast runs and the popup stays open.
		Comment data = (Comment) response.data;
		if (data != null) {
			inputPopup.clearText();
			inputPopup.dismiss();
			// The new comment goes to the top. The count is also incremented on newsDetail, so
			// later deletes count from it.
			contentAdapter.getComments().add(0, data);
			contentAdapter.notifyDataSetChanged();
			commentActionBar.setCommentCount(++newsDetail.commentCounts);
			// Same test as in scrollToComments. Scrolling happens when the article still reaches
			// the list's bottom edge. For example, list top 100, list height 1,000 and web height
			// 3,000 give -1,900, and a web view at 100 is not above it, so the page scrolls to
			// comments.
			int listBottom = getLocationY(listView) + listView.getHeight()
					- webView.getHeight();
			if (!(getLocationY(webView) < listBottom)) {
				scrollToComments();
			}
		}
		showToast(R.string.send_comment_sucess);
	}

	void onCommentSendFailed() {
		dismissProgress();
		showErrorToast(R.string.send_comment_fail);
	}

	void deleteComment(Comment comment) {
		showProgress("", false);
		addSubscription(CommentPresenter.deleteComment(comment.comment_id)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> onCommentDeleted(comment),
						e -> onCommentDeleteFailed(e)));
	}

	void onCommentDeleted(Comment comment) {
		dismissProgress();
		commentActionBar.setCommentCount(--newsDetail.commentCounts);
		contentAdapter.getComments().remove(comment);
		contentAdapter.notifyDataSetChanged();
		showToast(R.string.delete_success);
	}

	void onCommentDeleteFailed(Throwable e) {
		dismissProgress();
		showToast(R.string.delete_fail);
		e.getMessage();
	}

	void loadMoreComments() {
		// Waits for the first comment request to finish. With comments shown, the next page is
		// keyed by the last comment's id and vip. Without any, it restarts from the first page
		// with vip 1.
		if (commentsLoaded) {
			if (hasMoreComments) {
				List<Comment> comments = contentAdapter.getComments();
				if (CollectionUtils.isNotEmpty(comments)) {
					Comment last = comments.get(comments.size() - 1);
					loadComments(newsId, last.comment_id, last.vip);
				} else {
					loadComments(newsId, null, 1);
				}
				UserActionManager.getInstance(activity).getApi()
						.onCommentQueryMore(activity);
			} else if (footerView != null) {
				// With no more comments, the footer is removed instead of requesting.
				pullToRefreshListView.getRefreshableView().removeFooterView(
						footerView);
			}
		}
	}

	/**
	 * 过滤掉已经显示过的评论
	 */
	List<Comment> filterNewComments(CommentInfo info) {
		List<Comment> list;
		// A null response yields null, which onCommentsLoaded treats as empty, and paging stops.
		if (info != null) {
			List<Comment> comments = contentAdapter.getComments();
			List<Comment> loaded = info.comments;
			if (CollectionUtils.isNotEmpty(comments)
					&& CollectionUtils.isNotEmpty(loaded)) {
				// Ids already shown are collected and loaded comments with those ids are dropped.
				// Shown {a, b} and loaded {b, c} give [c]. A page made only of duplicates becomes
				// empty and also ends paging.
				Map<String, String> ids = new HashMap<String, String>();
				for (Comment comment : comments) {
					ids.put(comment.comment_id, comment.comment_id);
				}
				list = new ArrayList<Comment>();
				for (Comment comment : loaded) {
					if (!ids.containsKey(comment.comment_id)) {
						list.add(comment);
					}
				}
			} else {
				list = loaded;
			}
		} else {
			list = null;
		}
		return list;
	}

	void onCommentsLoaded(List<Comment> list) {
		// An empty or null list ends paging. Otherwise the comments are appended after the ones
		// already shown.
		footerView.setStatus(FooterView.STATUS_HIDDEN);
		commentsLoaded = true;
		if (CollectionUtils.isNotEmpty(list)) {
			contentAdapter.getComments().addAll(list);
			contentAdapter.notifyDataSetChanged();
		} else {
			hasMoreComments = false;
		}
		// When opened to jump to comments, the scroll runs 100 ms later on the main thread. A
		// downward scroll leaves atBottom false, so later pages do not jump again.
		if (jumpComment && atBottom) {
			Observable.just(null).delay(100, TimeUnit.MILLISECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(o -> scrollToComments(),
							e -> e.printStackTrace());
		}
	}

	void onCommentsLoadFailed(Throwable e) {
		// Marking loaded lets the next last-item event try again. hasMoreComments is left
		// unchanged.
		commentsLoaded = true;
		footerView.setStatus(FooterView.STATUS_HIDDEN);
		e.printStackTrace();
	}

	/**
	 * Ordinals are the view type ids, so getItemViewType returns 0 to 3 and getViewTypeCount
	 * returns 4.
	 */
	private enum ViewType {
		NEWS, COMMENT, COMMENT_TITLE, SHARE
	}

	/**
	 * Rows are the share buttons, related news when present, the comment title and then comments.
	 * getItem and getItemId carry no data, and views are chosen by position alone.
	 */
	protected class ContentListAdapter extends BaseAdapter {

		private boolean mShareAdded;
		private boolean mCommentAdded;

		private List<News> mNewsList;
		/**
		 * Owned by the adapter but changed directly by the activity through getComments when
		 * adding, deleting and paging.
		 */
		List<Comment> mComments = new ArrayList<Comment>();

		private Context mContext;

		public ContentListAdapter(Context context) {
			this.mContext = context;
		}

		public List<Comment> getComments() {
			return mComments;
		}

		public void setNewsList(List<News> newsList) {
			this.mNewsList = newsList;
		}

		public void setShareAdded(boolean add) {
			this.mShareAdded = add;
		}

		/**
		 * Comment rows start at adapter position 3, after the share row (0), the related-news row
		 * (1) and the comment title (2). For example, position 5 maps to mComments.get(2). Without
		 * related news the title sits at 1 and comments start at 2, as in getItemViewType.
		 */
		private Comment getComment(int position) {
			return mComments.get(position - (CollectionUtils.isEmpty(mNewsList) ? 2 : 3));
		}

		public void setCommentAdded(boolean hasCommentAdded) {
			mCommentAdded = hasCommentAdded;

		}

		/**
		 * Starts at -1 and adds one per present section. Share, related news and title give 2.
		 * Without related news the result is 1.
		 */
		public int getCommentTitlePosition() {
			int index = -1;
			if (mShareAdded) {
				index++;
			}
			if (CollectionUtils.isNotEmpty(mNewsList)) {
				index++;
			}
			if (mCommentAdded) {
				index++;
			}
			return index;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mShareAdded) {
				count++;
			}
			if (CollectionUtils.isNotEmpty(mNewsList)) {
				count++;
			}
			if (mCommentAdded) {
				count++;
				if (CollectionUtils.isNotEmpty(mComments)) {
					count += mComments.size();
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View view = convertView;
			// convertView is reused only when it already has the type's class. Otherwise a fresh
			// view is built below.
			if (convertView == null) {
				if (type == ViewType.SHARE.ordinal()) {
					view = new NewsDetailShareView(mContext);
				}
				else if (type == ViewType.NEWS.ordinal()) {
					view = new RelatedNewsView(mContext);
				} else if (type == ViewType.COMMENT_TITLE.ordinal()) {
					view = new NewsDetailCommentTitleView(mContext);
				} else if (type == ViewType.COMMENT.ordinal()) {
					view = new NewsCommentView(mContext);
				}
			}
			if (type == ViewType.SHARE.ordinal()) {
				NewsDetailShareView shareView = (view instanceof NewsDetailShareView ? (NewsDetailShareView) view
						: new NewsDetailShareView(mContext));
				shareView.setOnShareClickListener(mOnShareClickListener);
				view = shareView;
			}
			if (type == ViewType.NEWS.ordinal()) {
				RelatedNewsView newsView = (view instanceof RelatedNewsView ? (RelatedNewsView) view
						: new RelatedNewsView(mContext));
				newsView.setData(mNewsList);
				newsView.setOnNewsClickListener(mOnNewsClickListener);
				view = newsView;
			} else if (type == ViewType.COMMENT_TITLE.ordinal()) {
				NewsDetailCommentTitleView commentTitle = (view instanceof NewsDetailCommentTitleView ? (NewsDetailCommentTitleView) view
						: new NewsDetailCommentTitleView(mContext));
				commentTitle
						.setOnLabelChangedListener(mOnCommentLableChangedListener);
				commentTitle.updateVisibility();
				view = commentTitle;
			} else if (type == ViewType.COMMENT.ordinal()) {
				NewsCommentView commentView = (view instanceof NewsCommentView ? (NewsCommentView) view
						: new NewsCommentView(mContext));
				Comment comment = getComment(position);
				commentView.setData(comment);
				commentView.setOnCommentActionListener(mOnCommentActionListener);
				view = commentView;
			}
			return view;
		}

		/**
		 * Each button sends its channel stat when a channel is known, then shares with a new task
		 * and shareListener.
		 */
		private NewsDetailShareView.OnShareClickListener mOnShareClickListener = new NewsDetailShareView.OnShareClickListener() {
			@Override
			public void onWeiboClick() {
				if (!TextUtils.isEmpty(channelName)) {
					UserActionManager.getInstance(activity).getApi()
							.onShareWeibo(activity, channelName);
				}
				ShareTask shareTask = new ShareTask(activity, shareListener);
				share(ShareMethod.SinaWeibo, shareTask, "");
			}

			@Override
			public void onWeichatFriend() {
				if (!TextUtils.isEmpty(channelName)) {
					UserActionManager.getInstance(activity).getApi()
							.onShareWechat(activity, channelName);
				}
				ShareTask shareTask = new ShareTask(activity, shareListener);
				share(ShareMethod.Wechat, shareTask, "");
			}

			@Override
			public void onWeichatCircle() {
				if (!TextUtils.isEmpty(channelName)) {
					UserActionManager.getInstance(activity).getApi()
							.onShareWechatMoments(activity, channelName);
				}
				ShareTask shareTask = new ShareTask(activity, shareListener);
				share(ShareMethod.WechatMoment, shareTask, "");
			}
		};
		private RelatedNewsView.OnNewsClickListener mOnNewsClickListener = id -> onRelatedNewsClick(id);

		/**
		 * Opens another detail page for the clicked id with the same channel. A null channel
		 * becomes empty, so the stat is skipped.
		 */
		final void onRelatedNewsClick(String newsId) {
			String alias = channelName == null ? "" : channelName;
			if (!TextUtils.isEmpty(alias)) {
				UserActionManager.getInstance(activity).getApi()
						.onNewsReferRecoLink(activity, alias);
			}
			start(NewsDetailActivity.this, alias, newsId);
		}

		private NewsDetailCommentTitleView.OnLableChanagedListener mOnCommentLableChangedListener = new NewsDetailCommentTitleView.OnLableChanagedListener() {
			@Override
			public boolean isExistComments() {
				return CollectionUtils.isNotEmpty(mComments);
			}

			@Override
			public void onPublishComment() {
				if (!AccountManager.getInstance().isUserLogin()) {
					ConfirmDialog.show(NewsDetailActivity.this,
							getString(R.string.send_comment_login_title), "",
							dialog -> AccountManager.getInstance().doLogin(NewsDetailActivity.this));
				} else {
					showInputPopup();
				}
			}
		};

		private NewsCommentView.OnCommentActionListener mOnCommentActionListener = new NewsCommentView.OnCommentActionListener() {
			@Override
			public void onLiked(Comment comment) {
				comment.setLiked(true);
				ContentListAdapter.this.notifyDataSetChanged();
				likeComment(comment);
			}

			@Override
			public void onDeleted(Comment comment) {
				confirmDeleteComment(comment);
			}
		};

		@Override
		public int getViewTypeCount() {
			return ViewType.values().length;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is always the share row. Without related news, 1 is the title and later
			// rows are comments. With related news, 1 is news, 2 the title and comments start at
			// 3. Positions with no comments fall back to the title type.
			if (position == 0) {
				return ViewType.SHARE.ordinal();
			} else if (CollectionUtils.isEmpty(mNewsList)) {
				if (position == 1) {
					return ViewType.COMMENT_TITLE.ordinal();
				} else if (CollectionUtils.isNotEmpty(mComments)) {
					return ViewType.COMMENT.ordinal();
				}
			} else {
				if (position == 1) {
					return ViewType.NEWS.ordinal();
				} else if (position == 2) {
					return ViewType.COMMENT_TITLE.ordinal();
				} else if (CollectionUtils.isNotEmpty(mComments)) {
					return ViewType.COMMENT.ordinal();
				}
			}
			return ViewType.COMMENT_TITLE.ordinal();
		}

	}


	/**
	 * Distance from the list's top to the web view's top, taken when scrolling down. It is used to
	 * return to the same place on the way back up.
	 */
	private int scrollOffset = 0;
	/**
	 * True means the next scrollToComments scrolls down to comments. False means it scrolls back
	 * to the article.
	 */
	boolean atBottom = true;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	final void scrollToComments() {
		int listBottom = getLocationY(listView) + listView.getHeight()
				- webView.getHeight();
		int slideHeight = listView.getHeight();
		if (getLocationY(webView) < listBottom) {
			atBottom = false;
		} else {
			atBottom = true;
		}
		// Short article case. listWebviewTop is where the web view has just scrolled fully off the
		// top. Being within 5 px of it, or past it, scrolls up. With list top 100 and web height
		// 600 it is -500: a top at 100 scrolls down, and a top at -502 scrolls up.
		if (webView.getHeight() < listView.getHeight()) {
			atBottom = true;
			int webViewTop = getLocationY(webView);
			int listWebviewTop = getLocationY(listView)
					- webView.getHeight();
			if (webViewTop >= listWebviewTop) {
				atBottom = !(listWebviewTop - 5 <= webViewTop
						&& webViewTop <= listWebviewTop + 5);
			} else {
				atBottom = false;
			}

		}
		if (atBottom) {
			scrollOffset = getLocationY(webView)
					- getLocationY(listView);
			if (webView.getHeight() < listView.getHeight()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// ListView positions count header views ahead of adapter rows, so the title's
					// adapter index is shifted by 2 here.
					listView.smoothScrollToPositionFromTop(contentAdapter
							.getCommentTitlePosition() + 2, 0, 300);
				} else {
					listView.setSelection(contentAdapter
							.getCommentTitlePosition() + 2);
				}
			} else {
				// Long article: the list scrolls down by one list height, then the target row is
				// placed one list height from the top.
				listView.smoothScrollBy(slideHeight, 300);
				listView.setSelectionFromTop(contentAdapter
						.getCommentTitlePosition() + 2, slideHeight);
			}
			atBottom = false;
		} else {
			if (webView.getHeight() < listView.getHeight()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					listView.smoothScrollToPositionFromTop(0, 0, 100);
				} else {
					listView.setSelection(0);
				}
			} else {
				// Back up: the list scrolls up by one list height, and row 0 is placed using the
				// saved offset. Then the direction and the offset are reset.
				listView.smoothScrollBy(-slideHeight, 300);
				listView.setSelectionFromTop(0, scrollOffset - slideHeight);
				atBottom = true;
				scrollOffset = 0;
			}

		}
	}

	/**
	 * Window coordinates, so every comparison in scrollToComments uses the same origin.
	 */
	private static int getLocationY(View v) {
		int[] coord = new int[2];
		v.getLocationInWindow(coord);
		return coord[1];
	}

	/**
	 * Comments requested per page.
	 */
	private int pageSize = 20;// 文章页面每次读取评论的条数

	private void loadComments(String newsId, String commentId, int vip) {
		// The footer shows loading until onCommentsLoaded or onCommentsLoadFailed hides it.
		// Filtering against shown comments runs on the request's thread.
		footerView.setStatus(FooterView.STATUS_LOADING);
		addSubscription(new CommentPresenter()
		.loadComments(newsId, commentId,
				this.pageSize, vip)
				.map(this::filterNewComments)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onCommentsLoaded,
						this::onCommentsLoadFailed));
	}

	protected class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// URLs under the base scheme are consumed. An image link has the prefix stripped, so
			// urlScheme + "zaikan_image/index=2" opens the browser at 2. A non-numeric index is
			// ignored. Other URLs get default handling.
			if (url.startsWith(urlScheme)) {
				if (url.startsWith(urlScheme)
						&& url.contains("zaikan_image")) {
					String indexString = url.replace(urlScheme
							+ "zaikan_image/index=", "");
					if (NumberUtils.isNumeric(indexString)) {
						int index = Integer.valueOf(indexString);
						showPhotoBrowser(index);
					}
				}
			} else {
				// 其他的url非开头链接，使用默认的方式去打开
				return super.shouldOverrideUrlLoading(view, url);
			}
			return true;
		}

	}

	protected class MyWebChromeClient extends WebChromeClient {

		public MyWebChromeClient() {
			super();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// 页面加载完成后只执行一次：加载图片并请求相关新闻
			if (newProgress == 100) {
				// Runs once: pageLoaded stays true afterward, and a finishing page is skipped.
				if (!pageLoaded && !isFinishing()) {
					pageLoaded = true;
					List<NewsDetail.NewsSegment> segments = newsDetail.imageSegments;
					if (CollectionUtils.isNotEmpty(segments)) {
						for (int i = 0; i < segments.size(); i++) {
							final int index = i;
							Image image = segments.get(i).image;
							// The URL is sized to the image's width. Images without a URL keep
							// their empty placeholder.
							final String url = ImageUtils.getSizedUrlByWidth(
									image.url, image.width);
							if (TextUtils.isEmpty(url)) {
								continue;
							}
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheOnDisk(true).build();

							ImageLoader.getInstance().loadImage(url, options,
									new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											File file = ImageLoader
													.getInstance().getDiskCache()
													.get(imageUri);
											// If the cache file is not there yet, the same
											// callback is retried after 100 ms on the main thread
											// until it appears.
											if (file == null
													|| !file.exists()) {
												Observable
														.just(null)
														.delay(100,
																TimeUnit.MILLISECONDS)
														.observeOn(
																AndroidSchedulers
																		.mainThread())
														.subscribe(
																o -> onLoadingComplete(imageUri, view, loadedImage));
												return;
											}
											String path = Uri.parse(
													"file://"
															+ file.toString())
													.toString();
											Log.e(TAG, "ImageIndex="
													+ index + ", uri="
													+ path);
											String js = "document.getElementById('IMG_ID_"
													+ index
													+ "').src=\""
													+ path
													+ "\"";
											try {
												// evaluateJavascript exists from KitKat on. Earlier
												// versions run the script as a javascript: URL.
												if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
													String url = "javascript:"
															+ js;
													webView.loadUrl(url);
												} else {
													webView.evaluateJavascript(
															js, null);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

									});

						}
					}
					// Related news is requested 1.5 s later on the main thread. Its success or
					// failure then starts the first comment page.
					Observable.just(null).delay(1500, TimeUnit.MILLISECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(o -> loadRelatedNews(o),
									this::ignoreProgressError);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						webView.setScrollY(1);
					}
				}
			}
		}

		final void loadRelatedNews(Object obj) {
			// The id is captured so the callback requests comments for the news that was loaded.
			final String id = newsDetail.newsId;
			addSubscription(newsPresenter
					.getRelatedNews(newsDetail.newsId, newsDetail.newsType, relatedNewsCount)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(list -> onRelatedNewsLoaded(id, list),
							e -> onRelatedNewsFailed(e)));
		}

		void ignoreProgressError(Throwable throwable) {

		}

	}


	/**
	 * Set at the first full progress so images and related news load only once.
	 */
	private boolean pageLoaded = false;

	/**
	 * 查看图片组图
	 * 
	 * @param index
	 */
	private void showPhotoBrowser(int index) {
		// Images are collected in segment order, so the link index from buildNewsHtml matches the
		// list position. Nothing opens when there are no images.
		if (CollectionUtils.isNotEmpty(newsDetail.imageSegments)) {
			List<NewsDetail.NewsSegment> segments = newsDetail.imageSegments;
			List<Image> images = new ArrayList<Image>();
			for (NewsDetail.NewsSegment s : segments) {
				images.add(s.image);
			}
			PhotoBrowserActivity.start(NewsDetailActivity.this, index, images);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes any open popup and consumes the key. Both popups can close in one
		// press. Default back runs only when neither was showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean handle = false;
			if (sharePopup != null && sharePopup.isShowing()) {
				sharePopup.dismiss();
				handle = true;
			}
			if (inputPopup != null && inputPopup.isShowing()) {
				inputPopup.dismiss();
				handle = true;
			}
			if (handle) {
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
