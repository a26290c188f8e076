/*
 * Shows the user's favorites in a pull-to-refresh list and lets them select and delete rows. A
 * logged-in user's rows come from the remote favorites API ten at a time, keyed by the last row's
 * id. Otherwise rows come from the local FavoriteDao on an IO thread, keyed by the last row's
 * time. Both load paths feed one success action and one error action on the main thread, and these
 * edit the adapter's lists directly. A successful delete posts a DELETE message whose handler
 * calls handleResult to prune the lists and update the toolbar. Edit mode lives only in the manage
 * button's text, which isEditing reads back.
 */
package com.renrario.watching.page.mine.collect.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.account.UserInfo;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.FavoriteApiService;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.activity.ToolbarBuilder;
import com.renrario.watching.common.activity.ToolbarStyle;
import com.renrario.watching.event.CollectAddOrRemoveEvent;
import com.renrario.watching.event.LoginSuccessEvent;
import com.renrario.watching.model.Favorite;
import com.renrario.watching.page.mine.collect.adapter.CollectListAdapter;
import com.renrario.watching.presenter.FavoritePresenter;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.dialog.ConfirmDialog;
import com.renrario.watching.view.dialog.OnDialogActionListener;
import com.renrario.watching.view.dialog.ToastDialog;
import com.renrario.watching.view.dialog.WaitDialog;
import com.renrario.watching.view.widget.FooterView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the adapter's selection listener so the delete button's count follows each row
 * checked or unchecked.
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener,
        CollectListAdapter.OnSelectionChangedListener {

    /**
     * Preference key for the one-time login prompt. Once it has been written false, later visits
     * by a logged-out user skip the ConfirmDialog.
     */
    private final static String PREF_FIRST_ENTER = "first_enter_my_collect";

    /**
     * Distinct message codes shared by messageHandler and handleResult. toggleEditMode also passes
     * CLEARALL to handleResult directly, without a message.
     */
    private static final int REFRESH = 34212;
    private static final int DELETE = 34213;
    private static final int CLEARALL = 34214;

    /**
     * Static, so a tip the user closed, or one hidden because the user was logged in, stays hidden
     * for later instances of this screen in the same process until enableLoginTip sets it back.
     */
    private static boolean showLoginTip = true;
    private TextView toolbarText;
    private TextView deleteButton;
    private TextView manageButton;

    private PullToRefreshListView listView;
    private FooterView footerView;

    private View deleteContent;
    private ToastDialog toast;
    WaitDialog deleteWaitDialog;
    private LinearLayout loginTipLayout;
    private TextView loginButton;
    private ImageView closeLoginTipButton;

    /**
     * Lets only one load run at a time. Both the success action and the error action clear it, so
     * a failed request does not block later loads.
     */
    private boolean isLoading = false;
    /**
     * Makes the first load wait until the window first gains focus, not run inside onCreate.
     */
    boolean firstFocus = true;

    private Activity activity;

    /**
     * Created with no Looper, so it is bound to the thread that builds the activity, the main
     * thread. Its cases touch views and the adapter there, and a queued message runs only after
     * the callback that sent it has returned.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
            case REFRESH: {
                handleResult(REFRESH);
                break;
            }
            case DELETE: {
                handleResult(DELETE);
                // The toast follows handleResult, which has already removed the deleted rows and
                // may have started a reload.
                toast.setTitle(R.string.collect_delete_sucess).show();
                break;
            }
            case CLEARALL: {
                handleResult(CLEARALL);
                toast.setTitle(R.string.collect_clear_sucess).show();
                deleteWaitDialog.dismissIfShowing();
                break;
            }
            }
        }

    };

    CollectListAdapter adapter;

    /**
     * Makes the next onCreate show the login tip again, unless a logged-in user resets it to false
     * there.
     */
    public static void enableLoginTip() {
        showLoginTip = true;
    }

    public static void start(Activity context) {
        Intent i = new Intent(context, MyCollectActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);

        initToolbar(ToolbarStyle.RETURN_TITLE_TEXT, getString(R.string.person_text_mycollect));
        ToolbarBuilder builder = getToolbarHelper();
        toolbarText = (TextView) builder.getToolbar().findViewById(R.id.tv_title);
        manageButton = builder.getRightButton();
        manageButton.setText(R.string.collect_manager_right);
        manageButton.setOnClickListener(this);

        // Kept so the anonymous dialog and click listeners can pass this activity to doLogin; it
        // is cleared again in onDestroy.
        activity = this;

        // Bus and account listener registration is undone in onDestroy, so both callbacks stop
        // once the activity is destroyed.
        bus.register(this);
        AccountManager.getInstance().addListener(accountListener);

        setContentView(R.layout.activity_my_collect);

        adapter = new CollectListAdapter(this);
        // if no user logged in, show tip dialog
        if (!AccountManager.getInstance().isUserLogin()) {
            // Prompts for login only the first time a logged-out user opens the screen. The flag
            // is written before the dialog appears, so dismissing the dialog still counts as that
            // first time.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                    PREF_FIRST_ENTER, true)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_FIRST_ENTER, false).apply() ;
                ConfirmDialog.show(this, getResources().getString(R.string.go_login), "", "确定", "取消", new OnDialogActionListener() {
                    @Override
                    public void onAction(AlertDialog dialog) {
                        AccountManager.getInstance().doLogin(activity);
                    }
                });
            }
        } else {
            // Logging in hides the tip for this and every later instance, because the field is
            // static.
            showLoginTip = false;
        }
        deleteButton = (TextView) findViewById(R.id.mycollect_delete);
        deleteButton.setOnClickListener(this);

        deleteContent = findViewById(R.id.ll_mycollect_delete_content);

        listView = (PullToRefreshListView) findViewById(R.id.ptrl_my_collect);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row with rows shown asks for the next page. With an empty list
                // it reloads from the start instead.
                if (adapter.getFavorites().size() > 0) {
                    loadCollects(false);
                } else {
                    loadCollects(true);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Left empty because the mode below allows only pull-down. Paging is driven by the
            // last-item-visible listener.
            @Override
            public void onPullUpToRefresh(
                    final PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullDownToRefresh(
                    final PullToRefreshBase<ListView> refreshView) {
                loadCollects(true);
            }
        });

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (footerView == null) {
            footerView = new FooterView(MyCollectActivity.this);
        }
        // The footer is added only once and stays hidden until a load-more sets it to loading.
        if (listView.getRefreshableView().getFooterViewsCount() == 0) {
            listView.getRefreshableView().addFooterView(footerView);
            footerView.setStatus(FooterView.STATUS_HIDDEN);
        }

        listView.setAdapter(adapter);
        // Built with the application context, so it does not hold this activity.
        toast = new ToastDialog(this.getApplicationContext());
        deleteWaitDialog = new WaitDialog(MyCollectActivity.this);
        deleteWaitDialog.setDeleteTitle();

        loginTipLayout = (LinearLayout) findViewById(R.id.ll_unlogin_tips);
        loginButton = (TextView) findViewById(R.id.tv_login_immediately);
        loginButton.setOnClickListener(this);
        closeLoginTipButton = (ImageView) findViewById(R.id.iv_dismiss_login_tip);
        closeLoginTipButton.setOnClickListener(this);

        if (showLoginTip) {
            loginTipLayout.setVisibility(View.VISIBLE);
        } else {
            loginTipLayout.setVisibility(View.GONE);
        }

        // Must run after manageButton, deleteContent, deleteButton, toolbarText and deleteWaitDialog
        // are set up, because it reaches all of them through handleResult. The button text is not
        // the cancel text yet, so this forces normal mode, and the manage button is hidden while
        // the list is empty.
        toggleEditMode();
        firstFocus = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain after onCreate loads data. Later focus changes, such as
        // returning from a dialog, do not reload.
        if (firstFocus) {
            firstFocus = false;
            loadCollects(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
        AccountManager.getInstance().removeListener(accountListener);
        activity = null;
    }

    @Subscribe
    public void onCollectAddOrRemoveEvent(CollectAddOrRemoveEvent event) {
        new StringBuilder("collect add or remove event received ").append(event.isAdd).append("  event id ")
                .append(event.itemId);
        // Only removals that carry an item id are handled; add events are ignored. The first row
        // whose item_id matches, ignoring case, is dropped from both the rows and the selection so
        // the delete count stays correct.
        if (!event.isAdd && !TextUtils.isEmpty(event.itemId)) {
            Favorite favorite = null;
            for (Favorite fav : adapter.getFavorites()) {
                if (event.itemId.equalsIgnoreCase(fav.item_id)) {
                    favorite = fav;
                    break;
                }
            }
            if (favorite != null) {
                adapter.getFavorites().remove(favorite);
                adapter.getSelectedFavorites().remove(favorite);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 核心加载数据方法，登录时每次请求10条
     * @param refresh 为 true 时从头加载
     */
    private void loadCollects(final boolean refresh) {
        // When a load is already running, the else branch still ends the pull indicator after 100
        // ms, so a second pull-down does not leave it spinning.
        if (!isLoading) {
            isLoading = true;
            if (footerView != null && !refresh) {
                footerView.setStatus(FooterView.STATUS_LOADING);
            }

            // The full-screen loading state appears only when no rows are on screen. Otherwise
            // rows stay visible during the load.
            if (adapter.getFavorites().size() == 0) {
                showLoading();
            }

            final Action1<BaseResponse<ArrayList<Favorite>>> successAction = new Action1<BaseResponse<ArrayList<Favorite>>>() {
                @Override
                public void call(BaseResponse<ArrayList<Favorite>> response) {
                    // Data can be null, since the local mapper leaves it unset for an empty
                    // result.
                    ArrayList<Favorite> favorites = response.data;
                    isLoading = false;
                    listView.onRefreshComplete();
                    if (favorites != null && favorites.size() > 0) {
                        // 获取到了数据
                        if (footerView != null) {
                            footerView.setStatus(FooterView.STATUS_HIDDEN);
                        }
                        // A refresh replaces every row and a load-more appends. With 10 rows shown
                        // and 10 more returned, a load-more leaves 20.
                        if (refresh) {
                            adapter.getFavorites().clear();
                            adapter.getFavorites().addAll(favorites);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.getFavorites().addAll(favorites);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A refresh that finds nothing leaves none of the old rows on screen.
                        if (refresh) {
                            adapter.getFavorites().clear();
                            adapter.notifyDataSetChanged();
                        }

                        // Only a load-more that returns nothing while rows are shown marks the end
                        // of the list. An empty refresh falls through to the empty state below.
                        if (adapter.getFavorites().size() > 0 && !refresh) {
                            // 如果本地有数据则显示 数据已加载完成 否则就取默认的空数据
                            if (footerView != null) {
                                footerView.setStatus(FooterView.STATUS_ALL_LOADED);
                            }
                        }
                    }

                    // After a refresh, stale selections are cleared and the manage button is shown
                    // or hidden to match the new row count.
                    if (refresh) {
                        handleResult(REFRESH);
                    }

                    if (adapter.getFavorites().size() > 0) {
                        showContent();
                    } else {
                        getStatusView().setEmptyImage(R.drawable.ic_wushoucang_xhdpi);
                        showEmpty();
                    }
                }
            };

            // On failure, rows already on screen stay put and the error state appears only for an
            // empty list.
            final Action1<Throwable> errorAction = new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    isLoading = false;
                    listView.onRefreshComplete();
                    if (footerView != null) {
                        footerView.setStatus(FooterView.STATUS_HIDDEN);
                    }
                    if (adapter.getFavorites().size() > 0) {
                        showContent();
                    } else {
                        showError();
                    }
                }
            };

            if (AccountManager.getInstance().isUserLogin()) {
                // 上拉加载则取最后一条的标识
                String lastId = "";
                if (!refresh) {
                    List<Favorite> favorites = adapter.getFavorites();
                    if (favorites != null && favorites.size() > 0 && favorites.get(favorites.size() - 1) != null) {
                        Favorite favorite = favorites.get(favorites.size() - 1);
                        lastId = favorite.id;
                    }
                }

                new FavoritePresenter();
                // Results are switched to the main thread because both actions touch views and the
                // adapter.
                Subscription subscription = AppComponents.getInstance().getApiClient()
                        .create(FavoriteApiService.class)
                        .getFavorites(lastId, 10)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(successAction, errorAction);
                addSubscription(subscription);
                return;
            }

            // 未登录时取本地缓存收藏内容
            // The last shown item is read here on the UI thread, which owns the adapter's list.
            Favorite lastShown = null;
            if (!refresh) {
                List<Favorite> favorites = adapter.getFavorites();
                if (favorites != null && favorites.size() > 0 && favorites.get(favorites.size() - 1) != null) {
                    lastShown = favorites.get(favorites.size() - 1);
                }
            }
            final Favorite lastFavorite = lastShown;
            Observable.create(new Observable.OnSubscribe<List<Favorite>>() {
                @Override
                public void call(Subscriber<? super List<Favorite>> subscriber) {
                    FavoriteDao dao = new FavoriteDao(TTYCApplication.appContext);

                    // A refresh uses Long.MAX_VALUE as the time bound. A load-more parses the last
                    // shown row's time string into a long.
                    long lastTime = Long.MAX_VALUE;
                    if (lastFavorite != null) {
                        lastTime = Long.parseLong(lastFavorite.time);
                    }

                    List<Favorite> list = dao.listFavoritesBefore(lastTime);
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                }
            }).map(new Func1<List<Favorite>, BaseResponse<ArrayList<Favorite>>>() {
                @Override
                public BaseResponse<ArrayList<Favorite>> call(List<Favorite> favorites) {
                    BaseResponse<ArrayList<Favorite>> response = new BaseResponse<>();
                    if (favorites != null && favorites.size() > 0) {
                        response.code = 0;
                        response.data = (ArrayList<Favorite>) favorites;
                    }
                    return response;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(successAction, errorAction);
        } else {
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 100);
        }
    }

    /**
     * 处理刷新、删除、清空成功后数据
     */
    public final void handleResult(final int what) {
        // The wait dialog is dismissed on every path, including REFRESH and CLEARALL.
        deleteWaitDialog.dismissIfShowing();

        switch (what) {
        // Example: with 12 rows and 3 selected, 9 rows remain, and since 9 is under 10 a fresh
        // load refills the page, unless one is already running.
        case DELETE:
            List<Favorite> selectedList = adapter.getSelectedFavorites();
            adapter.getFavorites().removeAll(selectedList);
            selectedList.clear();
            if (adapter.getFavorites().size() < 10) {
                loadCollects(true);
            }
            break;
        case REFRESH:
            adapter.getSelectedFavorites().clear();
            break;
        }

        // The manage button is hidden only when the list is empty, and edit controls are hidden
        // with it. This runs after a delete has removed its items.
        if (adapter.getFavorites().size() > 0) {
            manageButton.setVisibility(View.VISIBLE);
        } else {
            manageButton.setVisibility(View.GONE);
            deleteContent.setVisibility(View.GONE);
            toolbarText.setVisibility(View.VISIBLE);
        }

        // Redraws the rows and recomputes the delete button's count, which may now be zero.
        adapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    /**
     * 发送删除消息
     */
    public final void sendDeleteMessage() {
        // Message.obtain reuses a pooled message. Sending it defers handleResult until the Rx
        // callback that called this has returned.
        final Message msg = Message.obtain();
        msg.what = DELETE;
        messageHandler.sendMessage(msg);
    }

    /**
     * Edit mode is true exactly when the manage button shows the cancel text, so the text must be
     * set before toggleEditMode reads it.
     */
    private boolean isEditing() {
        CharSequence text = manageButton.getText();
        return text.toString().equals(getString(R.string.collect_manager_cancel));
    }

    /**
     * Normal mode hides the delete bar, unmarks and clears every selection, and runs
     * handleResult(CLEARALL). CLEARALL matches no case there, so only the shared steps run: the
     * dialog is dismissed, the manage button visibility is updated and the list is redrawn.
     */
    private void toggleEditMode() {
        if (!isEditing()) {
            // 切换到正常模式
            toolbarText.setVisibility(View.VISIBLE);
            deleteContent.setVisibility(View.GONE);
            List<Favorite> selectedFavorites = adapter.getSelectedFavorites();
            Iterator<Favorite> iterator = selectedFavorites.iterator();
            while (iterator.hasNext()) {
                // Clears each row's own flag as well, so rows do not show as checked when edit
                // mode is entered again.
                iterator.next().isSelectDel = false;
            }
            selectedFavorites.clear();
            handleResult(CLEARALL);
        } else {

            toolbarText.setVisibility(View.INVISIBLE);
            deleteContent.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        // With nothing selected, a toast is shown and no delete starts.
        if (view == deleteButton) {
            final List<Favorite> selectedFavorites = adapter.getSelectedFavorites();

            if (selectedFavorites.size() <= 0) {
                toast.setTitle(R.string.collect_delete_noselect).show();
                return;
            }

            // The wait dialog stays up until the success or error callback dismisses it.
            if (!deleteWaitDialog.isShowing()) {
                deleteWaitDialog.show();
            }

            // For a logged-in user the delete goes through FavoritePresenter, and an error is
            // shown to the user. Local deletes below only dismiss the dialog on failure.
            if (AccountManager.getInstance().isUserLogin()) {
                UserActionManager.getInstance(this).getApi().onCollectionItemDelete(this);
                new FavoritePresenter();
                Subscription subscription = FavoritePresenter.deleteFavorites(selectedFavorites)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object result) {
                                sendDeleteMessage();
                                deleteWaitDialog.dismissIfShowing();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                deleteWaitDialog.dismissIfShowing();
                                showError(throwable);
                            }
                        });
                addSubscription(subscription);
                return;
            }

            // Item ids are copied on the UI thread before the IO work starts, so the DAO never
            // reads the adapter's selection list.
            final int size = selectedFavorites.size();
            final ArrayList<String> deleteIds = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                deleteIds.add(selectedFavorites.get(i).item_id);
            }

            Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    FavoriteDao dao = new FavoriteDao(TTYCApplication.appContext);
                    // Zero rows deleted is reported as an error, so the DELETE message is never
                    // sent and the list keeps its rows.
                    int count = dao.deleteFavorites(deleteIds);
                    if (count > 0) {
                        subscriber.onNext(count);
                    } else {
                        subscriber.onError(new Exception("删除失败"));
                    }
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object success) {
                            sendDeleteMessage();
                            deleteWaitDialog.dismissIfShowing();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            deleteWaitDialog.dismissIfShowing();
                        }
                    });
        } else if (view == manageButton) {
            // 切换编辑模式
            adapter.setEditMode(!isEditing());
            if (isEditing()) {
                manageButton.setText(getString(R.string.collect_manager_right));
            } else {
                manageButton.setText(getString(R.string.collect_manager_cancel));
            }
            toggleEditMode();
        } else if (view == closeLoginTipButton) {
            // Closing the tip also clears the static flag, so later instances of this screen start
            // with it hidden.
            showLoginTip = false;
            loginTipLayout.setVisibility(View.GONE);
        } else if (view == loginButton) {
            AccountManager.getInstance().doLogin(activity);
        }

    }

    @Override
    public void onSelectionChanged() {
        updateDeleteButton();
    }

    /**
     * Runs only while the delete button is visible. For example, with 3 rows selected it shows the
     * delete text followed by "(3)", and with none selected it shows the plain text.
     */
    private void updateDeleteButton() {
        // update delete button text
        if (deleteButton.getVisibility() == View.VISIBLE) {
            String deleteText = getString(R.string.person_text_delete);
            if (adapter.getSelectedFavorites().size() > 0) {
                deleteText += "(" + adapter.getSelectedFavorites().size() + ")";
            }
            deleteButton.setText(deleteText);
        }
    }

    /**
     * Only login is acted on here. The progress dialog it opens is dismissed by
     * onEventLoginSuccess, which then reloads.
     */
    AccountManager.AccountManagerListener accountListener = new AccountManager.AccountManagerListener() {
        @Override
        public void onUpdate(UserInfo userInfo) {

        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onLogin(UserInfo userInfo) {
            // Hides the login tip for this and later instances, since the user is now logged in.
            showLoginTip = false;
            loginTipLayout.setVisibility(View.GONE);

            // 弹框 提示正在同步收藏列表
            showProgressDialog("正在同步为收藏列表", true);
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clicking the manage button runs the same steps as a tap, so the selection and the text
        // reset together.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditing()) {
            // back key leaves edit mode instead of closing the page
            manageButton.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * After a login the list is reloaded from the start, which now goes through the remote API.
     */
    @Subscribe
    public void onEventLoginSuccess(LoginSuccessEvent event) {
        dismissProgressDialog();
        loadCollects(true);
    }
}
