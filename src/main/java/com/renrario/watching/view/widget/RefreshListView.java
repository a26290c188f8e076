package com.renrario.watching.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrario.watching.utils.ScreenUtils;

/**
 * ListView with pull-to-refresh and load-more. A drag down of 60 dp or more at the top of the list
 * asks for a refresh; reaching the last row asks for more. Both stay off until enabled, and each
 * is asked once until finishRefresh() or stopLoadMore() ends it.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface IRefreshListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IRefreshListViewListener listener;
    private final FooterView footerView;
    private final int refreshDistance;
    private boolean pullLoadEnable = false;
    private boolean pullRefreshEnable = false;
    private boolean loadingMore = false;
    private boolean refreshing = false;
    private boolean loadFailed = false;
    private float downY;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshDistance = ScreenUtils.dpToPx(context, 60);
        // Added before any adapter, so the list wraps the adapter in a HeaderViewListAdapter.
        footerView = new FooterView(context);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failure only a tap on the footer tries again.
                loadFailed = false;
                startLoadMore();
            }
        });
        addFooterView(footerView);
        setOnScrollListener(this);
    }

    public void setRefreshListViewListener(IRefreshListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setStatus(FooterView.STATUS_HIDDEN);
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void showLoadError() {
        loadingMore = false;
        loadFailed = true;
        footerView.setStatus(FooterView.STATUS_ERROR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                if (pullRefreshEnable && !refreshing && atTop && ev.getY() - downY >= refreshDistance) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as an item, so there is data only with more than one.
        if (!loadFailed && totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerView.setStatus(FooterView.STATUS_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }
}
