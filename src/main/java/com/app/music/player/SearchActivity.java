/*
 * Searches the cached local music list by title or artist and shows the matches in a list that
 * plays them on tap. Pressing an IME action with a non-empty query calls search. search shows the
 * loading overlay and runs the filter inside a chain of RxJava calls. The chain's callbacks hand the
 * list to onResult, which either shows the no-result toast or calls showResults, and hide the
 * overlay at the end. showResults keeps one adapter over the shared results list and refills its
 * contents on every search.
 */
package com.app.music.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.app.music.player.adapter.LocalMusicAdapter;
import com.app.music.player.adapter.OnItemClickListener;
import com.app.music.player.base.BaseActivity;
import com.app.music.player.tool.MyLinearLayoutManager;
import com.app.music.player.tool.PlaylistHolder;
import com.appsuneed.free.music.player.R;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
    private EditText searchInput;
    private RecyclerView recyclerView;
    private FrameLayout loadingLayout;
    private LocalMusicAdapter adapter = null;
    /**
     * This list is shared with the adapter and becomes the playlist on tap. showResults refills it
     * in place rather than replacing it.
     */
    private ArrayList<Music> results = new ArrayList<Music>();
    // The latest search, disposed in onDestroy so its callbacks no longer reach this screen.
    private Disposable searching = null;

    private void search(final String text) {
        // The overlay is hidden again by the onComplete callback, which onError also calls.
        loadingLayout.setVisibility(View.VISIBLE);
        Observable.just(text).map(new Function<String, ArrayList<Music>>() {
            @Override
            public ArrayList<Music> apply(String text) {
                // A null or empty scanned list returns an empty result (map may not emit null),
                // which onResult reports the same way as a search with no matches.
                ArrayList<Music> arrayList = PlaylistHolder.getInstance().getPlaylist();
                if (arrayList == null)
                    return new ArrayList<Music>();
                if (arrayList.size() == 0)
                    return new ArrayList<Music>();

                ArrayList<Music> searchResults = new ArrayList<Music>();

                // Matching is a case-insensitive substring check. The query comes lowercased and
                // trimmed from setupSearchInput, and both fields are lowercased here, so "adele"
                // matches the title "Adele Live" or the singer "ADELE".
                for (Music music : arrayList) {
                    String singer = music.getSinger().toLowerCase();
                    String title = music.getTitle().toLowerCase();
                    if (singer.contains(text) || title.contains(text)) {
                        searchResults.add(music);
                    }
                }
                return searchResults;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
                searching = disposable;
            }

            public void onResult(ArrayList<Music> musics) {
                try {
                    if (musics == null)
                        showToast(R.string.search_no_result);
                    else {
                        if (musics.size() == 0) {
                            showToast(R.string.search_no_result);
                        } else {
                            showResults(musics);
                        }
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNext(Object o) {
                // The filter's result arrives as an Object and is cast back to the list built
                // above.
                onResult((ArrayList<Music>) o);
            }

            @Override
            public void onError(Throwable e) {
                // A failed search ends like a finished one, so the overlay goes away.
                e.printStackTrace();
                onComplete();
            }

            @Override
            public void onComplete() {
                if (loadingLayout != null)
                    loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showResults(ArrayList<Music> musics) {
        // Clearing and refilling keeps the same list instance that the adapter was created with,
        // so setData gets that same list with new contents.
        if (results.size() > 0)
            results.clear();
        results.addAll(musics);
        if (adapter == null) {
            adapter = new LocalMusicAdapter("_music_", results);
            adapter.setItemClickListener(new OnItemClickListener<Music>() {
                @Override
                public void onItemClick(int position, Music music, String cover, String title) {
                    // The whole results list becomes the playlist, so the clicked position indexes
                    // straight into it.
                    PlayerManager.getInstance().setPlaylist(results);
                    PlayerManager.getInstance().playIndex(position);
                }
            });

            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(results);
        }
    }

    private void setupSearchInput() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these five IME actions starts the search. Other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = searchInput.getText().toString().toLowerCase().trim();
                    // An empty query after trimming still returns true, so the action is consumed
                    // without a search.
                    if (text.length() == 0)
                        return true;
                    search(text);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        searchInput = (EditText) this.findViewById(R.id.editText);
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        loadingLayout = (FrameLayout) this.findViewById(R.id.layoutLoading);
        loadingLayout.setVisibility(View.GONE);
    }

    public void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void onClearSearchTxt(View view) {
        searchInput.setText("");
    }

    @Override
    public void onLoadingClick(View v) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        setupSearchInput();
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter before destruction releases the RecyclerView's reference to it and
        // to the results list.
        recyclerView.setAdapter(null);
        if (searching != null)
            searching.dispose();

        super.onDestroy();
    }
}
