/*
 * Groups the shared playlist held by PlaylistHolder by artist, album or parent folder name, chosen
 * by a type key passed in as an RxJava Function. Each group keeps the songs in playlist order,
 * while the map's key order is not defined. A null or empty playlist, or an unrecognized key,
 * yields null instead of a map.
 */
package com.app.music.player.tool.media;

import io.reactivex.functions.Function;

import com.android.audio.player.bean.Music;
import com.app.music.player.tool.PlaylistHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MusicGrouper implements Function<String, Map<String, ArrayList<Music>>> {

    /**
     * Songs with the same artist string share one list; the first song seen for an artist creates
     * that list.
     */
    private Map<String, ArrayList<Music>> groupBySinger(ArrayList<Music> playlist) {
        Map<String, ArrayList<Music>> group = new HashMap<>();
        for (Music music : playlist) {
            if (group.containsKey(music.getSinger())) {
                group.get(music.getSinger()).add(music);
            } else {
                ArrayList<Music> singer = new ArrayList<>();
                singer.add(music);
                group.put(music.getSinger(), singer);
            }
        }
        return group;
    }

    /**
     * Same scheme as the artist grouping, keyed by the album string.
     */
    private Map<String, ArrayList<Music>> groupByAlbum(ArrayList<Music> playlist) {
        Map<String, ArrayList<Music>> group = new HashMap<>();
        for (Music music : playlist) {
            if (group.containsKey(music.getAlbum())) {
                group.get(music.getAlbum()).add(music);
            } else {
                ArrayList<Music> album = new ArrayList<>();
                album.add(music);
                group.put(music.getAlbum(), album);
            }
        }
        return group;
    }

    /**
     * Only the immediate parent directory's name is used, so "/a/Music/x.mp3" and "/b/Music/y.mp3"
     * both land in the "Music" group.
     */
    private Map<String, ArrayList<Music>> groupByFolder(ArrayList<Music> playlist) {
        Map<String, ArrayList<Music>> group = new HashMap<>();
        for (Music music : playlist) {
            File file = new File(music.getUrl());
            String parent = file.getParentFile().getName();
            if (group.containsKey(parent)) {
                group.get(parent).add(music);
            } else {
                ArrayList<Music> folder = new ArrayList<>();
                folder.add(music);
                group.put(parent, folder);
            }
        }
        return group;
    }

    @Override
    public Map<String, ArrayList<Music>> apply(String type) {
        // The playlist is read at call time, so the groups reflect whatever the holder contains
        // when apply runs.
        ArrayList<Music> playlist = PlaylistHolder.getInstance().getPlaylist();
        if (playlist == null) {
            return null;
        }
        if (playlist.size() == 0) {
            return null;
        }
        // Stays null unless the type matches one of the three keys exactly; matching is
        // case-sensitive.
        Map<String, ArrayList<Music>> group = null;
        if (type.equals("_artist_")) {
            group = groupBySinger(playlist);
        } else if (type.equals("_album_")) {
            group = groupByAlbum(playlist);
        } else if (type.equals("_folder_")) {
            group = groupByFolder(playlist);
        }
        return group;
    }

}
