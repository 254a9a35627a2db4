package com.app.music.player.adapter;

/**
 * A tapped row: its position, its item (a song or a group's songs), and the cover and label the
 * row passes on.
 */
public interface OnItemClickListener<T> {

    void onItemClick(int position, T item, String cover, String title);
}
