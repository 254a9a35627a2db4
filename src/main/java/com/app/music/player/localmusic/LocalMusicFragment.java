/*
 * Shows the local music of one type, either as a flat track list or as groups that open a detail
 * screen. The type comes from the arguments in onCreate, and the view is wired in onViewCreated.
 * Callers then supply data through showMusic, which either binds the given list directly or groups
 * the type's music on an IO thread and binds the result on the main thread. Adapters are built on
 * first use and refreshed with setData after that. onDestroyView drops them and disposes the
 * grouping, so a new view starts clean.
 */
package com.app.music.player.localmusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.app.music.player.LocalMusicDetailActivity;
import com.app.music.player.adapter.LocalMusicAdapter;
import com.app.music.player.adapter.OnItemClickListener;
import com.app.music.player.application.App;
import com.app.music.player.base.BaseFragment;
import com.app.music.player.tool.PlaylistHolder;
import com.app.music.player.tool.media.MusicGrouper;
import com.appsuneed.free.music.player.R;

import java.util.ArrayList;
import java.util.Map;

public class LocalMusicFragment extends BaseFragment {

    /**
     * Stub inflated only for the all-music type.
     */
    private ViewStub headerBar;
    private RecyclerView recyclerView;

    private String type;
    private View rootView;

    /**
     * Separate adapters for the flat list and the grouped view; each is built with its first data
     * and set back to null in onDestroyView.
     */
    private LocalMusicAdapter musicAdapter = null;
    private LocalMusicAdapter groupAdapter = null;
    // The list the flat adapter shows now; a row click plays it.
    private ArrayList<Music> shownMusic = null;
    // The running grouping, disposed with the view.
    private Disposable grouping = null;

    /**
     * The type travels in the arguments, so it is kept when the fragment is recreated; onCreate
     * reads it back.
     */
    public static LocalMusicFragment newInstance(@NonNull String type) {
        LocalMusicFragment fragment = new LocalMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {
        headerBar = (ViewStub) rootView.findViewById(R.id.header_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // Only the all-music view gets this header, whose action plays the holder's playlist from
        // the first track.
        if (type.equals("_music_")) {
            headerBar.inflate();
            rootView.findViewById(R.id.barPlayerAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads PlaylistHolder at click time, so it plays whatever playlist is held
                    // then, which need not be the list shown here.
                    ArrayList<Music> list = PlaylistHolder.getInstance().getPlaylist();
                    PlayerManager.getInstance().setPlaylist(list);
                    PlayerManager.getInstance().playIndex(0);
                }
            });
        }
    }

    private void showMusicList(final ArrayList<Music> musicList) {
        shownMusic = musicList;
        // A NullPointerException, for example when recyclerView is still unset because initViews
        // has not run, is logged and the list is not shown.
        try {
            // The first data builds the adapter, its click listener and the layout manager; later
            // data only replaces the adapter's contents.
            if (musicAdapter == null) {
                musicAdapter = new LocalMusicAdapter(type, musicList);
                musicAdapter.setItemClickListener(new OnItemClickListener<Music>() {
                    @Override
                    public void onItemClick(int position, Music music, String cover, String title) {
                        // The list shown now, which later setData calls replace.
                        PlayerManager.getInstance().setPlaylist(shownMusic);
                        PlayerManager.getInstance().playIndex(position);
                    }
                });
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(musicAdapter);
            } else {
                musicAdapter.setData(musicList);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showMusicGroups(Map<String, ArrayList<Music>> groups) {
        // Same pattern as the flat list, but an exception here propagates to onGroupsLoaded, which
        // catches NullPointerException.
        if (groupAdapter == null) {
            groupAdapter = new LocalMusicAdapter(type, groups);
            groupAdapter.setItemClickListener(new OnItemClickListener<ArrayList<Music>>() {
                @Override
                public void onItemClick(int position, ArrayList<Music> musicList, String cover, String title) {
                    // sets playlist
                    PlaylistHolder.getInstance().setSecondaryPlaylist(musicList);

                    /**
                     * Starts music detail activity
                     */
                    Intent intent = new Intent(App.getInstance(), LocalMusicDetailActivity.class);
                    // The group's tracks reach the detail screen through PlaylistHolder's
                    // secondary playlist set above; the intent carries only type, cover and title.
                    intent.putExtra("type", type);
                    intent.putExtra("cover", cover);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    // Replaces the default transition with the app's open animations for this
                    // start.
                    getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(groupAdapter);
        } else {
            // show music groups
            groupAdapter.setData(groups);
        }
    }

    /**
     * Grouping starts from the fragment's type: MusicGrouper turns it into a map from string keys
     * to track lists on an IO thread, and the map is bound on the main thread.
     */
    private void loadMusicGroups(ArrayList<Music> musicList) {
        // groups the musics of the current type off the main thread
        Observable.just(type).map(new MusicGrouper()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable b) {
                // Kept so onDestroyView can dispose it, which stops a late result from reaching a
                // destroyed view.
                grouping = b;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // The raw Observer receives Object, so the map type is restored by a cast.
                onGroupsLoaded((Map<String, ArrayList<Music>>) o);
            }

            public void onGroupsLoaded(Map<String, ArrayList<Music>> groups) {

                try {
                    // A NullPointerException during binding is logged and the groups are not
                    // shown.
                    showMusicGroups(groups);
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The first non-null type wins; the given type is ignored once the arguments have already set
     * type.
     */
    public void showMusic(String type, ArrayList<Music> musicList){
        if (this.type == null){
            this.type = type;
        }

        // Branches on the argument, not on this.type, so the type passed in picks list or groups
        // even when the arguments named another type.
        if (type.equals("_music_")) {
            // show all musics
            showMusicList(musicList);
        } else {
            // show musics group by type
            loadMusicGroups(musicList);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.type = getArguments().getString("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local_music, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (recyclerView != null) {
                // Detaching the adapter and nulling both fields makes the next view build new
                // adapters for its own RecyclerView.
                recyclerView.setAdapter(null);
            }
            musicAdapter = null;
            groupAdapter = null;
            if (grouping != null) {
                grouping.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
