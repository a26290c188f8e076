/*
 * Reads and writes cached news rows in tbl_news, each holding a channel id, news id, time, read
 * flag and the item as JSON. Reads come back newest first, with the read flag taken from the
 * readed column. Saves update a row in place or insert a new one, so a refreshed item keeps its
 * earlier read mark. trimNews drops all but the newest rows of a channel. Each method opens and
 * closes its own database inside the shared LOCK, so calls from different threads run one at a
 * time.
 */
package com.renrario.watching.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.renrario.watching.model.News;
import com.renrario.watching.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表缓存（tbl_news）：每条资讯以 JSON 存放，按频道和时间读取。
 * Like FavoriteDao, every method holds BaseDao.LOCK and closes the database when done; failures
 * are printed and look like finding nothing.
 */
public final class NewsCache extends BaseDao {

    public NewsCache(Context context) {
        super(context);
    }

    /**
     * At most count items of the channel older than beforeTime, newest first.
     */
    public List<News> getNewsList(int channelId, long beforeTime, int count) {
        // The list is returned even when the query fails partway, holding the rows read before the
        // failure.
        List<News> newsList = new ArrayList<>();
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getReadableDb();
                // Example: channelId 3, beforeTime 1000 and count 20 return at most 20 rows of
                // channel 3 with _time below 1000, newest first; passing the oldest shown time
                // pages further back.
                cursor = db.query("tbl_news", new String[]{"content", "readed"}, "channel_id = ? and _time < ?",
                        new String[]{String.valueOf(channelId), String.valueOf(beforeTime)},
                        null, null, "_time desc", String.valueOf(count));
                while (cursor.moveToNext()) {
                    News news = JsonUtils.gson.fromJson(cursor.getString(0), News.class);
                    // The read flag comes from the readed column, not the JSON, because
                    // markNewsRead updates only that column.
                    news.isRead = cursor.getInt(1) != 0;
                    newsList.add(news);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDb(db);
            }
        }
        return newsList;
    }

    public long getNewsCount(int channelId) {
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            try {
                db = getReadableDb();
                // Counts every cached row of the channel, read or not; a failure returns 0.
                return DatabaseUtils.queryNumEntries(db, "tbl_news", "channel_id = ?", new String[]{String.valueOf(channelId)});
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                closeDb(db);
            }
        }
    }

    /**
     * Stores each item under its categoryId and time; an item already cached in that channel is
     * replaced and keeps its read mark.
     */
    public void saveNewsList(List<News> newsList) {
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDb();
                // The inner try ends the transaction before closeDb runs; any exception skips
                // setTransactionSuccessful, so the whole batch rolls back.
                db.beginTransaction();
                try {
                    for (News news : newsList) {
                        ContentValues values = new ContentValues();
                        values.put("channel_id", news.categoryId);
                        values.put("news_id", news.newsId);
                        values.put("content", JsonUtils.gson.toJson(news));
                        values.put("_time", news.time);
                        String[] args = new String[]{news.newsId, String.valueOf(news.categoryId)};
                        // readed is left out of the update so an existing row keeps its read mark;
                        // only a newly inserted row takes news.isRead.
                        if (db.update("tbl_news", values, "news_id = ? and channel_id = ?", args) == 0) {
                            values.put("readed", news.isRead ? 1 : 0);
                            db.insert("tbl_news", null, values);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
            }
        }
    }

    /**
     * Keeps only the newest keep items of the channel.
     */
    public void trimNews(int channelId, int keep) {
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDb();
                String channel = String.valueOf(channelId);
                // Example: keep 50 deletes the channel's rows outside its 50 newest by _time, and
                // keep 0 deletes every row of the channel; in SQLite a negative limit means no
                // limit, so nothing is deleted.
                db.delete("tbl_news", "channel_id = ? and id not in (select id from tbl_news where channel_id = ? order by _time desc limit ?)",
                        new String[]{channel, channel, String.valueOf(keep)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
            }
        }
    }

    public void deleteNews(String newsId) {
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDb();
                // Removes the item from every channel it was cached in.
                db.delete("tbl_news", "news_id = ?", new String[]{newsId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
            }
        }
    }

    public void markNewsRead(String newsId) {
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDb();
                ContentValues values = new ContentValues();
                values.put("readed", 1);
                // Marks the item read in every channel that holds it; an id that is not cached
                // changes nothing.
                db.update("tbl_news", values, "news_id = ?", new String[]{newsId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
            }
        }
    }
}
