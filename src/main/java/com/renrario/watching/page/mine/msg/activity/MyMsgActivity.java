/*
 * Shows messages in a pull-to-refresh list, loading them in pages of ten from the message API. The
 * first load, a pull-down and a tap on the error view all fetch from the start. Reaching the last
 * row fetches the next page, keyed by the last item's advise_id, or fetches from the start when
 * the list is empty. The loading flag allows only one request at a time. The footer and the status
 * view (loading, content, empty, error) follow each result. Each message's epoch time is rewritten
 * into display text before it reaches the adapter, which shows that text as it is.
 */
package com.renrario.watching.page.mine.msg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.watching.R;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.MessageApiService;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.activity.ToolbarStyle;
import com.renrario.watching.model.MsgReturnItem;
import com.renrario.watching.page.mine.msg.adapter.MsgListAdapter;
import com.renrario.watching.presenter.MessagePresenter;
import com.renrario.watching.view.widget.FooterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyMsgActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView listView;
    MsgListAdapter adapter;
    private Subscription subscription;
    /**
     * Set while a request is in flight. Both the success and the error callbacks clear it, and
     * both run on the main thread.
     */
    private boolean loading = false;
    private FooterView footerView;

    public static void start(Activity context) {
        Intent intent = new Intent(context, MyMsgActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the default enter transition with a push-in from the left.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);

        initToolbar(ToolbarStyle.RETURN_TITLE, getString(R.string.person_text_msg));
        setContentView(R.layout.activity_my_msg);
        adapter = new MsgListAdapter(this);
        listView = (PullToRefreshListView) findViewById(R.id.ptrl_my_msg);

        // With no rows there is no last id to page from, so reaching the end reloads from the
        // start instead.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (adapter.getMessages().size() <= 0) {
                    loadMessages(true);
                } else {
                    loadMessages(false);
                }
            }
        });

        // Only pulling from the start is enabled (see setMode below), so the pull-up callback
        // stays empty and paging relies on the last-item listener.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessages(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The footer is added only once, guarded by the footer count, and starts out hidden.
        if (footerView == null) {
            footerView = new FooterView(this);
        }
        if (listView.getRefreshableView().getFooterViewsCount() == 0) {
            listView.getRefreshableView().addFooterView(footerView);
            footerView.setStatus(FooterView.STATUS_HIDDEN);
        }
        listView.setAdapter(adapter);

        getStatusView().setEmptyImage(R.drawable.img_no_msg);
        getStatusView().getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMessages(true);
            }
        });
        loadMessages(true);
        AccountManager.getInstance().isUserLogin();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * With refresh true, fetches the first page and replaces the rows. With refresh false, fetches
     * the page after the current last row and appends it. A call made while a request is already
     * running starts nothing and only closes the pull spinner.
     */
    private void loadMessages(boolean refresh) {
        if (!loading) {
            loading = true;
            new MessagePresenter();
            // The full-screen loading view appears only when the list is empty. When rows exist, a
            // page load shows the footer spinner instead.
            if (adapter.getMessages().size() == 0) {
                showLoading();
            }
            if (footerView != null && !refresh) {
                footerView.setStatus(FooterView.STATUS_LOADING);
            }
            // An empty lastId requests the first page. For a page load over existing rows, the
            // last row's advise_id is sent as the paging key, along with a page size of 10.
            String lastId = "";
            if (!refresh) {
                ArrayList<MsgReturnItem> list = adapter.getMessages();
                if (list.size() > 0) {
                    lastId = list.get(list.size() - 1).advise_id;
                }
            }

            // subscribeOn runs the request on the io scheduler. observeOn delivers results on the
            // main thread, where the callbacks touch views.
            subscription = AppComponents
                    .getInstance()
                    .getApiClient()
                    .create(MessageApiService.class)
                    .getMsgList(lastId, 10)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<BaseResponse<ArrayList<MsgReturnItem>>>() {
                        @Override
                        public void call(BaseResponse<ArrayList<MsgReturnItem>> arrayListBaseResponse) {
                            loading = false;
                            listView.onRefreshComplete();
                            ArrayList<MsgReturnItem> list = arrayListBaseResponse.data;
                            if (list != null && list.size() > 0) {
                                if (footerView != null) {
                                    footerView.setStatus(FooterView.STATUS_HIDDEN);
                                }

                                // Each non-empty time is read as epoch milliseconds and replaced
                                // in place by display text. Integer division truncates, so 119,000
                                // ms gives 1 with the minute suffix and 7,200,000 ms gives 2 with
                                // the hour suffix.
                                for (MsgReturnItem m : list) {
                                    if (!TextUtils.isEmpty(m.time)) {
                                        Long currentTime = Long.parseLong(m.time);
                                        Long now = System.currentTimeMillis();
                                        String date = "";
                                        long subTime = now - currentTime;
                                        // A time in the future, or one a day old or older (handled
                                        // below), gets a date and time instead of a relative
                                        // label. The year is included only when the item's year is
                                        // earlier than the current year; getYear counts from 1900
                                        // for both dates, so the comparison still holds.
                                        if (subTime < 0) {
                                            Date currentDate = new Date(currentTime);
                                            Date toDate = new Date(System.currentTimeMillis());
                                            int year = currentDate.getYear();
                                            int nowYear = toDate.getYear();
                                            SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
                                            if (year < nowYear) {
                                                formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                            }
                                            date = formatter.format(currentTime);
                                        } else {
                                            if (subTime < 10 * 1000) { // 小于十秒
                                                date = "刚刚";
                                            } else if (subTime < 60 * 1000) { // 小于一分钟
                                                date = subTime / 1000 + "秒前";
                                            } else if (subTime < 60 * 60 * 1000) { // 小于一小时
                                                date = subTime / (60 * 1000) + "分钟前";
                                            } else if (subTime < 60 * 60 * 24 * 1000) { // 小于一天
                                                date = subTime / (60 * 60 * 1000) + "小时前";
                                            } else {
                                                Date currentDate = new Date(currentTime);
                                                Date toDate = new Date(System.currentTimeMillis());
                                                int year = currentDate.getYear();
                                                int nowYear = toDate.getYear();
                                                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
                                                if (year < nowYear) {
                                                    formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                                }
                                                date = formatter.format(currentTime);
                                            }
                                        }
                                        m.time = date;
                                    }
                                }
                                // Old rows are cleared only once a non-empty page arrives, so a
                                // refresh that fails keeps them on screen.
                                if (refresh) {
                                    adapter.getMessages().clear();
                                }
                                adapter.getMessages().addAll(arrayListBaseResponse.data);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page shows the footer's end status only for a page load
                                // over existing rows. An empty refresh drops the old rows and falls
                                // through to showEmpty.
                                if (refresh) {
                                    adapter.getMessages().clear();
                                    adapter.notifyDataSetChanged();
                                }
                                if (adapter.getMessages().size() > 0) {
                                    // 有数据才给提示
                                    if (!refresh && footerView != null) {
                                        footerView.setStatus(FooterView.STATUS_ALL_LOADED);
                                    }
                                }
                            }
                            // The status view is chosen from the final row count, so an empty
                            // refresh ends on showEmpty.
                            if (adapter.getMessages().size() > 0) {
                                showContent();
                            } else {
                                showEmpty();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure, existing rows stay visible. Only an empty list shows the
                            // error view, and tapping that view retries from the start.
                            loading = false;
                            listView.onRefreshComplete();
                            if (footerView != null) {
                                footerView.setStatus(FooterView.STATUS_HIDDEN);
                            }
                            if (adapter.getMessages().size() > 0) {
                                showContent();
                            } else {
                                showError();
                            }
                        }
                    });
            addSubscription(subscription);
        } else {
            // The pull spinner that triggered this call is still closed, so it does not stay open
            // while the earlier request finishes.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 100);
        }

    }

}
