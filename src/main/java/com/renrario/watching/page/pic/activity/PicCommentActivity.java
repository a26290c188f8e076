/*
 * Shows the comments on one picture item, named by the pic_id extra, and lets a logged-in user
 * post one from a bottom input popup. onCreate reads the extras and wires the pull-to-refresh
 * list, its footer, the status view and the comment action bar. It then requests the first page
 * through loadComments, and reaching the last row requests the next one. A send from the popup
 * goes through inputListener to onCommentSent or onCommentSendError. The loading flag is shared by
 * every loadComments call and keeps one request in flight, and keyboardShow opens the popup once,
 * on the first window focus change.
 */
package com.renrario.watching.page.pic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.watching.R;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.activity.ToolbarStyle;
import com.renrario.watching.event.CommentSuccessEvent;
import com.renrario.watching.model.Comment;
import com.renrario.watching.model.NewsDetail;
import com.renrario.watching.page.news.CommentInfo;
import com.renrario.watching.page.news.view.CommentActionBarView;
import com.renrario.watching.page.pic.adapter.CommentAdapter;
import com.renrario.watching.page.pic.view.InputPopup;
import com.renrario.watching.presenter.CommentPresenter;
import com.renrario.watching.share.ShareMethod;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.sharesdk.ShareResultListener;
import com.renrario.watching.sharesdk.ShareSelectPopup;
import com.renrario.watching.sharesdk.ShareTask;
import com.renrario.watching.sharesdk.WatchingShareManager;
import com.renrario.watching.utils.ToastUtils;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.dialog.ConfirmDialog;
import com.renrario.watching.view.dialog.OnDialogActionListener;
import com.renrario.watching.view.widget.FooterView;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PicCommentActivity extends BaseActivity implements View.OnClickListener, CommentActionBarView.OnCommentActionBarListener {
    /**
     * Holds the loaded comments. Its list size decides between the full-screen loading view and
     * the footer status, and between a refresh and a load-more when the last row appears.
     */
    CommentAdapter adapter;
    private CommentActionBarView actionBar;
    /**
     * Latest list request. It is also handed to addSubscription along with the comment-post
     * requests.
     */
    private Subscription commentSubscription;
    /**
     * Starts at 0 and is passed as the offset argument of every loadComments call made in this
     * class.
     */
    int commentOffset;
    /**
     * Null until showInputPopup first runs, then reused for every later opening. onKeyDown checks
     * it for null before asking whether it is showing.
     */
    InputPopup inputPopup;
    /**
     * Send handler for the input popup. For a logged-in user it shows a progress dialog and
     * subscribes to an addComment request for picId, whose result reaches onCommentSent or
     * onCommentSendError on the main thread. A logged-out user is sent to the login flow instead,
     * and nothing is posted or shared.
     */
    private InputPopup.OnCommentInputPopupListener inputListener = new InputPopup.OnCommentInputPopupListener() {
        @Override
        public final void onSend(final String content, boolean toWeiboChecked) {
            if(AccountManager.getInstance().isUserLogin()) {
                PicCommentActivity.this.showProgressDialog(null, false);
                new CommentPresenter();
                PicCommentActivity.this.addSubscription(CommentPresenter.addComment(PicCommentActivity.this.picId, content).observeOn(AndroidSchedulers.mainThread())
                                                                                                        .subscribeOn(Schedulers.io())
                                                                                                        .subscribe(new Action1<BaseResponse>() {
                                                                                                            @Override
                                                                                                            public final void call(BaseResponse response) {
                                                                                                                onCommentSent(response);
                                                                                                            }
                                                                                                        }, new Action1<Throwable>() {
                                                                                                            @Override
                                                                                                            public final void call(Throwable throwable) {
                                                                                                                onCommentSendError();
                                                                                                            }
                                                                                                        }));
                // With the Weibo box checked, the same text is also shared to Sina Weibo right
                // after the comment request is subscribed. The share does not wait for the comment
                // result, so it runs even if posting later fails.
                if(toWeiboChecked) {
                    ShareResultListener shareResultListener = new ShareResultListener() {
                        @Override
                        public final void onSuccess(PlatformType type) {
                            super.onSuccess(type);
                        }

                        @Override
                        public final void onFailure(PlatformType type) {
                            super.onFailure(type);
                        }

                        @Override
                        public final void onCancel(PlatformType type) {
                            super.onCancel(type);
                        }
                    };
                    shareResultListener.disable();
                    ShareTask shareTask = new ShareTask(PicCommentActivity.this, shareResultListener);
                    // newsDetail comes from the news_detail extra and is null if the launching
                    // intent did not carry one.
                    PicDetailActivity.shareNews(PicCommentActivity.this, ShareMethod.SinaWeibo, PicCommentActivity.this.newsDetail,
                                                0, content, "", shareTask, null);
                }
            } else {
                AccountManager.getInstance().doLogin(PicCommentActivity.this);
            }
        }
    };
    /**
     * Set from the is_keyboard_show extra. onWindowFocusChanged clears it when it posts the popup
     * runnable, so the popup opens by itself at most once per activity instance.
     */
    private boolean keyboardShow;
    private FrameLayout loadView;
    /**
     * Guards loadComments. It is true from the start of a request until its success or error
     * callback runs.
     */
    private boolean loading;
    private PullToRefreshListView listView;
    private FooterView footerView;
    /**
     * Item id from the pic_id extra. It is used for every list load and for posting, and it is
     * sent as newsId on the CommentSuccessEvent.
     */
    String picId;
    private NewsDetail newsDetail;
    private ShareSelectPopup oneKeyShare;
    /**
     * Built in onCreate from newsDetail and linked both ways with oneKeyShare: it is passed into
     * getMediaPageOneKeyShare, and the popup that call returns is set back on it.
     */
    PicDetailActivity.PicShareListener shareListener;
    /**
     * A Handler made with no arguments binds to the constructing thread's looper, which for an
     * activity is the main thread, so the popup runnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so that onPause can remove this same instance if it has not run yet.
     */
    private Runnable showPopupRunnable = new Runnable() {
        @Override
        public final void run() {
            showInputPopup();
        }
    };

    public PicCommentActivity() {
        this.loading = false;
        this.keyboardShow = false;
        this.commentOffset = 0;
    }

    /**
     * Launches the screen with the three extras onCreate reads. pic_id must be non-empty or the
     * screen closes at once. is_keyboard_show opens the input popup on first focus. news_detail is
     * read back with getSerializableExtra and used for sharing.
     */
    public static void start(Activity activity, String picId,
                                boolean keyboardShow, NewsDetail newsDetail) {
        Intent intent = new Intent(activity, PicCommentActivity.class);
        intent.putExtra("pic_id", picId);
        intent.putExtra("is_keyboard_show", keyboardShow);
        intent.putExtra("news_detail", newsDetail);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);
        // The right toolbar icon opens the share popup at the bottom of the window. oneKeyShare is
        // assigned near the end of onCreate's normal branch. The isShowing check avoids calling
        // showAtLocation on a popup that is already open.
        setToolbar(ToolbarStyle.RETURN_TITLE_ICON, "", R.drawable.gengduo_xhdpi,
           new View.OnClickListener() {
               @Override
               public final void onClick(View view) {
                   if(!PicCommentActivity.this.oneKeyShare.isShowing()) {
                       PicCommentActivity.this.oneKeyShare.showAtLocation(PicCommentActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                   }
               }
           });

        setContentView(R.layout.activity_comment_pic_detail);
        Intent intent = getIntent();
        this.picId = intent.getStringExtra("pic_id");
        // TextUtils.isEmpty is true for both null and "", so a missing or empty pic_id shows a
        // toast and finishes the activity. That path skips all list and share setup.
        if(TextUtils.isEmpty(this.picId)) {
            ToastUtils.show(this, "参数错误", -1);
            finish();
        } else {
            this.keyboardShow = intent.getBooleanExtra("is_keyboard_show", false);
            this.newsDetail = (NewsDetail) intent.getSerializableExtra("news_detail");
            this.adapter = new CommentAdapter(this);
            this.loadView = (FrameLayout) findViewById(R.id.fl_comment_pic_detail_load_view);
            this.listView = (PullToRefreshListView) findViewById(R.id.ptrl_comment_pic_detail);
            // Reaching the last row loads more. With an empty list it issues a refresh instead,
            // since there is no last comment id to anchor a load-more. Example: with 10 rows
            // loaded, scrolling to the bottom calls loadComments(false, …), which sends the 10th
            // row's comment_id.
            this.listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public final void onLastItemVisible() {
                    if(adapter.getList().size() <= 0) {
                        loadComments(true, picId, commentOffset);
                    } else {
                        loadComments(false, picId, commentOffset);
                    }
                }
            });

            // Only PULL_FROM_START is enabled below, so pull-down is the only refresh gesture.
            // Further pages come from the last-item listener, not from pull-up.
            this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public final void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                    loadComments(true, picId, commentOffset);
                }

                @Override
                public final void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

                }
            });

            this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // The null and footer-count checks keep the list to a single footer. The footer is
            // added before setAdapter, which older ListView versions require, and it starts
            // hidden.
            if(this.footerView == null) {
                this.footerView = new FooterView(this);
            }
            if(listView.getRefreshableView().getFooterViewsCount() == 0) {
                this.listView.getRefreshableView().addFooterView(this.footerView);
                this.footerView.setStatus(FooterView.STATUS_HIDDEN);
            }
            this.listView.setAdapter(adapter);
            this.actionBar = (CommentActionBarView) findViewById(R.id.view_comment_action_bar);
            this.actionBar.setIsInPicComment();
            this.actionBar.setOnCommentActionBarClickListener(this);
            // Tapping the empty view opens the input popup directly, without the login prompt that
            // onInputClick shows. The send handler still checks login before posting.
            getStatusView().setContainerView(this.loadView);
            getStatusView().setEmptyImage(0);
            getStatusView().setEmptyText(getString(R.string.commend_empty_data));
            getStatusView().getEmptyView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    showInputPopup();
                }
            });

            // The first page is a refresh with no anchor id. The share objects are built after
            // this request starts, and neither depends on the other.
            loadComments(true, this.picId, this.commentOffset);
            this.shareListener = new PicDetailActivity.PicShareListener(this, this.newsDetail, "", "", 0);
            this.oneKeyShare = WatchingShareManager.getInstance().getMediaPageOneKeyShare(this, null, this.shareListener);
            this.shareListener.setOneKeyShare(this.oneKeyShare);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared before posting, so later focus changes, such as returning from
        // another screen, do not reopen the popup.
        if(this.keyboardShow) {
            this.keyboardShow = false;
            this.handler.postDelayed(this.showPopupRunnable, 50);
        }
    }

    @Override
    protected void onPause() {
        // Cancels an auto-open that has not run yet. keyboardShow is already false by then, so the
        // popup does not open again on resume.
        this.handler.removeCallbacks(this.showPopupRunnable);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = false;
        // Back first closes an open input popup. Only if none is showing does normal back handling
        // run.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.inputPopup != null) {
                if(this.inputPopup.isShowing()) {
                    this.inputPopup.dismiss();
                    retVal = true;
                }
            }
            if(!retVal) {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * A comment was posted: the popup is cleared and closed, and the comment goes to the top of
     * the list.
     */
    void onCommentSent(BaseResponse response) {
        dismissProgressDialog();
        inputPopup.getEditText().setText("");
        inputPopup.dismiss();
        // The data is inserted at index 0 through a raw ArrayList cast, so it has to be a Comment
        // for getView to bind it. The refresh that follows clears and refills the list if the
        // server returns comments. If a load is already running, that refresh is skipped and only
        // the inserted row shows.
        if(response.data != null) {
            ((ArrayList) adapter.getList()).add(0, response.data);
            adapter.notifyDataSetChanged();
        }
        loadComments(true, picId, commentOffset);
        showSuccessToast(R.string.send_comment_sucess);
    }

    /**
     * Unlike success, this path leaves the typed text in the popup's edit text. Because the popup
     * instance is reused, reopening it shows that text again.
     */
    void onCommentSendError() {
        dismissProgressDialog();
        inputPopup.dismiss();
        showErrorToast(R.string.send_comment_fail);
    }

    /**
     * Only one load can run at a time. Refresh sends no anchor id. Load-more sends the last loaded
     * comment's id with a page size of 10. Footer statuses set here: loading while loading more,
     * all loaded when a load-more returns nothing, hidden otherwise.
     */
    final void loadComments(final boolean refresh, String picId, int offset) {
        if(!this.loading) {
            this.loading = true;
            // With nothing loaded, the full-screen loading view shows. Over existing rows only a
            // load-more changes the footer, and a refresh leaves it alone.
            if(this.adapter.getList().size() == 0) {
                showLoadingView();
            } else if(footerView != null && !refresh) {
                this.footerView.setStatus(FooterView.STATUS_LOADING);
            }

            // Example: refresh=false with comments [a, b, c] sends c's comment_id and logs a
            // query-more action. With an empty list no id is sent and nothing is logged, so the
            // call acts as a first-page request.
            String lastCommentId = null;
            if(!refresh) {
                ArrayList<Comment> comments = this.adapter.getList();
                if(comments.size() > 0) {
                    lastCommentId = comments.get(comments.size() - 1).comment_id;
                    UserActionManager.getInstance(this).getApi().onCommentQueryMore(this);
                }
            }
            CommentPresenter commentPresenter = new CommentPresenter();
            // The request runs on a new thread and delivers on the main thread, so both callbacks
            // can touch the list, the adapter and the status views.
            this.commentSubscription = commentPresenter.loadComments(picId, lastCommentId, 10, offset)
                                                                    .subscribeOn(Schedulers.newThread())
                                                                    .observeOn(AndroidSchedulers.mainThread())
                                                                    .subscribe(new Action1<CommentInfo>() {
                                                                        @Override
                                                                        public final void call(CommentInfo commentInfo) {
                                                                            // Both callbacks clear loading and end the pull
                                                                            // indicator, so a failed request does not block
                                                                            // later loads.
                                                                            PicCommentActivity.this.loading = false;
                                                                            PicCommentActivity.this.listView.onRefreshComplete();
                                                                            // Posted on bus for every successful load, even one
                                                                            // that returns an empty page, with the server's
                                                                            // count and picId as newsId.
                                                                            CommentSuccessEvent e = new CommentSuccessEvent();
                                                                            e.commentCount = commentInfo.commentCount;
                                                                            e.newsId = PicCommentActivity.this.picId;
                                                                            bus.post(e);
                                                                            ArrayList<Comment> comments = (ArrayList<Comment>) commentInfo.comments;
                                                                            if(comments != null && comments.size() > 0) {
                                                                                if(footerView != null) {
                                                                                    footerView.setStatus(FooterView.STATUS_HIDDEN);
                                                                                }
                                                                                // A refresh replaces the rows only when the server
                                                                                // returned comments. Example: with 5 rows shown, a
                                                                                // pull-down that returns 0 keeps all 5 and shows the
                                                                                // content view.
                                                                                if(refresh) {
                                                                                    adapter.getList().clear();
                                                                                }
                                                                                adapter.getList().addAll(comments);
                                                                                adapter.notifyDataSetChanged();
                                                                            } else if(adapter.getList().size() > 0 && !refresh && footerView != null) {
                                                                                footerView.setStatus(FooterView.STATUS_ALL_LOADED);
                                                                            }
                                                                            // The final view depends only on whether the adapter
                                                                            // holds rows. An empty first page therefore shows
                                                                            // the empty view, whose tap opens the input.
                                                                            if(adapter.getList().size() > 0) {
                                                                                showContentView();
                                                                            } else {
                                                                                showEmptyView();
                                                                            }
                                                                        }
                                                                    }, new Action1() {
                                                                        @Override
                                                                        public final void call(Object error) {
                                                                            // A failure keeps whatever rows are already loaded
                                                                            // and shows them. The error view appears only when
                                                                            // the list is empty.
                                                                            PicCommentActivity.this.loading = false;
                                                                            PicCommentActivity.this.listView.onRefreshComplete();
                                                                            if(footerView != null) {
                                                                                footerView.setStatus(FooterView.STATUS_HIDDEN);
                                                                            }
                                                                            if(adapter.getList().size() > 0) {
                                                                                showContentView();
                                                                            }
                                                                        else
                                                                            showErrorView();
                                                                    }
                                                                });
            addSubscription(this.commentSubscription);
        }else {
            // While a load is running, a new trigger is dropped. The pull indicator is still
            // closed after 100 ms so that the gesture ends even though it started no request.
            this.listView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                PicCommentActivity.this.listView.onRefreshComplete();
            }
        }, 100L);
        }
    }

    private void showInputPopup() {
        // The popup is created and given inputListener only once. Later calls show the same
        // instance anchored at the bottom over the list.
        if(this.inputPopup == null) {
            this.inputPopup = new InputPopup(this, "");
            this.inputPopup.setSendListener(this.inputListener);
            this.inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                }
            });
        }
        this.inputPopup.showAtLocation(this.listView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onInputClick() {
        // Action bar input tap. A logged-out user gets a confirm dialog whose action starts login;
        // the popup opens only for a logged-in user.
        if(!AccountManager.getInstance().isUserLogin()) {
            ConfirmDialog.show(this, getString(R.string.send_comment_login_title), "", new OnDialogActionListener() {
                @Override
                public final void onAction(AlertDialog alertDialog) {
                    AccountManager.getInstance().doLogin(PicCommentActivity.this);
                }
            });
        } else {
            showInputPopup();
        }
    }

    @Override
    public void onFavoriteClick(boolean isFav) {
    }

    @Override
    public void onShareClick() {
    }

    @Override
    public void onCommentClick() {
    }
}
