/*
 * Stores settings as key/value rows in one SQLite table and exposes them through ContentProvider
 * calls. The helper made in onCreate opens the database lazily on the first query or write. The
 * URI is never parsed, so every call reaches the same table whatever its path. Each write notifies
 * observers of the URI it was given, and query registers its cursor on that URI so that open
 * cursors learn of the change.
 */
package com.android.audio.player.data.store;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves content://com.android.audio.player.content.provider/ConfigSwitch from a SQLite table of
 * keyTitle/keyStatus rows, one row a key. Every change is notified on the URI.
 */
public class ConfigSwitchProvider extends ContentProvider {

    private static final String TABLE = "ConfigSwitch";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1 has an empty onUpgrade, so raising the version leaves the existing table and
        // its rows as they are.
        helper = new SQLiteOpenHelper(getContext(), "config_switch.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // keyTitle is the primary key, which is what lets insert's CONFLICT_REPLACE
                // overwrite an earlier row for a key instead of adding a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (keyTitle TEXT PRIMARY KEY, keyStatus TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's selection, arguments and sort order go straight to the table, with no
        // grouping or having.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Links the cursor to notifyChange on this same URI, which the write methods below fire.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A row with the same keyTitle is replaced.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertWithOnConflict returns -1 when the insert fails, so the returned URI then ends in
        // -1.
        long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified even when nothing matched and count is 0; the same holds for
        // update.
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
