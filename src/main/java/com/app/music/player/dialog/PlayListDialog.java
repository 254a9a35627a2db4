/*
 * Bottom dialog, half the screen tall, that lists PlayerManager's playlist and highlights the
 * current track. The list and the current track are fetched when the content view is set, and a
 * null or empty playlist dismisses the dialog at once. Tapping a row passes its position to
 * PlayerManager.playIndex and closes the dialog. The delete button removes the track from the
 * held list and passes that list back through setPlaylist. Dismissing clears the held list,
 * detaches the adapter and drops the current track.
 */
package com.app.music.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.app.music.player.tool.MyLinearLayoutManager;
import com.app.music.player.tool.ScreenUtils;
import com.appsuneed.free.music.player.R;

import java.util.ArrayList;
import java.util.List;

public class PlayListDialog extends Dialog {
    private RecyclerView recyclerView;
    /**
     * The exact list returned by getPlaylist; rows are read from it and deleted from it directly.
     */
    private List<Music> musicList = null;
    private final OnShowListener dismissOnShow = new OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            dismiss();
        }
    };
    /**
     * Used only to choose the highlight colour, matched by id rather than by object identity.
     */
    private Music currentMusic=null;
    private PlayListAdapter adapter=null;

    public PlayListDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Must run after recyclerView is found in setContentView.
     */
    private void initRecyclerView() {
        adapter=new PlayListAdapter();
        MyLinearLayoutManager myLinearLayoutManager = new MyLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(myLinearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Guarded because setContentView dismisses the dialog when the fetched playlist is null.
        if (musicList!=null){
            musicList.clear();
        }
        // Detaching the adapter releases its view holders and the click listeners bound to them.
        recyclerView.setAdapter(null);
        adapter=null;
        currentMusic=null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_play_list_dialog);
    }

    @Override
    public void setContentView(@LayoutRes int resId) {
        // The no-title feature must be requested before super.setContentView, because window
        // features cannot be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(resId);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        //动画
        getWindow().setWindowAnimations(R.style.bottomDialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Full width, and half the screen height, e.g. 960 px on a screen 1920 px tall.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(getContext()) / 2);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        recyclerView=findViewById(R.id.recyclerView);

        musicList= PlayerManager.getInstance().getPlaylist();
        // A missing or empty playlist closes the dialog as soon as it shows (a dismiss before that
        // does nothing), so adapter and currentMusic stay unset.
        if (musicList==null){
            setOnShowListener(dismissOnShow);
            return;
        }

        if (musicList.size()<=0){
            setOnShowListener(dismissOnShow);
            return;
        }

        currentMusic=PlayerManager.getInstance().getCurrentMusic();
        initRecyclerView();
    }

    private void removeMusic(Music music,int position) {
        // Removes by equality, then notifies at the clicked position, so both must refer to the
        // same row; the cast below requires the held list to be an ArrayList.
        musicList.remove(music);
        if (adapter!=null){
            // Only the removed row is animated out; the other rows keep their old bound positions
            // until rebound.
            adapter.notifyItemRemoved(position);
        }
        PlayerManager.getInstance().setPlaylist((ArrayList<Music>) musicList);
    }

    class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.PlayListViewHolder>{
        @NonNull
        @Override
        public PlayListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull PlayListViewHolder holder, int position) {
            bindHolder(holder,position);
        }

        @Override
        public int getItemCount() {
            // Zero until the playlist has been fetched.
            return musicList==null?0:musicList.size();
        }

        public PlayListViewHolder createHolder(ViewGroup parent, int viewType) {
            return new PlayListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_play_list_item,parent,false));
        }

        public void bindHolder(final PlayListViewHolder holder, int position) {
            final Music music=musicList.get(position);
            holder.titleView.setText(music.getTitle());
            // Cyan marks the row whose id matches the current track; every other row stays white,
            // as do all rows when nothing is current.
            if (currentMusic==null||!currentMusic.getId().equals(music.getId())){
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
            }else {
                holder.titleView.setTextColor(Color.parseColor("#00ffff"));
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, so it stays correct after earlier rows
                    // have been deleted.
                    PlayerManager.getInstance().playIndex(holder.getLayoutPosition());
                    dismiss();
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the layout position for the same reason as the row click, since the
                    // bound position goes stale after deletions.
                    removeMusic(music,holder.getLayoutPosition());
                }
            });
        }


        class PlayListViewHolder extends RecyclerView.ViewHolder{
            public RelativeLayout rootView;
            public ImageView deleteButton;
            public TextView titleView;
            public PlayListViewHolder(View itemView) {
                super(itemView);
                rootView=itemView.findViewById(R.id.rootView);
                deleteButton=itemView.findViewById(R.id.button_delete);
                titleView=itemView.findViewById(android.support.v4.R.id.title);
            }
        }
    }

}
