/*
 * Opens the psdata.db SQLite database at version 2, with one table, psapps. It holds an
 * autoincrement key ai, a package name in ap, and ft, which DbUtils fills with a millisecond time
 * as text. onUpgrade runs the same CREATE TABLE IF NOT EXISTS, so existing rows are kept.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public DbHelper(Context context) {
        super(context, "psdata.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS psapps (ai INTEGER PRIMARY KEY AUTOINCREMENT, ap TEXT " +
                "NULL, ft TEXT NULL);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "CREATE TABLE IF NOT EXISTS psapps (ai INTEGER PRIMARY KEY AUTOINCREMENT, ap TEXT " +
                "NULL, ft TEXT NULL);";
        db.execSQL(sql);
    }
}
