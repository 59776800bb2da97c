/*
 * Draws the home-screen player widget from the current PlayService state and wires its four
 * buttons to broadcasts. Every broadcast or update the provider gets leads to updateWidget, which
 * builds fresh RemoteViews, fills play/pause, artwork, mode and title when a track is loaded,
 * attaches the click intents and pushes the views to every instance of this provider. Artwork
 * loads through Picasso and may arrive after that push, so its callback pushes the same views
 * again. Clicks come back as broadcasts carrying operate_id 101 to 104.
 */
package com.free.music.audio.player.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RemoteViews;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.free.music.audio.player.R;
import com.free.music.audio.player.utils.MusicManager;
import com.free.music.audio.player.utils.PreferenceUtils;

public class MusicWidget extends AppWidgetProvider {
    /**
     * Replaced on every updateWidget call; the helpers get it as a parameter rather than reading
     * this field.
     */
    private RemoteViews views;
    // Picasso holds a target weakly; this keeps the latest icon request's, the only one that
    // pushes the views when it loads.
    private static Target iconTarget;

    @Override
    public void onReceive(Context context, Intent intent) {
        // super routes standard widget actions such as updates to onUpdate, which also redraws, so
        // one update broadcast redraws twice; other actions redraw only here.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidget(context, appWidgetManager);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidget(context, appWidgetManager);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager) {
        views = new RemoteViews(context.getPackageName(), R.layout.music_widget_layout);
        // Without a service or a loaded track the layout's own defaults stay and only the click
        // intents below are set.
        if (MusicManager.getPlayService() != null && MusicManager.getPlayService().getCurrentTrack() != null) {
            if (MusicManager.getPlayService().isPlaying()) {
                Log.e("updateMusicUI", "updateMusicUI");
                views.setImageViewResource((R.id.widget_play_pause), R.drawable.widget_pause);
            } else {
                views.setImageViewResource((R.id.widget_play_pause), R.drawable.widget_play);
            }
            updateIcon(views, context);
            updateMode(views, context);
            updateTitle(views, context);
        }
        // The four intents share one action and differ only in the operate_id extra, which is not
        // part of intent matching; the distinct request codes 101 to 104 keep the PendingIntents
        // apart, else FLAG_UPDATE_CURRENT would merge them into one carrying the last extra.
        Intent PreIntent = new Intent("com.free.music.audio.player.widget");
        PreIntent.putExtra("operate_id", 101);
        PendingIntent preIntent = PendingIntent.getBroadcast(context, 101, PreIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_pre, preIntent);

        Intent PlayPauseIntent = new Intent("com.free.music.audio.player.widget");
        PlayPauseIntent.putExtra("operate_id", 102);
        PendingIntent playPauseIntent = PendingIntent.getBroadcast(context, 102, PlayPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_play_pause, playPauseIntent);

        Intent NextIntent = new Intent("com.free.music.audio.player.widget");
        NextIntent.putExtra("operate_id", 103);
        PendingIntent nextIntent = PendingIntent.getBroadcast(context, 103, NextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_next, nextIntent);

        Intent ModeIntent = new Intent("com.free.music.audio.player.widget");
        ModeIntent.putExtra("operate_id", 104);
        PendingIntent modeIntent = PendingIntent.getBroadcast(context, 104, ModeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_mode, modeIntent);

        // Targets all widget instances of this provider at once rather than the ids onUpdate
        // received.
        ComponentName componentName = new ComponentName(context.getPackageName(), MusicWidget.class.getName());
        appWidgetManager.updateAppWidget(componentName, views);

    }

    private void updateTitle(RemoteViews views, Context context) {
        views.setTextViewText(R.id.widget_title, MusicManager.getPlayService().getCurrentTrack().getTitle());

    }

    /**
     * Only the bitmap override touches views, and pushes them again, as an image not yet cached
     * loads after updateWidget pushed them; the two Drawable overrides are empty.
     */
    private void updateIcon(final RemoteViews views, final Context context) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                views.setImageViewBitmap(R.id.widget_icon, bitmap);
                if (iconTarget == this) {
                    AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, MusicWidget.class), views);
                }
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }
        };
        // Set before the load starts, since Picasso can call onBitmapLoaded straight away from its
        // memory cache inside into(); a newer request replacing this makes an earlier, slower load
        // skip its push.
        iconTarget = target;
        Picasso.with(context)
                .load(MusicManager.getPlayService().getCurrentTrack().getArtwork_url())
                .into(target);
    }

    private void updateMode(final RemoteViews views, Context context) {

        int mode = PreferenceUtils.getPlayMode();
        // Values other than 0, 1 and 2 leave the mode icon as the layout sets it.
        switch (mode) {
            case 0: // loop
                views.setImageViewResource(R.id.widget_mode, R.drawable.cycle3x);
                break;
            case 1: // shuffle
                views.setImageViewResource(R.id.widget_mode, R.drawable.random3x);
                break;
            case 2: // single
                views.setImageViewResource(R.id.widget_mode, R.drawable.singles3x);
                break;
        }
    }

}
