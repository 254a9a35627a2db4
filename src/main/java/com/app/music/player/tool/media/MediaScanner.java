/*
 * Builds the list of local songs from the MediaStore audio table, one external-content query for
 * the songs plus one album query per row to look up cover art paths. Rows whose file no longer
 * exists are skipped, missing titles and artists get the localized unknown label, and an optional
 * filter keeps only tracks longer than a minute. Failures are logged rather than thrown, so
 * callers always get a list back, possibly empty or partial.
 */
package com.app.music.player.tool.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.audio.player.bean.Music;
import com.app.music.player.tool.Logger;
import com.appsuneed.free.music.player.R;

import java.io.File;
import java.util.ArrayList;

public class MediaScanner {

    /**
     * 扫描本地音乐
     */
    public static ArrayList<Music> scanLocalMusic(Context context, boolean onlyLongMusic) {
        ArrayList<Music> playlist = new ArrayList<Music>();
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // A null projection returns every column, and the rows come back sorted by title.
            cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Audio.Media.TITLE
            );
            // An empty result skips the loop and returns the empty list.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    //唯一id
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    //歌名
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    //专辑名称
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    //演唱者
                    String singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    //歌曲的Url
                    String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    //时长
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    //专辑封面
                    int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    // Each row costs a second query; the path is an empty string when the album
                    // has no cover.
                    String albumArt = getAlbumArtPath(resolver, albumId);

                    //判断文件是否存在
                    File file = new File(url);
                    // Index entries can outlive their files, so only paths that still exist on
                    // disk become songs.
                    if (file.exists()) {
                        //歌曲名为<unknown>或空时，强制重命名
                        if (title.equals(MediaStore.UNKNOWN_STRING) || title.equals("")) {
                            title = context.getString(R.string.unknown);
                        }
                        //歌手为<unknown>或空时，强制重命名
                        if (singer == null || MediaStore.UNKNOWN_STRING.equals(singer) || "".equals(singer)) {
                            singer = context.getString(R.string.unknown);
                        }
                        Music music = new Music(id, title, singer, url, album, albumArt);
                        //如果扫描过滤打开，只添加>60s以上的音乐
                        if (!onlyLongMusic || duration > 1000 * 60) {
                            playlist.add(music);
                        }
                    }
                    // Advancing here, after the existence check, ensures skipped rows still move
                    // the cursor on.
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.log("read SD Card music failed e=" + e.getMessage());
        } finally {
            // The cursor is closed whether the scan finished or failed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return playlist;
    }

    /**
     * 获取专辑封面的uri
     */
    private static String getAlbumArtPath(ContentResolver resolver, int albumId) {
        // The empty string is the result when the album has no row or the lookup fails.
        String result = "";
        Cursor mCursor = null;
        try {
            String[] mCursorCols = new String[]{MediaStore.Audio.Albums.ALBUM_ART};
            // The album row is addressed by appending a separator and the album id to the albums
            // content URI, with only the album art column requested.
            mCursor = resolver.query(
                    Uri.parse(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString() + File.separator + albumId),
                    mCursorCols,
                    null,
                    null,
                    null
            );
            // Only the first row is read, and its album art column may itself be null.
            if (mCursor.moveToNext()) {
                result = mCursor.getString(0);
            }
        } catch (Exception e) {
            Logger.log(albumId + " has no cover e=" + e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }
}
