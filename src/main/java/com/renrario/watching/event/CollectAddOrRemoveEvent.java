/*
 * Serializable event that says whether an item with the given id was added to or removed from
 * favorites.
 */
package com.renrario.watching.event;

import java.io.Serializable;

public class CollectAddOrRemoveEvent implements Serializable {
    //是否是增加了收藏
    public boolean isAdd;
    //收藏item的id
    public String itemId;
    public CollectAddOrRemoveEvent() {}

    public CollectAddOrRemoveEvent(boolean isAdd, String itemId) {
        this.isAdd = isAdd;
        this.itemId = itemId;
    }
}
