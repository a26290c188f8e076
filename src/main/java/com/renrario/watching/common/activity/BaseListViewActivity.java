/*
 * Activity base for a paged list. It attaches the RefreshListView with id R.id.list to a
 * PageListAdapter fed by the activity's model, which must be a PageRequestModel or the casts
 * throw. Pull-to-refresh resets the model's page and reloads, and load-more asks the model for the
 * next page; each first sets one of two flags. While a flag is set, a model update only stops the
 * list's indicators and leaves the page state alone. A model error under a set flag is either
 * shown in the list or dropped, and it never reaches BaseModelActivity.
 */
package com.renrario.watching.common.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.renrario.watching.R;
import com.renrario.watching.common.adapter.BaseListAdapter;
import com.renrario.watching.common.adapter.PageListAdapter;
import com.renrario.watching.common.model.ModelController;
import com.renrario.watching.common.model.PageRequestModel;
import com.renrario.watching.view.widget.RefreshListView;

public abstract class BaseListViewActivity extends BaseModelActivity
        implements PageRequestModel.PageRequestModelListener {

    /**
     * Cached on the first successful lookup in getListView.
     */
    private RefreshListView listView;
    private boolean loadingMore = false;
    private boolean refreshing = false;

    /**
     * Each callback clears the other flag, so at most one of the two is set at a time.
     */
    private RefreshListView.IRefreshListViewListener refreshListener =
            new RefreshListView.IRefreshListViewListener() {
                @Override
                public final void onRefresh() {
                    // Marks a refresh so the next model update skips the page-state switch.
                    refreshing = true;
                    loadingMore = false;

                    // 刷新时，终止加载更多
                    getListView().stopLoadMore();

                    reloadData();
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
        // Set up lazily on first call. The content view must contain a RefreshListView with id
        // R.id.list; otherwise this returns null every time and callers' method calls on it throw.
        // Pull-to-refresh and load-more both start disabled.
        if (listView == null) {
            listView = (RefreshListView) findViewById(R.id.list);
            if (listView != null) {
                listView.setRefreshListViewListener(refreshListener);
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(false);

                PageListAdapter pageListAdapter = new PageListAdapter(this);
                listView.setAdapter(pageListAdapter);
                // Here the adapter is bound to the model after setAdapter, whereas
                // BaseListFragment binds it before; both require getModel to already return a
                // PageRequestModel.
                pageListAdapter.setRequestModel((PageRequestModel) getModel());

                listView.setOnItemClickListener(new RefreshListView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view,
                                                  int position, long id) {
                        Object o = BaseListViewActivity.this.getListAdapter().getItem(position);
                        onItemSelected();
                    }
                });
            }
        }
        return listView;
    }

    /**
     * Resets the model's page before the superclass reload, so the load that follows starts from
     * the reset page.
     */
    @Override
    public final void reloadData() {
        ((PageRequestModel) getModel()).resetPage();
        super.reloadData();
    }

    public final BaseListAdapter getListAdapter() {
        // ListView wraps its adapter in a HeaderViewListAdapter when header or footer views exist,
        // so the wrapper is unwrapped here; either way, the result must be a BaseListAdapter.
        ListAdapter adapter = getListView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return (BaseListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            return (BaseListAdapter) adapter;
        }
    }

    protected static void onItemSelected() {
    }

    @Override
    public final void onModelUpdated(ModelController model) {
        // A refresh or load-more ends here: its indicators stop and the page-state view is left
        // as it is.
        if (this.refreshing || this.loadingMore) {
            this.refreshing = false;
            this.loadingMore = false;
            getListView().stopLoadMore();
            getListView().finishRefresh();
            return;
        }

        super.onModelUpdated(model);
    }

    /**
     * Both indicators stop in every case. Example: an error during load-more shows the list's load
     * error, an error during refresh is dropped with no toast, and any other error goes to
     * BaseModelActivity. Both flags are cleared afterwards.
     */
    @Override
    public final void onModelError(ModelController model, Throwable throwable) {
        getListView().stopLoadMore();
        getListView().finishRefresh();

        if (this.loadingMore) {
            getListView().showLoadError();
        } else if (!this.refreshing) {
            super.onModelError(model, throwable);
        }
        this.refreshing = false;
        this.loadingMore = false;
    }
}
