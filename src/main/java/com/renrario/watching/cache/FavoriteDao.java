/*
 * Reads and writes favorites rows in tbl_collect, converting them with FavoriteMapper. Each public
 * method opens a database from the shared helper, closes the cursor and database in finally, and
 * reports errors by printing them and returning null, false or 0 instead of throwing. All methods
 * but isFavorite hold the shared LOCK, which isFavorite gets through its private lookup. The
 * listing queries count only rows with status below 3, while isFavorite looks at any row with the
 * item_id.
 */
package com.renrario.watching.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renrario.watching.cache.mapper.FavoriteMapper;
import com.renrario.watching.cache.mapper.RowMapper;
import com.renrario.watching.model.Favorite;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteDao extends BaseDao {

    /**
     * Converts between cursor rows, ContentValues and Favorite objects.
     */
    private RowMapper<Favorite> mapper = null;

    public FavoriteDao(Context context) {
        super(context);
        mapper = new FavoriteMapper();
    }

    /**
     * 根据收藏时间查询收藏
     * @param time  收藏时间
     * @return 查询后的收藏
     */
    public List<Favorite> listFavoritesBefore(long time) {
        // Returns at most 10 rows with status < 3 and time strictly before the argument, newest
        // first, so passing the last row's time fetches the next page. The result is null, not an
        // empty list, when nothing matches or the query fails. The string args compare numerically
        // because the columns have numeric affinity.
        List<Favorite> favorites = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (LOCK) {
            try {
                // 判断状态小于3
                db = getReadableDb();
                cursor = db
                        .query("tbl_collect",
                                null,
                                "status< ? and time< ? ",
                                new String[]{
                                        "3",
                                        String.valueOf(time)
                                },
                                null,
                                null, "time desc ", "10");
                if (null != cursor && cursor.getCount() > 0) {
                    List<Favorite> found = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            Favorite mf = mapper.fromCursor(cursor);
                            found.add(mf);
                        } while (cursor.moveToNext());
                    }
                    favorites = found;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDb(db);
            }
            return favorites;
        }
    }

    /**
     * 查询收藏的新闻item_id
     * @return 收藏列表
     */
    public ArrayList<String> listCollectedItemIds() {
        // Collects item_id from every row with status < 3, in no specified order, and returns null
        // when there are none.
        ArrayList<String> idList = null;
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getReadableDb();
                cursor = db.query("tbl_collect", new String[]{"item_id"}, "status < ?", new String[]{"3"}, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<String> found = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            String item_id = cursor.getString(cursor.getColumnIndex("item_id"));
                            found.add(item_id);
                        } while (cursor.moveToNext());
                    }
                    idList = found;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDb(db);
            }
            return idList;
        }
    }

    /**
     * Returns the first row with this item_id whatever its status, or null when none exists or the
     * query fails.
     */
    private Favorite findFavoriteByItemId(String item_id) {
        synchronized (LOCK) {
            Favorite mf = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getReadableDb();
                cursor = db.query("tbl_collect", null, "item_id= ?", new String[]{item_id},
                        null, null, null, null);

                if (null != cursor && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        mf = mapper.fromCursor(cursor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDb(db);
            }
            return mf;
        }
    }

    /**
     * 清空收藏表
     */
    public void clearFavoritesTable() {
        // Deletes every row with no status filter; closeCursor(null) does nothing.
        SQLiteDatabase db = null;
        synchronized (LOCK) {
            try {
                // delete 从数据库中删除数据。写数据库操作。
                db = getWritableDb();
                db.delete("tbl_collect", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(null);
                closeDb(db);
            }
        }
    }

    /**
     * save favorite.
     * @param favorite 收藏
     * @return true or false
     */
    public boolean saveFavorite(Favorite favorite) {
        // Upsert keyed by item_id: inside one transaction it inserts when no row exists and
        // otherwise updates every row with that item_id. It returns true only when the transaction
        // ends without an exception.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean saved = false;
        synchronized (LOCK) {
            try {
                db = getWritableDb();
                db.beginTransaction(); // 手动设置开始事务
                try {
                    // look up the existing row on the same connection so the transaction stays open
                    cursor = db.query("tbl_collect", null, "item_id= ?", new String[]{favorite.item_id},
                            null, null, null, null);
                    Favorite mf = null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()
                            ? mapper.fromCursor(cursor) : null;
                    closeCursor(cursor);
                    if (null == mf) {
                        // insertOrThrow throws instead of returning -1, so a failed insert skips
                        // setTransactionSuccessful, endTransaction rolls back, and saved stays
                        // false.
                        db.insertOrThrow("tbl_collect", null, mapper.toValues(favorite));
                    } else {
                        db.update("tbl_collect", mapper.toValues(favorite), "item_id = ?", new String[]{favorite.item_id});
                    }
                    db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
                } finally {
                    db.endTransaction(); // 处理完成
                }
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDb(db);
            }
        }
        // False when the write failed; the failure is also printed.
        return saved;
    }

    /**
     * 判断是否是收藏
     * @param item_id
     * @return
     */
    public boolean isFavorite(String item_id) {
        // Also true for rows with status 3 or more, which the listing methods leave out.
        Favorite mf = findFavoriteByItemId(item_id);
        return mf != null && !TextUtils.isEmpty(mf.item_id);
    }

    /**
     * 根据item_id删除收藏
     * @param item_ids
     * @return
     */
    public int deleteFavorites(ArrayList<String> item_ids) {
        SQLiteDatabase db = null;
        synchronized (LOCK) {
            // Sums rows deleted per id, e.g. ["a","b"] with two "a" rows and one "b" row gives 3.
            // A null or empty list deletes nothing and returns 0. Deletes run one at a time with
            // no transaction, so an exception keeps earlier deletes and returns the count so far.
            int deleted = 0;
            try {
                db = getWritableDb();
                if (null != item_ids && item_ids.size() > 0) {
                    for (String item_id : item_ids) {
                        int count = db.delete("tbl_collect", "item_id = ?", new String[]{item_id});
                        deleted = (count > 0 ? (deleted + count) : deleted);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
            }
            return deleted;
        }
    }
}
