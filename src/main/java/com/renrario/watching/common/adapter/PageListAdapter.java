/*
 * List adapter whose rows come from a PageRequestModel's item list. setRequestModel swaps the
 * backing list and falls back to an empty list when the model is null.
 */
package com.renrario.watching.common.adapter;

import android.content.Context;

import com.renrario.watching.common.model.PageRequestModel;

import java.util.ArrayList;

public final class PageListAdapter<T> extends BaseListAdapter<T> {

    private PageRequestModel pageRequestModel;

    public PageListAdapter(Context context) {
        super(context);
    }

    public final void setRequestModel(PageRequestModel requestModel) {
        pageRequestModel = requestModel;
        if (null != pageRequestModel) {
            setItems(pageRequestModel.getItems());
        } else {
            // An empty list rather than null keeps getCount at 0 after the model is cleared.
            setItems(new ArrayList<>());
        }
    }
}
