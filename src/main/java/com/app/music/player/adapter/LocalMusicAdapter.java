/*
 * Feeds a RecyclerView of local music in one of two shapes, chosen by the type string. "_music_"
 * gives a flat list of tracks, while "_artist_", "_album_" and "_folder_" give one row per group
 * from a map of names to tracks. While attached, the adapter listens for player events and rebinds
 * its rows when the playing track changes, so that track stays highlighted. Taps are reported
 * through OnItemClickListener with either the track or the group's list, plus a cover and a label.
 */
package com.app.music.player.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.core.PlayerListener;
import com.android.audio.player.event.PlayerEventDispatcher;
import com.app.music.player.application.App;
import com.app.music.player.image.ImageLoader;
import com.app.music.player.tool.Logger;
import com.appsuneed.free.music.player.R;

import java.util.ArrayList;
import java.util.Map;

public class LocalMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PlayerListener<Music> {
    private String type;
    /**
     * musicList is used only in "_music_" mode; groupedMusic and groupKeys are used only in the
     * grouped modes.
     */
    private ArrayList<Music> musicList;
    private Map<String, ArrayList<Music>> groupedMusic;
    /**
     * Snapshot of the map's keys in its iteration order, so list position i shows group
     * groupKeys[i]. The constructor and setData rebuild it whenever the map is replaced.
     */
    private Object[] groupKeys;

    private OnItemClickListener itemClickListener = null;
    /**
     * Track shown as playing; onBindViewHolder compares it with each row by id.
     */
    private Music currentMusic = null;
    private RecyclerView recyclerView = null;

    /**
     * data must be an ArrayList<Music> for "_music_" and a Map<String, ArrayList<Music>> for the
     * other types; a value of the wrong class throws ClassCastException.
     */
    public LocalMusicAdapter(String type, Object data) {
        this.type = type;
        if (type.equals("_music_")) {
            this.musicList = (ArrayList<Music>) data;
        } else {
            this.groupedMusic = (Map<String, ArrayList<Music>>) data;
            groupKeys = groupedMusic.keySet().toArray();
        }
    }

    @Override
    public void onAudioSession(int sessionId) {

    }

    /**
     * Rebinds every row, because the old and new highlighted rows are not looked up, and
     * requestLayout makes the list redraw in the new colours.
     */
    @Override
    public void onMusicChanged(Music track) {
        currentMusic = track;

        notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    @Override
    public void onProgress(long current, long total) {

    }

    @Override
    public void onStatus(String status) {
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the data with the same shape chosen at construction; type cannot change afterwards.
     */
    public void setData(Object data) {
        if (type.equals("_music_")) {
            this.musicList = (ArrayList<Music>) data;
        } else {
            this.groupedMusic = (Map<String, ArrayList<Music>>) data;
            groupKeys = groupedMusic.keySet().toArray();
        }

        notifyDataSetChanged();
    }

    /**
     * In grouped mode the count is the number of groups, not tracks, e.g. three artists with ten
     * songs each give 3 rows.
     */
    @Override
    public int getItemCount() {
        if (type.equals("_music_")) {
            return musicList == null ? 0 : musicList.size();
        }
        return groupKeys.length;
    }

    /**
     * All rows in one adapter share a single view type taken from type: 1000 for a track, 1001
     * artist, 1002 album, 1003 folder. onCreateViewHolder maps these codes back to holders.
     */
    @Override
    public int getItemViewType(int position) {
        if (type.equals("_music_")) {
            return 1000;
        }

        if (type.equals("_artist_")) {
            return 1001;
        }

        if (type.equals("_album_")) {
            return 1002;
        }

        if (type.equals("_folder_")) {
            return 1003;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Reads the current track before registering, so the first bind already highlights it;
        // onDetachedFromRecyclerView removes the listener again.
        currentMusic = PlayerManager.getInstance().getCurrentMusic();
        PlayerEventDispatcher.getInstance().addListener(this);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Track rows show the title, singer and cover of the Music. The playing track gets cyan
        // text; other rows get white titles and translucent white subtitles.
        if (holder instanceof MusicViewHolder) {
            final Music music = musicList.get(position);

            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
            musicViewHolder.titleView.setText(music.getTitle());
            musicViewHolder.subtitleView.setText(music.getSinger());
            ImageLoader.loadImage(App.getInstance(), musicViewHolder.coverView, music.getCover());

            if (currentMusic != null && currentMusic.getId().equals(music.getId())) {
                musicViewHolder.titleView.setTextColor(Color.parseColor("#00ffff"));
                musicViewHolder.subtitleView.setTextColor(Color.parseColor("#00ffff"));
            } else {
                musicViewHolder.titleView.setTextColor(Color.parseColor("#ffffff"));
                musicViewHolder.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
            }

            musicViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, music, null, null);
                    }
                }
            });
        } else {
            // Group rows use the key as the group name, and the first track in the list supplies
            // the cover and the click extras, so every group list must hold at least one track.
            final Object groupKey = groupKeys[position];
            final ArrayList<Music> items = groupedMusic.get(groupKey);
            final Music firstMusic = items.get(0);

            if (holder instanceof ArtistViewHolder) {
                ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
                artistViewHolder.titleView.setText((String) groupKey);
                // The subtitle is the group's track count, filled into the local_music_extras
                // format string.
                artistViewHolder.subtitleView.setText(String.format(artistViewHolder.titleView.getContext().getString(R.string.local_music_extras), items.size()));
                ImageLoader.loadImage(App.getInstance(), artistViewHolder.coverView, firstMusic.getCover());
                artistViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // Artist taps pass the first track's singer as the label, album taps
                            // pass its album, and folder taps pass the folder key.
                            itemClickListener.onItemClick(position, items, firstMusic.getCover(), firstMusic.getSinger());
                        }
                    }
                });
            } else if (holder instanceof AlbumViewHolder) {
                AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
                albumViewHolder.titleView.setText((String) groupKey);
                albumViewHolder.subtitleView.setText(String.format(albumViewHolder.titleView.getContext().getString(R.string.local_music_extras), items.size()));
                ImageLoader.loadImage(App.getInstance(), albumViewHolder.coverView, items.get(0).getCover());
                albumViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, items, firstMusic.getCover(), firstMusic.getAlbum());
                        }
                    }
                });
            } else if (holder instanceof FolderViewHolder) {
                // Folder rows load no cover image, though the first track's cover is still passed
                // on tap.
                FolderViewHolder viewHolder = (FolderViewHolder) holder;
                viewHolder.titleView.setText((String) groupKey);
                viewHolder.subtitleView.setText(String.format(viewHolder.titleView.getContext().getString(R.string.local_music_extras), items.size()));

                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, items, firstMusic.getCover(), (String) groupKey);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1000) {
            // Artist rows reuse the single-track layout; albums and folders each have their own.
            return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_music_item, parent, false));
        } else if (viewType == 1001) {
            return new ArtistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_music_item, parent, false));
        } else if (viewType == 1002) {
            return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_album_item, parent, false));
        } else if (viewType == 1003) {
            return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_folder_item, parent, false));
        }
        return null;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregisters from player events and drops the view, the listener and the current track,
        // so setItemClickListener must be called again if the adapter is attached anew.
        PlayerEventDispatcher.getInstance().removeListener(this);
        Logger.debug("onDetachedFromRecyclerView");
        this.recyclerView = null;
        this.itemClickListener = null;
        currentMusic = null;
    }

    /**
     * Shared holder that looks up the four views each row layout must contain; the subclasses
     * exist so onBindViewHolder can tell row kinds apart with instanceof.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public ImageView coverView;
        public TextView titleView;
        public TextView subtitleView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            titleView = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        }
    }

    class MusicViewHolder extends BaseViewHolder {
        public MusicViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ArtistViewHolder extends BaseViewHolder {
        public ArtistViewHolder(View itemView) {
            super(itemView);
        }
    }

    class AlbumViewHolder extends BaseViewHolder {
        public AlbumViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FolderViewHolder extends BaseViewHolder {
        public FolderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
