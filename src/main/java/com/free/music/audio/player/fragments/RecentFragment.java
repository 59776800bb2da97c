/*
 * Lists songs whose stored flag is "recent", read through greenDAO from the "music_db" database,
 * and lets each row be played, deleted, queued, favorited or added to a playlist from an options
 * dialog. musicBeans holds the rows and tracks the same songs converted by MusicManager, kept
 * index-aligned so one list position selects the same song in both. Both are reloaded in
 * onCreateView, onResume and whenever the fragment becomes visible. Tapping a row, or Play in the
 * dialog, hands tracks to PlayService as its playlist and starts playback at that position through
 * a short-lived service binding.
 */
package com.free.music.audio.player.fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.free.music.audio.player.R;
import com.free.music.audio.player.activitys.PlayActivity;
import com.free.music.audio.player.activitys.PlayListActivity;
import com.free.music.audio.player.dialogs.PlaylistOptionsDialog;
import com.free.music.audio.player.models.MusicBean;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.models.ViewHolder;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.util.ArrayList;
import java.util.Calendar;

public class RecentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private RecentAdapter adapter;
    private ArrayList<MusicBean> musicBeans;
    private ServiceConnection connection;
    private PlayService playService;
    private Dialog dialog;
    private View dialogView;
    private TextView dialogTitle;
    private TextView playButton;
    private TextView deleteButton;
    private TextView addQueueButton;
    private TextView addFavoriteButton;
    private TextView addPlayListButton;
    private TextView cancelButton;
    /**
     * Row whose options button was tapped last; every dialog action reads it, so it must be set
     * before showDialog builds the dialog.
     */
    private int position;
    /**
     * Time in milliseconds of the last tap that started playback; 0 means no tap yet.
     */
    private long lastClickTime = 0l;
    /**
     * Must stay the same length and order as musicBeans, because dialog actions index both with
     * the same position.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    /**
     * True until onCreateView finishes, so setUserVisibleHint does not touch views or the database
     * before they exist.
     */
    private boolean beforeCreateView = true;
    private MusicBeanDao musicBeanDao;
    /**
     * Opened by initDatabase on every onCreateView and closed in onDestroyView.
     */
    private DaoMaster.DevOpenHelper helper;
    private ImageView background;
    private ImageView icon, combine;
    /**
     * Shared row views: bindItemView points these fields at one row's views and getView fills them
     * straight after, so the two calls must run back to back for each row.
     */
    private TextView title, artist, lisNum, playNum;

    /**
     * Reads the fragment's musicBeans field on every call, so assigning a new list and calling
     * notifyDataSetChanged is enough to refresh it; getItem and getItemId return fixed values, so
     * rows are identified by position only.
     */
    class RecentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musicBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = bindItemView(convertView, position);
            MusicBean musicBean = musicBeans.get(position);
            Picasso.with(getContext()).load(musicBean.getIconUrl()).into(icon);
            title.setText(musicBean.getTitle());
            artist.setText(musicBean.getArtist());
            // A missing or empty listen or play count is shown as "0".
            if (TextUtils.isEmpty(musicBean.getLisNum())) {
                lisNum.setText("0");
            } else {
                lisNum.setText(musicBean.getLisNum());
            }
            if (TextUtils.isEmpty(musicBean.getPlayNum())) {
                playNum.setText("0");
            } else {
                playNum.setText(musicBean.getPlayNum());
            }
            return view;
        }
    }

    /**
     * Inflates a new row and stores its views in a ViewHolder tag, or reuses a recycled row's
     * holder. The button listener is set again on every bind, so a recycled row opens the dialog
     * for its current position, not the one it was first inflated for.
     */
    private View bindItemView(View view, final int position) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.horizontal_item, null);
            icon = (ImageView) view.findViewById(R.id.horizontal_item_icon);
            title = (TextView) view.findViewById(R.id.horizontal_item_title);
            artist = (TextView) view.findViewById(R.id.horizontal_item_artist);
            lisNum = (TextView) view.findViewById(R.id.horizontal_item_lisNum);
            playNum = (TextView) view.findViewById(R.id.horizontal_item_playNum);
            combine = (ImageView) view.findViewById(R.id.horizontal_item_combine);
            view.setTag(new ViewHolder(icon, title, artist, lisNum, playNum, combine));
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            icon = holder.icon;
            title = holder.title;
            artist = holder.artist;
            lisNum = holder.lisNum;
            playNum = holder.playNum;
            combine = holder.combine;
        }
        combine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentFragment.this.position = position;
                showDialog();
            }
        });
        return view;
    }

    /**
     * A new dialog is built on each tap; its title comes from musicBeans at the current position.
     */
    private void showDialog() {
        dialog = new PlaylistOptionsDialog(getActivity());
        dialogView = View.inflate(getContext(), R.layout.recent_dialog, null);
        initDialogViews(dialogView);
        bindDialogListeners();
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Sets the playlist, binds to PlayService, and plays pos once connected; the connection field
     * is replaced on every call.
     */
    private void playAt(final int pos) {
        Intent intent = new Intent(getActivity(), PlayService.class);
        intent.putExtra("currentPosition", pos);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayService.LocalBinder binder = (PlayService.LocalBinder) service;
                playService = binder.getService();
                playService.play(pos);
                // The binding is released as soon as playback is requested, so it lasts only long
                // enough to reach the service.
                getActivity().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // The playlist is set before binding so it is already in place when play(pos) runs in the
        // callback.
        PlayService.setPlaylist(tracks);
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // PlayActivity starts at once, without waiting for the service connection.
        startActivity(new Intent(getActivity(), PlayActivity.class));
    }

    private void initDialogViews(View view) {
        dialogTitle = (TextView) view.findViewById(R.id.recent_dialog_musicTitle);
        dialogTitle.setText(musicBeans.get(position).getTitle());
        playButton = (TextView) view.findViewById(R.id.recent_dialog_play);
        deleteButton = (TextView) view.findViewById(R.id.recent_dialog_delete);
        addQueueButton = (TextView) view.findViewById(R.id.recent_dialog_addQueue);
        addFavoriteButton = (TextView) view.findViewById(R.id.recent_dialog_addFavorite);
        addPlayListButton = (TextView) view.findViewById(R.id.recent_dialog_addPlayList);
        cancelButton = (TextView) view.findViewById(R.id.recent_dialog_cancle);
    }

    private void bindDialogListeners() {
        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addQueueButton.setOnClickListener(this);
        addFavoriteButton.setOnClickListener(this);
        addPlayListButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initDatabase() {
        // Opens or creates "music_db"; the helper stays open until onDestroyView closes it.
        helper = new DaoMaster.DevOpenHelper(getActivity(), "music_db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        musicBeanDao = daoMaster.newSession().getMusicBeanDao();
    }

    private ArrayList<MusicBean> loadRecentSongs() {
        // Only rows whose Flag equals "recent" are listed.
        return (ArrayList<MusicBean>) musicBeanDao.queryBuilder()
                .where(MusicBeanDao.Properties.Flag.eq("recent")).list();
    }

    @Override
    public void onClick(View v) {
        // Only the six dialog buttons use this listener, and each branch dismisses the dialog.
        switch (v.getId()) {
            case R.id.recent_dialog_play:
                playAt(position);
                dialog.dismiss();
                break;
            case R.id.recent_dialog_delete:
                // The row is removed from the database and from the list at the same index, and
                // tracks is rebuilt, so the adapter, the database and playback stay in step.
                MusicBean recentMusicBean = musicBeans.get(position);
                musicBeanDao.delete(recentMusicBean);
                musicBeans.remove(position);
                tracks = MusicManager.toTracks(musicBeans);
                adapter.notifyDataSetChanged();
                // Only deletion shows the empty-state image again; the reload paths only ever hide
                // it.
                if (musicBeans.size() == 0) {
                    background.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addQueue:
                // Receives the whole list and the index, not a single song.
                MusicManager.addToQueue(getActivity(), musicBeans, position);
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addFavorite:
                // A new "favorite" row for this song; the listed recent row stays as it is.
                MusicManager.addFavorite(getActivity(), tracks.get(position));
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addPlayList:
                Intent intent = new Intent(getActivity(), PlayListActivity.class);
                // Passes the whole converted list with the chosen index, under the key "teackList"
                // as it stands.
                intent.putExtra("teackList", tracks);
                intent.putExtra("position", position);
                startActivity(intent);
                dialog.dismiss();
                break;
            case R.id.recent_dialog_cancle:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_play_list, container, false);
        listView = (ListView) view.findViewById(R.id.recent_list);
        background = (ImageView) view.findViewById(R.id.bg);
        // The empty-state image is hidden below when at least one song is loaded.
        background.setImageResource(R.drawable.recnet_empty);
        initDatabase();
        musicBeans = loadRecentSongs();
        tracks = MusicManager.toTracks(musicBeans);
        // The adapter field outlives view recreation, so an existing adapter is reused and simply
        // attached to the new ListView.
        if (adapter == null) {
            adapter = new RecentAdapter();
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if (musicBeans.size() > 0) {
            background.setVisibility(View.GONE);
        }
        beforeCreateView = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the helper opened in initDatabase for this view.
        helper.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignore repeated taps within two seconds
        if (lastClickTime == 0l || Calendar.getInstance().getTimeInMillis() - lastClickTime >= 2000) {
            playAt(position);
            lastClickTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads so rows added or removed while another screen was in front show up.
        musicBeans = loadRecentSongs();
        tracks = MusicManager.toTracks(musicBeans);
        if (adapter == null) {
            adapter = new RecentAdapter();
        }
        adapter.notifyDataSetChanged();
        if (musicBeans.size() > 0) {
            background.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView, musicBeanDao, adapter and background are not ready, so visibility
        // changes are ignored until then.
        if (beforeCreateView) return;
        if (isVisibleToUser) {
            musicBeans = loadRecentSongs();
            tracks = MusicManager.toTracks(musicBeans);
            if (adapter == null) {
                adapter = new RecentAdapter();
            }
            adapter.notifyDataSetChanged();
            if (musicBeans.size() > 0) {
                background.setVisibility(View.GONE);
            }
        }
    }
}
