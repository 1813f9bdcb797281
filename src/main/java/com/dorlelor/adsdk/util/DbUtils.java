/*
 * Throttles per-package actions through the psapps table. isIntervalElapsed checks whether
 * interval milliseconds have passed since the time stored for a package, and updateTime records
 * the current time for it. Each call opens its own DbHelper, closes the database on the normal
 * path, and swallows any exception.
 */
package com.dorlelor.adsdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {

    /**
     * A package with no row counts as elapsed. Example: a stored ft of 1000 with interval "500"
     * gives true at now 1500 and false at 1499. A non-numeric interval or ft, or any database
     * error, returns false.
     */
    public boolean isIntervalElapsed(Context context, String apkPackage, String interval) {
        boolean isElapsed = false;
        try {
            DbHelper dbhlp = new DbHelper(context);
            SQLiteDatabase db = dbhlp.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from psapps where ap=?", new String[] {apkPackage});
            long now = System.currentTimeMillis();
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    long ft = Long.parseLong(cursor.getString(cursor.getColumnIndex("ft")));
                    if ((now - ft) >= Long.parseLong(interval)) {
                        isElapsed = true;
                    }
                } else {
                    isElapsed = true;
                }
                cursor.close();
            }
            db.close();

        } catch (Exception ignored) {
        }
        return isElapsed;
    }

    /**
     * Updates ft on the package's existing rows, or inserts a new row when there is none. So each
     * package keeps a single row as long as only this method writes to the table.
     */
    public void updateTime(Context context, String apkPackage) {
        try {
            DbHelper dbhlp = new DbHelper(context);
            SQLiteDatabase db = dbhlp.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from psapps where ap=?", new String[] {apkPackage});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("ft", System.currentTimeMillis() + "");
                    db.update("psapps", values, "ap=?", new String[]{apkPackage});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("ft", System.currentTimeMillis() + "");
                    values.put("ap", apkPackage);
                    db.insert("psapps", null, values);
                }
                cursor.close();
            }
            db.close();

        } catch (Exception ignored) {
        }
    }
}
