package com.renrario.watching.cache.mapper;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps one table row to a model object and back.
 */
public interface RowMapper<T> {

    T fromCursor(Cursor cursor);

    ContentValues toValues(T item);
}
