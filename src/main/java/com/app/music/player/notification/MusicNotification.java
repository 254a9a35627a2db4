/*
 * Keeps one custom notification, id 101, that shows the current track's title, singer, play state
 * and cover, with buttons to open the app, toggle play, skip and dismiss. The first update creates
 * the manager and builder; later updates reuse the builder but bind a fresh RemoteViews each time.
 * The cover arrives later through Glide and reposts the notification. updatePlayState changes the
 * icon on the views currently set on the builder. Every post uses the same id, so it replaces the
 * notification already shown.
 */
package com.app.music.player.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.app.music.player.MainActivity;
import com.app.music.player.image.ImageLoader;
import com.appsuneed.free.music.player.R;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 显示在通知栏中的音乐信息
 *
 */

public class MusicNotification {

    private NotificationManager notificationManager = null;

    private NotificationCompat.Builder builder = null;

    /**
     * Request codes 1 to 4 and distinct intents keep four separate PendingIntents;
     * FLAG_UPDATE_CURRENT reuses a matching one and refreshes it instead of adding duplicates.
     */
    private void bindActions(Context context, RemoteViews views){
        // notification bar click event
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.rootView, contentIntent);

        // play state click event
        PendingIntent playStateIntent = PendingIntent.getBroadcast(context, 2, new Intent("com.app.music.player.update.state"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // A tap on a control sends an app broadcast with one of these actions; the code here sends
        // it but does not handle it.
        views.setOnClickPendingIntent(R.id.play_state, playStateIntent);

        // change next music click event
        PendingIntent nextIntent = PendingIntent.getBroadcast(context, 3, new Intent("com.app.music.player.next"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.play_next, nextIntent);

        // cancel notification click event
        PendingIntent cancel = PendingIntent.getBroadcast(context, 4, new Intent("com.app.music.player.cancel"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.cancel, cancel);
    }

    /**
     * Fills the text and the play icon at once from the Music and the PlayerManager state; only
     * the cover waits for Glide.
     */
    private void bindMusicInfo(final Context context, final RemoteViews views, Music music){
        // title
        views.setTextViewText(android.support.v4.R.id.title, music.getTitle());
        // singer
        views.setTextViewText(R.id.subtitle, music.getSinger());

        // play state
        views.setImageViewResource(R.id.play_state, PlayerManager.getInstance().getState().equals("_player_playing_") ?
                R.mipmap.icon_notification_playing : R.mipmap.icon_notification_paused);


        // The cover loads asynchronously and reposts notification 101 when it arrives, possibly
        // after a newer update, whose own views it leaves alone.
        ImageLoader.loadBitmap(context, music.getCover(), new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                // cover
                if (resource != null){
                    try {
                        views.setImageViewBitmap(R.id.cover, resource);
                        notificationManager.notify(101, builder.build());
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void buildNotification(Context context, Music music){
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_notification);

        // Runs only while builder is null, because update calls buildNotification only then, so
        // one builder serves all later updates.
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // Tapping the notification does not remove it, and because it is not ongoing the user can
        // swipe it away.
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setCustomContentView(views);

        // With no track the notification is posted bare, without text, cover or button actions.
        if (music != null) {
            bindMusicInfo(context, views, music);
            bindActions(context, views);
        }

        notificationManager.notify(101, builder.build());
    }

    public void cancel(){
        if(notificationManager != null) {
            notificationManager.cancel(101);
        }
    }

    public void update(Context context, Music music) {
        // A null builder marks the first call, which also fetches the NotificationManager.
        if (builder == null) {
            buildNotification(context, music);
        } else {
            // Later updates bind a fresh RemoteViews with its actions, so nothing piles up on one
            // views object and a late cover only reaches the views of its own track.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
            builder.setCustomContentView(views);
            bindMusicInfo(context, views, music);
            bindActions(context, views);
            notificationManager.notify(101, builder.build());
        }
    }

    public void updatePlayState(String playState){
        if (playState == null) return;

        try {

            // Changes the views currently set on the builder. Before the first update builder is
            // null, and the resulting exception is only logged.
            RemoteViews views = builder.getContentView();
            // Any state other than the playing string shows the paused icon.
            if (playState.equals("_player_playing_")){
                views.setImageViewResource(R.id.play_state, R.mipmap.icon_notification_playing);
            } else {
                views.setImageViewResource(R.id.play_state, R.mipmap.icon_notification_paused);
            }

            notificationManager.notify(101, builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
