/*
 * Process-wide holder for two Music lists, created lazily with double-checked locking; it keeps
 * the caller's list references rather than copies.
 */
package com.app.music.player.tool;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;

public class PlaylistHolder {
    private static PlaylistHolder instance = null;
    private ArrayList<Music> playlist = null;
    private ArrayList<Music> secondaryPlaylist = null;

    private PlaylistHolder() { }

    public static final PlaylistHolder getInstance() {
        if (instance == null) {
            synchronized (PlaylistHolder.class) {
                if (instance == null) {
                    instance = new PlaylistHolder();
                }
            }
        }
        return instance;
    }

    public void setPlaylist(ArrayList<Music> list) {
        playlist = list;
    }

    public ArrayList<Music> getPlaylist() {
        return playlist;
    }

    public void setSecondaryPlaylist(ArrayList<Music> list) {
        secondaryPlaylist = list;
    }

    public void clearPlaylist() {
        if (playlist != null) {
            // Empties the shared list object itself, so anyone else holding that reference sees it
            // emptied, then drops it; the getter returns null afterwards until a new list is set.
            playlist.clear();
            playlist = null;
        }
    }

    public ArrayList<Music> getSecondaryPlaylist() {
        return secondaryPlaylist;
    }

    public void clearSecondaryPlaylist() {
        if (secondaryPlaylist != null) {
            // Same as clearPlaylist, for the secondary list.
            secondaryPlaylist.clear();
            secondaryPlaylist = null;
        }
    }
}
