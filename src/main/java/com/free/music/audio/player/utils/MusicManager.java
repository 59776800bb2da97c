/*
 * Static helpers shared by the player. init keeps the application context and starts PlayService,
 * whose instance is then held here. The rest converts between Track and the MusicBean rows of
 * "music_db". Each row carries the whole track as Gson JSON, which toTracks and addToQueue parse
 * back, plus a flag naming the list it belongs to. addFavorite and removeFavorite open the
 * database, run one query and close it, so no connection stays open between calls.
 */
package com.free.music.audio.player.utils;

import android.content.Context;
import android.content.Intent;

import com.free.music.audio.player.models.MusicBean;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.util.ArrayList;

/**
 * Holds the app context and the running PlayService, and keeps the favorite rows of "music_db".
 */
public class MusicManager {
    /**
     * Set by PlayService when it is created; other threads wait on it until it is set.
     */
    private static volatile PlayService playService;
    /**
     * Application context, so holding it statically keeps no activity alive; it is null until init
     * runs, and PreferenceUtils reads it.
     */
    private static Context appContext;

    public static PlayService getPlayService() {
        return playService;
    }

    public static void setPlayService(PlayService service) {
        playService = service;
    }

    /**
     * Keeps the app context and starts PlayService, which registers itself on creation.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        context.startService(new Intent(context, PlayService.class));
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Stores the track as a "favorite" row, unless one with its id is already there.
     */
    public static void addFavorite(Context context, Track track) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "music_db", null);
        insertOnce(new DaoMaster(helper.getWritableDatabase()).newSession().getMusicBeanDao(), track, true, "favorite");
        // Closing the helper also closes the database opened above.
        helper.close();
    }

    /**
     * Stores the track as a row with this flag, unless one with its id and flag is already there.
     */
    public static void insertOnce(MusicBeanDao musicBeanDao, Track track, boolean isStored, String flag) {
        // Matches both id and flag, so one track may have one row under each flag.
        if (musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.MusicId.eq(track.getId()),
                MusicBeanDao.Properties.Flag.eq(flag)).list().size() == 0) {
            // The bean's null id lets SQLite assign a row id, which MusicBeanDao writes back into
            // the bean.
            musicBeanDao.insert(toMusicBean(track, isStored, flag));
        }
    }

    public static void removeFavorite(Context context, Track track) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "music_db", null);
        MusicBeanDao musicBeanDao = new DaoMaster(helper.getWritableDatabase()).newSession().getMusicBeanDao();
        // Deletes every favorite row of this track id in one transaction; rows under other flags
        // stay.
        musicBeanDao.deleteInTx(musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.MusicId.eq(track.getId()),
                MusicBeanDao.Properties.Flag.eq("favorite")).list());
        helper.close();
    }

    /**
     * Appends the song at position to the end of PlayService's playlist.
     */
    public static void addToQueue(Context context, ArrayList<MusicBean> musicBeans, int position) {
        // A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
        PlayService.getPlaylist().add(new Gson().fromJson(musicBeans.get(position).getTrackJson(), Track.class));
    }

    /**
     * Each bean's stored track JSON as a Track, in the same order.
     */
    public static ArrayList<Track> toTracks(ArrayList<MusicBean> musicBeans) {
        ArrayList<Track> tracks = new ArrayList<>();
        Gson gson = new Gson();
        for (MusicBean musicBean : musicBeans) {
            tracks.add(gson.fromJson(musicBean.getTrackJson(), Track.class));
        }
        return tracks;
    }

    /**
     * Unsaved beans (no id, not stored, flag "default") for the tracks, in the same order.
     */
    public static ArrayList<MusicBean> toMusicBeans(ArrayList<Track> tracks) {
        ArrayList<MusicBean> musicBeans = new ArrayList<>();
        for (Track track : tracks) {
            musicBeans.add(toMusicBean(track, false, "default"));
        }
        return musicBeans;
    }

    private static MusicBean toMusicBean(Track track, boolean isStored, String flag) {
        // Arguments follow MusicBeanDao's column order, as its readEntity passes them; the null id
        // marks the bean unsaved.
        return new MusicBean(null, track.getId(), track.getTitle(), track.getUser().getUsername(), track.getArtwork_url(),
                track.getLisNum(), track.getPlayNum(), isStored, flag, new Gson().toJson(track));
    }
}
