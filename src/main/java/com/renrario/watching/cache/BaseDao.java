/*
 * Base for DAOs: it fetches the shared DbHelper singleton, hands out readable or writable
 * databases, and offers close helpers. LOCK is one static object shared by every subclass, so DAO
 * work that holds it runs one call at a time across all DAOs.
 */
package com.renrario.watching.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao
{
    /**
     * dbHelper
     */
    protected DbHelper dbHelper = null;
    
    protected static final Object LOCK = new Object();
    
    public BaseDao(Context context)
    {
        this.dbHelper = DbHelper.getInstance(context);
    }
    
    /**
     * Return a readable database
     * 
     * @return
     */
    public final SQLiteDatabase getReadableDb()
    {
        return dbHelper.getReadableDatabase();
    }

    /**
     * Return a writable database
     *
     * @return
     */
    public final SQLiteDatabase getWritableDb()
    {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Both helpers accept null so finally blocks can call them whether or not the open or query
     * got that far.
     */
    protected static void closeDb(SQLiteDatabase db)
    {
        if (null != db)
            db.close();
    }
    
    protected static void closeCursor(Cursor cursor)
    {
        if (null != cursor)
            cursor.close();
    }
}
