/*
 * Lets the user add one track to a stored playlist, or create a new named playlist first. onCreate
 * opens the greenDAO "music_db" database, reads the track list and position from the launching
 * intent, then loads the playlists from PlaylistDBHelper into playLists, which the adapter
 * renders. Tapping a row stores the chosen track as a MusicBean whose flag is that playlist's
 * name, unless such a row already exists, raises the playlist's count and closes the screen.
 * initDatabase must run before initViews, because item clicks use musicBeanDao. The helper opened
 * in initDatabase is closed in onDestroy, and onResume logs an analytics entry event.
 */
package com.free.music.audio.player.activitys;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.free.music.audio.player.R;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.dialogs.PlaylistInputDialog;
import com.free.music.audio.player.gg.database.PlaylistDBHelper;
import com.free.music.audio.player.models.MusicBean;
import com.free.music.audio.player.models.Track;
import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayListActivity extends Activity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ImageView addButton;
    private PlaylistAdapter adapter;
    /**
     * Shared by the adapter and the submit listener. The field is reassigned after each insert,
     * and the adapter reads the field on every call, so notifyDataSetChanged shows the new list.
     */
    private List<PlaylistDBHelper.PlayListBean> playLists = new ArrayList<PlaylistDBHelper.PlayListBean>();
    private MusicBeanDao musicBeanDao;
    private LocationInfo countryHelper;
    private ArrayList<Track> tracks;
    private Track track;
    /**
     * Opened in initDatabase and closed in onDestroy, so the DAO is only usable while the activity
     * is alive.
     */
    private DaoMaster.DevOpenHelper helper;

    /**
     * The key "teackList" must match the sender's spelling exactly. The track at "position" is
     * picked, defaulting to index 0; with an empty or missing list, track stays null.
     */
    private void loadIntentData() {
        tracks = (ArrayList<Track>) getIntent().getSerializableExtra("teackList");
        if (tracks != null && tracks.size() > 0) {
            int position = getIntent().getIntExtra("position", 0);
            track = tracks.get(position);
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_playlist);
        addButton = (ImageView) findViewById(R.id.iv_add);
        // Final so the anonymous submit listener below can capture it for the insert and the
        // reload.
        final PlaylistDBHelper dbHelper = new PlaylistDBHelper(this);
        playLists = dbHelper.findAll();
        adapter = new PlaylistAdapter();
        listView.setAdapter(adapter);
        if (playLists.size() == 0) {
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PlaylistInputDialog(PlayListActivity.this).setSubmitListener(new PlaylistInputDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(String name) {
                        // The check uses case-sensitive String.equals, so "Rock" is refused when
                        // "Rock" exists, but "rock" is accepted. Names must stay unique because
                        // onItemClick uses the name as the track's flag.
                        for (int i = 0; i < playLists.size(); i++) {
                            if (playLists.get(i).getName().equals(name)) {
                                Toast.makeText(PlayListActivity.this, "existed", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // A new playlist starts with a count of 0. The list is then queried again
                        // so the new row appears with whatever order findAll returns.
                        dbHelper.addPlaylist(name, 0);
                        playLists = dbHelper.findAll();
                        adapter.notifyDataSetChanged();
                    }
                }).show();
            }
        });
        listView.setOnItemClickListener(this);
    }

    private void initDatabase() {
        helper = new DaoMaster.DevOpenHelper(this, "music_db", null);
        SQLiteDatabase database = helper.getWritableDatabase();
        musicBeanDao = new DaoMaster(database).newSession().getMusicBeanDao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_playlist);
        initDatabase();
        loadIntentData();
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no track there is nothing to store: the activity just closes.
        if (track == null) {
            finish();
            return;
        }
        // The playlist name is the key that ties stored MusicBean rows to this playlist.
        String flag = playLists.get(position).getName();
        // Looks for a row with both this track's music id and this playlist's flag, which means
        // the track is already in the list.
        List<MusicBean> musicBeans = musicBeanDao
                .queryBuilder()
                .where(MusicBeanDao.Properties.MusicId
                        .eq(track.getId()), MusicBeanDao.Properties.Flag
                        .eq(flag))
                .list();
        // Insert and count bump happen only together and only when no match exists. Adding the
        // same track to the same playlist twice leaves one row and a count raised once.
        if (musicBeans.size() <= 0) {
            // A null id leaves the primary key for greenDAO to assign on insert. The whole track
            // is also kept as a Gson JSON string next to the separate fields.
            MusicBean musicBean = new MusicBean(null, track.getId(), track.getTitle(), track.getUser().getUsername(), track.getArtwork_url(), track.getLisNum()
                    , track.getPlayNum(), true, flag, new Gson().toJson(track));
            musicBeanDao.insert(musicBean);
            PlaylistDBHelper dbHelper = new PlaylistDBHelper(this);
            dbHelper.incrementCount(flag);
        }
        // Reached both after an insert and when the track was already present, so one tap always
        // closes the picker.
        finish();
    }

    private class PlaylistAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return playLists.size();
        }

        @Override
        public Object getItem(int position) {
            return playLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaylistViewHolder holder;
            if (convertView == null) {
                holder = new PlaylistViewHolder();
                convertView = View.inflate(PlayListActivity.this, R.layout.adapter_playlist, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_right);
                convertView.setTag(holder);
            } else {
                holder = (PlaylistViewHolder) convertView.getTag();
            }
            // Hidden on every bind, including recycled rows, so no row ever shows the right-hand
            // icon.
            holder.iconView.setVisibility(View.GONE);
            holder.nameView.setText(playLists.get(position).getName());
            // A count of 3, for example, is shown as "3 songs".
            holder.countView.setText(playLists.get(position).getCount() + " songs");
            return convertView;
        }
    }

    static class PlaylistViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView countView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database opened in initDatabase.
        helper.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Map<String, String> map = new HashMap<>();
        countryHelper = new LocationInfo(this);
        // The event carries the device country and the activity's simple class name as parameters.
        map.put("country", countryHelper.getCountry());
        map.put("activityName", this.getClass().getSimpleName());
        MobclickAgent.onEvent(this, "entry_playListActivity_count", map);
    }
}
