package com.renrario.watching.common.model;

import java.util.List;

/**
 * A model that loads its items page by page.
 */
public interface PageRequestModel extends ModelController {

    /**
     * All items loaded so far, in page order.
     */
    List getItems();

    void loadNextPage();

    /**
     * Starts over at the first page; the next load replaces the items.
     */
    void resetPage();

    interface PageRequestModelListener {
        void onModelDidLoadPage(int page, List items, boolean hasMore);
    }
}
