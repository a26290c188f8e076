/*
 * Converts between Favorite objects and tbl_collect rows column by column, with the favorite's id
 * stored under collect_id.
 */
package com.renrario.watching.cache.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.renrario.watching.model.Favorite;

/**
 * Favorite <-> tbl_collect. The time column is compared as a number, so the millis string is
 * stored as a long.
 */
public final class FavoriteMapper implements RowMapper<Favorite> {

    @Override
    public Favorite fromCursor(Cursor cursor) {
        Favorite favorite = new Favorite();
        // The cursor must select all seven columns; a missing one gives index -1 and the read
        // fails.
        favorite.id = cursor.getString(cursor.getColumnIndex("collect_id"));
        favorite.item_id = cursor.getString(cursor.getColumnIndex("item_id"));
        favorite.type_name = cursor.getString(cursor.getColumnIndex("type_name"));
        favorite.title = cursor.getString(cursor.getColumnIndex("title"));
        favorite.cover_url = cursor.getString(cursor.getColumnIndex("cover_url"));
        favorite.status = cursor.getInt(cursor.getColumnIndex("status"));
        // Example: a time stored as 42 is read back as the string "42".
        favorite.time = String.valueOf(cursor.getLong(cursor.getColumnIndex("time")));
        return favorite;
    }

    @Override
    public ContentValues toValues(Favorite favorite) {
        ContentValues values = new ContentValues();
        values.put("collect_id", favorite.id);
        values.put("item_id", favorite.item_id);
        values.put("type_name", favorite.type_name);
        values.put("title", favorite.title);
        values.put("cover_url", favorite.cover_url);
        values.put("status", favorite.status);
        // favorite.time must hold a decimal number; null or other text makes parseLong throw
        // NumberFormatException.
        values.put("time", Long.parseLong(favorite.time));
        return values;
    }
}
