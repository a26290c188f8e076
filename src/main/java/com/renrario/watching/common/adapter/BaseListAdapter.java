/*
 * Generic ListView adapter over a list of items that inflates one row layout and hands all row
 * binding to an optional OnBindViewListener. The constructors chain down to the three-argument
 * form. getView reuses convertView when one is given, otherwise inflates the layout, and then
 * passes position, row view and item to the listener.
 */
package com.renrario.watching.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * This empty list is replaced by whatever list the constructor receives, which may be null.
     */
    protected List<T> items = new ArrayList<>();
    private int itemLayoutRes;
    protected OnBindViewListener bindListener;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public BaseListAdapter(Context context, List<T> items) {
        this(context, items, 0);
    }

    public BaseListAdapter(Context context, List<T> items, int itemLayoutRes) {
        this.context = context;
        this.items = items;
        // A layout id of 0, the default from the shorter constructors, means rows are never
        // inflated.
        this.itemLayoutRes = itemLayoutRes;
        bindListener = null;
        inflater = LayoutInflater.from(this.context);
    }

    final void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View cacheView = convertView;
        if (null == cacheView) {
            // With no layout id and no recycled view, the row stays null; it is still passed to
            // the binder and returned as is.
            if (itemLayoutRes > 0) {
                cacheView = inflater.inflate(itemLayoutRes, null);
            }
        }
        if (null != bindListener) {
            bindListener.onBindView(position, cacheView, item);
        }
        return cacheView;
    }

    public interface OnBindViewListener<T> {
        void onBindView(int position, View cacheView, T item);
    }
}
