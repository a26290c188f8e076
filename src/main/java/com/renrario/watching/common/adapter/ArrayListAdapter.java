/*
 * Backs an adapter with one mutable ArrayList, whose size and items answer getCount and getItem;
 * each position serves as its item id.
 */
package com.renrario.watching.common.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over an ArrayList that subclasses fill through getList(); they supply getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected ArrayList<T> mList = new ArrayList<>();

    public ArrayListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the live list, so callers change the adapter's data through it and then need
     * notifyDataSetChanged for the views to refresh.
     */
    public ArrayList<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
