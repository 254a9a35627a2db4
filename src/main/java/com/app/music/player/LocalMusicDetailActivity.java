/*
 * Lists the songs of one group, reading the list from PlaylistHolder's secondary playlist and the
 * group's type, title and cover from the launching intent. onCreate routes the starting intent
 * through onNewIntent, which picks a layout by type. "_folder_" gets a plain header; any other
 * type gets a collapsing header with a blurred cover, a plain cover and a title that fades in.
 * Tapping a row, "play all" and "random play" each hand musicList to PlayerManager and pass a
 * start index to playIndex.
 */
package com.app.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.app.music.player.adapter.LocalMusicAdapter;
import com.app.music.player.adapter.OnItemClickListener;
import com.app.music.player.application.App;
import com.app.music.player.base.BaseActivity;
import com.app.music.player.image.ImageLoader;
import com.app.music.player.tool.AppBarStateListener;
import com.app.music.player.tool.MyLinearLayoutManager;
import com.app.music.player.tool.PlaylistHolder;
import com.appsuneed.free.music.player.R;

import java.util.ArrayList;
import java.util.Random;

public class LocalMusicDetailActivity extends BaseActivity{

    private RecyclerView recyclerView = null;
    /**
     * Defaults to an empty string, but onNewIntent overwrites it with getStringExtra, which
     * returns null when the extra is absent.
     */
    private String title = "";
    private String type;
    private String cover = "";
    private ArrayList<Music> musicList = null;
    private LocalMusicAdapter musicAdapter = null;

    private void setupCollapsedLayout() {
        // Each setup method calls setContentView itself, so recyclerView has to be looked up again
        // after every layout change.
        setContentView(R.layout.activity_local_music_detail_collspan);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        TextView textView = (TextView) findViewById(R.id.headerTitle);
        textView.setText(title);
    }

    private void setupExpandedLayout() {
        setContentView(R.layout.activity_local_music_detail_expand);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        ImageView topCover = (ImageView) findViewById(R.id.blurCover);
        ImageView cover = (ImageView) findViewById(R.id.cover);
        TextView toolbarTitle = (TextView) findViewById(android.support.v4.R.id.title);
        final TextView topTitle = (TextView) findViewById(R.id.topTitle);

        ImageLoader.loadBlurredImage(App.getInstance(), topCover, this.cover);
        ImageLoader.loadImage(App.getInstance(), cover, this.cover);
        toolbarTitle.setText(title);
        topTitle.setText(title);
        // Starts hidden; onScrollProgress below raises it as the app bar moves.
        topTitle.setAlpha(0f);

        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
            }

            @Override
            public void onScrollProgress(float progress) {
                // Math.abs makes a negative progress give the same alpha as a positive one; for
                // example, -0.4 gives 0.4.
                if (topTitle != null)
                    topTitle.setAlpha(Math.abs(progress));
            }
        });
    }

    private void setupMusicList() {
        // The first call creates the adapter, its click handler and a layout manager and attaches
        // them; later calls only push the new list into the existing adapter.
        if (musicAdapter == null) {
            musicAdapter = new LocalMusicAdapter("_music_", musicList);
            musicAdapter.setItemClickListener(new OnItemClickListener<Music>() {
                @Override
                public void onItemClick(int position, Music music, String cover, String title) {
                    // The whole list becomes the player's playlist, and the tapped row's position
                    // is passed to playIndex.
                    PlayerManager.getInstance().setPlaylist(musicList);
                    PlayerManager.getInstance().playIndex(position);
                }
            });

            MyLinearLayoutManager manager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(musicAdapter);
        } else {
            musicAdapter.setData(musicList);
        }
    }

    /**
     * Both play actions return early on a null or empty list; this one starts from index 0.
     */
    public void actionAllPlay(View view) {
        if (musicList == null)
            return;
        if (musicList.size() == 0)
            return;

        PlayerManager.getInstance().setPlaylist(musicList);
        PlayerManager.getInstance().playIndex(0);
    }

    public void actionRandomPlay(View view) {
        if (musicList == null)
            return;
        if (musicList.size() == 0)
            return;
        Random random = new Random();
        // nextInt(size) yields 0 to size-1, for example 0 to 4 for five songs; the empty check
        // above matters because nextInt(0) throws IllegalArgumentException.
        int index = random.nextInt(musicList.size());

        PlayerManager.getInstance().setPlaylist(musicList);
        PlayerManager.getInstance().playIndex(index);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Sending the start intent through onNewIntent lets the first launch and later
        // re-deliveries share one code path.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // recyclerView stays null when no layout was set, for example when the intent lacked the
        // "type" extra, and the catch absorbs the resulting exception.
        try {
            recyclerView.setAdapter(null);
            musicAdapter = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null)
            onBackButton(null);
        if (intent.hasExtra("type")) {
            musicList = PlaylistHolder.getInstance().getSecondaryPlaylist();
            type = intent.getStringExtra("type");
            title = intent.getStringExtra("title");
            cover = intent.getStringExtra("cover");
            // Folder groups get the collapsed layout with only a text title; other types get the
            // expanded layout with cover images.
            if (type.equals("_folder_"))
                setupCollapsedLayout();
            else
                setupExpandedLayout();
            // The layout was just set, so its new list needs a new adapter.
            musicAdapter = null;
            setupMusicList();
        } else {
            onBackButton(null);
        }
    }
}
