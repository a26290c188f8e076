/*
 * Opens the SQLite database "zk.db" at schema version 1 through one process-wide helper. onCreate
 * creates the news and favorites tables when the file is first made, and onUpgrade does nothing.
 */
package com.renrario.watching.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DbHelper extends SQLiteOpenHelper
{
    private Context context;
    
    private static DbHelper instance = null;
    
    private DbHelper(final Context context)
    {
        // Delegates to the two-argument constructor and stores the context afterwards.
        this(context, "zk.db");
        this.context = context;
    }
    
    private DbHelper(final Context context, final String name)
    {
        super(context, name, null, 1);
    }

    /**
     * Synchronized so concurrent first calls cannot build two helpers. The helper keeps the
     * application context, and later callers get the same instance whatever context they pass.
     */
    public synchronized static DbHelper getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }
    
    @Override
    public final void onCreate(final SQLiteDatabase db)
    {
        final StringBuilder sb = new StringBuilder();
        // SQLite keywords ignore case, so "EXISTs" works, and IF NOT EXISTS makes a rerun
        // harmless. VARCHAR columns get TEXT affinity, and BOOLEAN and LONG get NUMERIC affinity.
        sb.append("CREATE TABLE IF NOT EXISTs ").append("tbl_news").append("(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("_column INTEGER,");
        sb.append("channel_id INTEGER,");
        sb.append("news_id VARCHAR,");
        sb.append("content VARCHAR,");
        sb.append("readed BOOLEAN,");
        sb.append("_time LONG");
        sb.append(");");
        final String sql = sb.toString();
        db.execSQL(sql);

        // 创建收藏表
        final StringBuilder tblCollect = new StringBuilder();
        // Favorites table. FavoriteDao uses item_id as its lookup key, though the schema does not
        // make it unique, and filters and sorts rows by status and time.
        tblCollect.append("CREATE TABLE IF NOT EXISTs ").append("tbl_collect").append("(");
        tblCollect.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        tblCollect.append("collect_id VARCHAR,");
        tblCollect.append("item_id VARCHAR,");
        tblCollect.append("type_name VARCHAR,");
        tblCollect.append("title VARCHAR,");
        tblCollect.append("cover_url VARCHAR,");
        tblCollect.append("status INTEGER,");
        tblCollect.append("time LONG");
        tblCollect.append(");");
        db.execSQL(tblCollect.toString());
    }
    
    /**
     * Empty because only schema version 1 exists, so onUpgrade is never called with a higher
     * version.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
