package com.app.music.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore, which Robolectric leaves out: answers the audio query and the album
 * art query from the rows a test adds, and notes the files handed to the scanner.
 */
public class FakeMediaStore extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID};

    private final List<Object[]> rows = new ArrayList<>();
    /** The files handed to the media scanner. */
    public final List<String> scanned = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A song whose file is made under external storage, unless path is null. */
    public FakeMediaStore add(String title, String artist, String album, String folder, int seconds) {
        String path = folder == null ? "/nowhere/" + title + ".mp3"
                : AppHarness.file("Music/" + folder + "/" + title + ".mp3").getAbsolutePath();
        rows.add(new Object[]{rows.size() + 1, title, album, artist, path, seconds * 1000, album.hashCode() & 0xffff});
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().startsWith("/external/audio/albums/")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"album_art"});
            cursor.addRow(new Object[]{"/art/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The media scanner's call for one file. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        scanned.add(arg);
        return new Bundle();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
