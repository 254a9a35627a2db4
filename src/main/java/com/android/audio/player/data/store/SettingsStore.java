package com.android.audio.player.data.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

/**
 * Reads and writes keyTitle/keyStatus rows of the ConfigSwitch provider.
 */
public class SettingsStore {

    private ContentResolver resolver;

    public SettingsStore(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * The first column of the first matching row, or null when no row matches.
     */
    public String queryStatus(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores each entry as a row, the key as keyTitle and the value as keyStatus.
     */
    public void insertStatuses(Uri uri, Map<String, String> statuses) {
        for (Map.Entry<String, String> entry : statuses.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("keyTitle", entry.getKey());
            values.put("keyStatus", entry.getValue());
            resolver.insert(uri, values);
        }
    }

    /**
     * Sets keyStatus of the rows matching where to each entry's value.
     */
    public int updateStatuses(Uri uri, Map<String, String> statuses, String where, String[] whereArgs) {
        int count = 0;
        for (String status : statuses.values()) {
            ContentValues values = new ContentValues();
            values.put("keyStatus", status);
            count += resolver.update(uri, values, where, whereArgs);
        }
        return count;
    }
}
