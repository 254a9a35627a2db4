/*
 * Shows local music in four tab pages (songs, artists, albums, folders), each a LocalMusicFragment
 * keyed by a string such as "_music_". onCreate inflates the layout and binds the header views. It
 * then builds the tab headers, fills the pager and finally starts a music scan. When the scan
 * delivers its list, the list is stored in the PlaylistHolder singleton and pushed to every
 * fragment together with the same key used to create it. The fragment fields are shared by
 * setupViewPager, the pager adapter and refreshFragments, and onDestroy clears them along with
 * both PlaylistHolder lists.
 */
package com.app.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.android.audio.player.bean.Music;
import com.app.music.player.application.App;
import com.app.music.player.base.BaseActivity;
import com.app.music.player.localmusic.LocalMusicFragment;
import com.app.music.player.tool.PlaylistHolder;
import com.app.music.player.tool.ScreenUtils;
import com.app.music.player.tool.media.MediaScanner;
import com.app.music.player.view.tab.TabItem;
import com.app.music.player.view.tab.TabManager;
import com.appsuneed.free.music.player.R;

import java.util.ArrayList;

public class LocalMusicActivity extends BaseActivity {

    private ViewPager viewPager = null;
    private FrameLayout loadingLayout = null;
    private ImageView searchButton = null;
    private TabManager tabManager = null;

    /**
     * Kept as fields so refreshFragments can reach the pages directly; each stays null until
     * setupViewPager or the adapter creates it, and each is reset to null in onDestroy.
     */
    private LocalMusicFragment musicFragment = null;
    private LocalMusicFragment artistFragment = null;
    private LocalMusicFragment albumFragment = null;
    private LocalMusicFragment folderFragment = null;

    private TextView titleView = null;
    private ImageView headerSearchIcon = null;
    // The running scan, disposed in onDestroy so its result no longer reaches this screen.
    private Disposable loading = null;

    /**
     * Every non-null fragment gets the full scan result plus its own key, the same key passed to
     * newInstance; a page whose fragment is still null misses this update.
     */
    private void refreshFragments(ArrayList<Music> list) {
        if (musicFragment != null)
            musicFragment.showMusic("_music_", list);
        if (artistFragment != null)
            artistFragment.showMusic("_artist_", list);
        if (albumFragment != null)
            albumFragment.showMusic("_album_", list);
        if (folderFragment != null)
            folderFragment.showMusic("_folder_", list);
    }

    private void setupTabs() {
        // The first tab is built selected, and the other tabs are cloned from this builder, so
        // they share the indicator height, colours and image and change only the title and
        // selection.
        TabItem.Builder builder = new TabItem.Builder()
                .setTitle(getString(R.string.local_music_song))
                .setIndicatorHeight(ScreenUtils.dpToPx(this, 6))
                .setSelectedColor("#00ffff")
                .setNormalColor("#96ffffff")
                .setIndicatorResource(R.mipmap.icon_local_music_indicator)
                .setSelected(true);

        // Tab titles are added in the same order as the adapter positions 0 to 3, so tab i lines
        // up with page i.
        tabManager.setupViewPager(viewPager);
        tabManager.addTab(builder.build());
        // copy() can throw CloneNotSupportedException; each copy has its own try, so a failure
        // drops only that tab and the later tabs are still added.
        try {
            tabManager.addTab(builder.copy().setTitle(getString(R.string.local_music_artist)).setSelected(false).build());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        try {
            tabManager.addTab(builder.copy().setTitle(getString(R.string.local_music_album)).setSelected(false).build());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        try {
            tabManager.addTab(builder.copy().setTitle(getString(R.string.local_music_folder)).setSelected(false).build());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager() {
        musicFragment = LocalMusicFragment.newInstance("_music_");
        artistFragment = LocalMusicFragment.newInstance("_artist_");
        albumFragment = LocalMusicFragment.newInstance("_album_");
        folderFragment = LocalMusicFragment.newInstance("_folder_");

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // With four pages, a limit of 4 keeps every page beyond the visible one alive, so
        // refreshFragments can update pages that have not been shown yet.
        viewPager.setOffscreenPageLimit(4);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A field is reused when set and recreated with the matching key when null; the default
         * null is never reached because getCount returns 4.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    musicFragment = musicFragment == null ? LocalMusicFragment.newInstance("_music_") : musicFragment;
                    return musicFragment;
                case 1:
                    artistFragment = artistFragment == null ? LocalMusicFragment.newInstance("_artist_") : artistFragment;
                    return artistFragment;
                case 2:
                    albumFragment = albumFragment == null ? LocalMusicFragment.newInstance("_album_") : albumFragment;
                    return albumFragment;
                case 3:
                    folderFragment = folderFragment == null ? LocalMusicFragment.newInstance("_folder_") : folderFragment;
                    return folderFragment;
                default:
                    return null;
            }
        }

        /**
         * After a recreation the fragment manager hands back the restored pages without calling
         * getItem, so the fields are pointed at the pages the pager really shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LocalMusicFragment fragment = (LocalMusicFragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    musicFragment = fragment;
                    break;
                case 1:
                    artistFragment = fragment;
                    break;
                case 2:
                    albumFragment = fragment;
                    break;
                case 3:
                    folderFragment = fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /** Scans local music off the main thread and hands the result to the tabs. */
    private void loadMusic() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.VISIBLE);
        // The function given to the first call ignores its string argument and returns the result
        // of MediaScanner.scanLocalMusic, called with the application context.
        Observable.just("local_music")
                .map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String s) {
                        return MediaScanner.scanLocalMusic(App.getInstance(), true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Music>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loading = d;
                    }

                    // On a result the loading overlay is hidden, the list becomes the shared
                    // playlist and all four tabs are refreshed with it.
                    @Override
                    public void onNext(ArrayList<Music> musicArrayList) {
                        if (loadingLayout != null)
                            loadingLayout.setVisibility(View.GONE);
                        PlaylistHolder.getInstance().setPlaylist(musicArrayList);
                        refreshFragments(musicArrayList);
                    }

                    // On failure only the overlay is hidden, so the tabs keep what they showed and
                    // the shared playlist is not set.
                    @Override
                    public void onError(Throwable e) {
                        if (loadingLayout != null)
                            loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.headerTitle);
        titleView.setText(R.string.local_music_title);

        // headerSearchIcon and searchButton are bound to the same headerSearch view; it is made
        // visible here and gets the click handler below.
        headerSearchIcon = (ImageView) findViewById(R.id.headerSearch);
        headerSearchIcon.setVisibility(View.VISIBLE);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabManager = (TabManager) findViewById(R.id.manager);
        loadingLayout = (FrameLayout) findViewById(R.id.layoutLoading);
        searchButton = (ImageView) findViewById(R.id.headerSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SearchActivity with the app's own open-enter and open-exit animations.
                startActivity(new Intent(LocalMusicActivity.this, SearchActivity.class));
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls would otherwise return
        // null. setupTabs runs before setupViewPager, so the tab manager is bound to the pager
        // before the adapter exists.
        setContentView(R.layout.activity_local_music);
        initView();
        setupTabs();
        setupViewPager();
        // Any exception from starting the scan is printed, and the activity stays open with empty
        // tabs. The scan starts once the pager has laid out its pages, so their lists exist when
        // the result arrives.
        try {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    loadMusic();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // release runs before super.onDestroy; both PlaylistHolder lists are cleared after it, so
        // the lists stored by the scan are dropped when this screen closes.
        if (tabManager != null)
            tabManager.release();
        if (loading != null)
            loading.dispose();
        super.onDestroy();
        PlaylistHolder.getInstance().clearPlaylist();
        PlaylistHolder.getInstance().clearSecondaryPlaylist();
        musicFragment = null;
        artistFragment = null;
        albumFragment = null;
        folderFragment = null;
    }
}
