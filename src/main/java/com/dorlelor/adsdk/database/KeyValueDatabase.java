/*
 * Keeps one shared helper over a single database file, in which each module is a table with a text
 * primary key column k and a value column v. Tables exist only after createTable has been called
 * for that module; other methods on a module that was never created fail in SQLite. Every method
 * is synchronized on the one instance, so calls from different threads run one at a time.
 */
package com.dorlelor.adsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite file behind the info stores. Module names are the SDK's own constants, so they name
 * the tables; keys and values always travel as parameters.
 */
public final class KeyValueDatabase extends SQLiteOpenHelper implements KeyValueStore {
    private static final String DB_NAME = "adsdk_kv.db";
    private static final String COLUMN_KEY = "k";
    private static final String COLUMN_VALUE = "v";
    /**
     * Created lazily from the application context, so it never holds on to an activity.
     */
    private static KeyValueDatabase instance;

    private KeyValueDatabase(Context context) {
        // Schema version 1; the upgrade hook does nothing.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized KeyValueDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void createTable(String module) {
        // IF NOT EXISTS makes repeated calls for the same module harmless; the module name is
        // quoted as an identifier.
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS \"" + module + "\" (" + COLUMN_KEY
                + " TEXT PRIMARY KEY, " + COLUMN_VALUE + " TEXT)");
    }

    @Override
    public synchronized void insert(String module, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
        // The primary key on k makes a second insert of the same key replace the row instead of
        // adding one.
        getWritableDatabase().insertWithOnConflict(module, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void delete(String module, String key) {
        getWritableDatabase().delete(module, COLUMN_KEY + "=?", new String[]{key});
    }

    @Override
    public synchronized String query(String module, String key) {
        Cursor cursor = getReadableDatabase().query(module, new String[]{COLUMN_VALUE},
                COLUMN_KEY + "=?", new String[]{key}, null, null, null);
        try {
            // Gives "" both when no row matches and when the stored value is NULL, so callers
            // cannot tell these apart from a stored empty string.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void clearTable(String module) {
        // A null where clause deletes every row but keeps the table.
        getWritableDatabase().delete(module, null, null);
    }
}
