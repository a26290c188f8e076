/*
 * Fragment version of the paged-list base, hooking a RefreshListView to a PageListAdapter fed by
 * the fragment's PageRequestModel. The list is looked up through getView, so it is available only
 * once the fragment's view exists. Refresh and load-more set flags that make the next model update
 * just clear them. Page results arrive separately through onModelDidLoadPage, which stops the
 * indicators, enables load-more according to hasMore, and refreshes the adapter.
 */
package com.renrario.watching.common.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.renrario.watching.R;
import com.renrario.watching.common.adapter.BaseListAdapter;
import com.renrario.watching.common.adapter.PageListAdapter;
import com.renrario.watching.common.model.ModelController;
import com.renrario.watching.common.model.PageRequestModel;
import com.renrario.watching.view.widget.RefreshListView;

import java.util.List;

public abstract class BaseListFragment extends BaseModelFragment
        implements PageRequestModel.PageRequestModelListener {

    /**
     * Cached on the first successful lookup in getListView.
     */
    protected RefreshListView listView;
    /**
     * At most one of these flags is set by the listener below, and the model update or error that
     * ends the load clears it. While either is set, model updates skip the page-state switch and
     * errors are shown in the list instead.
     */
    private boolean loadingMore = false;
    private boolean refreshing = false;

    /**
     * Refresh goes through reload, which resets the model's page before loading; load-more goes
     * straight to loadNextPage.
     */
    private RefreshListView.IRefreshListViewListener refreshListener =
            new RefreshListView.IRefreshListViewListener() {
                @Override
                public final void onRefresh() {
                    refreshing = true;
                    loadingMore = false;

                    // 刷新时，终止加载更多
                    getListView().stopLoadMore();
                    reload();

                    refreshStatusView();
                }

                @Override
                public final void onLoadMore() {
                    refreshing = false;
                    loadingMore = true;
                    // 执行加载更多操作
                    ((PageRequestModel) getModel()).loadNextPage();
                }
            };

    public final RefreshListView getListView() {
        if (listView == null) {
            // getView is non-null only between onCreateView and onDestroyView; outside that
            // window, this line throws.
            listView = (RefreshListView) getView().findViewById(R.id.list);
            if (listView != null) {
                listView.setRefreshListViewListener(refreshListener);
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(false);

                PageListAdapter pageListAdapter = new PageListAdapter(getActivity());
                pageListAdapter.setRequestModel((PageRequestModel) getModel());
                listView.setAdapter(pageListAdapter);

                listView.setOnItemClickListener(new RefreshListView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view,
                                                  int position, long id) {
                        Object o = BaseListFragment.this.getListAdapter().getItem(position);
                        BaseListFragment.onItemSelected();
                    }
                });
            }
        }
        return listView;
    }

    public static void refreshStatusView() {
    }

    @Override
    public final void reload() {
        ((PageRequestModel) getModel()).resetPage();
        super.reload();
    }

    public final BaseListAdapter getListAdapter() {
        // Assumes the list wraps its adapter in a HeaderViewListAdapter; with a plain adapter,
        // this cast throws ClassCastException.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) getListView().getAdapter();
        return (BaseListAdapter) adapter.getWrappedAdapter();
    }

    protected static void onItemSelected() {
    }

    @Override
    public final void onModelUpdated(ModelController model) {
        // Unlike the activity version, this does not stop the indicators; onModelDidLoadPage does
        // that instead.
        if (refreshing || loadingMore) {
            refreshing = false;
            loadingMore = false;
            return;
        }

        super.onModelUpdated(model);
    }

    @Override
    public final void onModelError(ModelController model, Throwable throwable) {
        getListView().stopLoadMore();
        getListView().finishRefresh();

        if (loadingMore) {
            getListView().showLoadError();
        } else if (!refreshing) {
            super.onModelError(model, throwable);
        }
        refreshing = false;
        loadingMore = false;
    }

    @Override
    public void onModelDidLoadPage(int page, List items, boolean hasMore) {
        getListView().stopLoadMore();
        getListView().finishRefresh();

        if (hasMore) {
            getListView().setPullLoadEnable(true);
        } else {
            getListView().setPullLoadEnable(false);
        }

        getListAdapter().notifyDataSetChanged();
    }
}
