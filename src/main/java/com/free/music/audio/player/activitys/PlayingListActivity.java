/*
 * Shows PlayService's current playlist and lets the user play, remove, queue, favorite or file
 * each entry into a playlist. onCreate opens "music_db", takes tracks from
 * PlayService.getPlaylist() and derives musicBeans with MusicManager.toMusicBeans, so index i in
 * both lists describes the same track. A row tap starts playback, allowing at most one start every
 * 2 seconds. The combine icon on a row records selectedPosition and opens an options dialog, and
 * every dialog button routes to onClick, which acts on that position. Playback hands tracks to
 * PlayService, binds to it, calls play once connected and unbinds, while PlayActivity is opened
 * straight away.
 */
package com.free.music.audio.player.activitys;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.free.music.audio.player.R;
import com.free.music.audio.player.common.location.LocationInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayingListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView playingListView;
    private PlayingTrackAdapter adapter;
    private TextView playButton;
    private TextView dialogTitleView;
    private TextView deleteButton;
    private TextView addQueueButton;
    private TextView addFavoriteButton;
    private TextView addPlaylistButton;
    private TextView cancelButton;
    private ImageView backButton;
    private MusicBeanDao musicBeanDao;
    private DaoMaster.DevOpenHelper helper;
    private Dialog dialog;
    private View dialogView;
    /**
     * Parallel to tracks, index for index. Every change to one list is matched in the other so
     * selectedPosition picks the same song in both.
     */
    private ArrayList<MusicBean> musicBeans;
    private TextView titleView;
    private TextView artistView;
    /**
     * The row view fields point at the views of the row that most recently passed through
     * createItemView. getView fills them right after that call, so the two calls must stay
     * together.
     */
    private ImageView artworkView;
    private TextView lisNumView;
    private TextView playNumView;
    private ImageView combineView;
    private ArrayList<Track> tracks;
    private LocationInfo countryHelper;
    /**
     * 0 means no row has been tapped yet, so the first tap is never throttled.
     */
    private long lastClickTime = 0;
    /**
     * Written by a row's combine icon before the dialog opens, and read by bindDialogViews and
     * every onClick branch.
     */
    private int selectedPosition = 0;

    /**
     * create item view
     */
    private View createItemView(View itemView, final int position) {
        // Inflation happens only when there is no recycled view. The ViewHolder tag keeps the
        // child views so later reuse skips findViewById.
        if (itemView == null) {
            itemView = View.inflate(MusicManager.getAppContext(), R.layout.horizontal_item, null);
            artworkView = (ImageView) itemView.findViewById(R.id.horizontal_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.horizontal_item_title);
            artistView = (TextView) itemView.findViewById(R.id.horizontal_item_artist);
            lisNumView = (TextView) itemView.findViewById(R.id.horizontal_item_lisNum);
            playNumView = (TextView) itemView.findViewById(R.id.horizontal_item_playNum);
            combineView = (ImageView) itemView.findViewById(R.id.horizontal_item_combine);
            itemView.setTag(new ViewHolder(artworkView, titleView, artistView, lisNumView, playNumView, combineView));
        } else {
            ViewHolder holder = (ViewHolder) itemView.getTag();
            artworkView = holder.icon;
            titleView = holder.title;
            artistView = holder.artist;
            lisNumView = holder.lisNum;
            playNumView = holder.playNum;
            combineView = holder.combine;
        }
        // Set again on every bind, because a recycled row may now show a different position. The
        // captured final position is the one stored into selectedPosition.
        combineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                showDialog();
            }
        });
        return itemView;
    }

    class PlayingTrackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads tracks on every call, so removals in onClick show once notifyDataSetChanged
            // runs.
            return tracks.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = createItemView(convertView, position);
            Track track = tracks.get(position);
            // Loads into artworkView, which createItemView has just pointed at this row's icon.
            Picasso.with(MusicManager.getAppContext()).load(track.getArtwork_url()).into(artworkView);
            titleView.setText(track.getTitle());
            artistView.setText(track.getUser().getUsername());
            // A null or empty count is shown as "0" rather than left blank.
            if (TextUtils.isEmpty(track.getLisNum())) {
                lisNumView.setText("0");
            } else {
                lisNumView.setText(track.getLisNum());
            }
            if (TextUtils.isEmpty(track.getPlayNum())) {
                playNumView.setText("0");
            } else {
                playNumView.setText(track.getPlayNum());
            }
            return itemView;
        }
    }

    private void startPlayback(final int position) {
        Intent intent = new Intent(PlayingListActivity.this, PlayService.class);
        // The position also travels as an intent extra, next to the direct play(position) call
        // below.
        intent.putExtra("currentPosition", position);
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((PlayService.LocalBinder) service).getService().play(position);
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Set before binding so play(position) indexes into this same list.
        PlayService.setPlaylist(tracks);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // PlayActivity is started without waiting for the service connection.
        startActivity(new Intent(PlayingListActivity.this, PlayActivity.class));
    }


    private void bindDialogViews(View dialogView) {
        dialogTitleView = (TextView) dialogView.findViewById(R.id.recent_dialog_musicTitle);
        // The title comes from tracks at selectedPosition, so selectedPosition must be set before
        // showDialog runs.
        dialogTitleView.setText(tracks.get(selectedPosition).getTitle());
        playButton = (TextView) dialogView.findViewById(R.id.recent_dialog_play);
        deleteButton = (TextView) dialogView.findViewById(R.id.recent_dialog_delete);
        addQueueButton = (TextView) dialogView.findViewById(R.id.recent_dialog_addQueue);
        addFavoriteButton = (TextView) dialogView.findViewById(R.id.recent_dialog_addFavorite);
        addPlaylistButton = (TextView) dialogView.findViewById(R.id.recent_dialog_addPlayList);
        cancelButton = (TextView) dialogView.findViewById(R.id.recent_dialog_cancle);
    }


    /**
     * Any row with the same music id and flag counts as a match. Callers set the flag to
     * "favorite" first, so this asks whether the track is already a favorite.
     */
    private boolean isFavorite(MusicBean musicBean) {
        List<MusicBean> musicBeans = musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.MusicId.eq(musicBean.getMusicId()), MusicBeanDao.Properties.Flag.eq(musicBean.getFlag())).list();
        if (musicBeans.size() > 0) {
            return true;
        } else return false;
    }

    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.palying_list_back);
        playingListView = (ListView) this.findViewById(R.id.playing_list);
        // With an empty list no adapter is attached and only a toast is shown.
        if (tracks.size() > 0) {
            adapter = new PlayingTrackAdapter();
            playingListView.setAdapter(adapter);
        } else {
            Toast.makeText(this, "There is no playing list", Toast.LENGTH_SHORT).show();
        }
        playingListView.setOnItemClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Throttles playback starts. If the last start was at 1000 ms, a tap at 2500 ms is ignored
        // because 1500 < 2000, while a tap at 3000 ms plays.
        if (lastClickTime == 0 || Calendar.getInstance().getTimeInMillis() - lastClickTime >= 2000) {
            startPlayback(position);
            // The time is taken after startPlayback, so the 2-second window counts from when the
            // start was issued.
            lastClickTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    private void showDialog() {
        // A new dialog and a freshly inflated layout on each call, so bindDialogViews rebinds the
        // button fields to the current dialog.
        dialog = new PlaylistOptionsDialog(PlayingListActivity.this);
        dialogView = View.inflate(MusicManager.getAppContext(), R.layout.recent_dialog, null);
        bindDialogViews(dialogView);
        setDialogListeners();
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private void setDialogListeners() {
        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addQueueButton.setOnClickListener(this);
        addFavoriteButton.setOnClickListener(this);
        addPlaylistButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initDatabase() {
        helper = new DaoMaster.DevOpenHelper(this, "music_db", null);
        SQLiteDatabase database = helper.getWritableDatabase();
        musicBeanDao = new DaoMaster(database).newSession().getMusicBeanDao();
    }

    @Override
    public void onClick(View v) {
        // Only the dialog's buttons are registered with this listener, so the ids below cover
        // every caller.
        switch (v.getId()) {
            case R.id.recent_dialog_play:
                startPlayback(selectedPosition);
                dialog.dismiss();
                break;
            case R.id.recent_dialog_delete:
                // Removing the same index from both lists keeps them aligned. tracks is the
                // service's playlist, so the entry also leaves that list.
                musicBeans.remove(selectedPosition);
                tracks.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addQueue:
                // tracks is the service's playlist, so it grows too: musicBeans follows it.
                MusicManager.addToQueue(this, musicBeans, selectedPosition);
                musicBeans = MusicManager.toMusicBeans(tracks);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addFavorite:
                // Changes the bean held in musicBeans itself. The null id makes insert create a
                // new row, and the "favorite" flag matches what isFavorite queries.
                MusicBean musicBean = musicBeans.get(selectedPosition);
                musicBean.setId(null);
                musicBean.setIsStored(true);
                musicBean.setFlag("favorite");
                if (!isFavorite(musicBean)) {
                    musicBeanDao.insert(musicBean);
                }
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addPlayList:
                // The whole list and the index are sent, and PlayListActivity picks the track at
                // that index.
                Intent intent = new Intent(this, PlayListActivity.class);
                intent.putExtra("teackList", tracks);
                intent.putExtra("position", selectedPosition);
                startActivity(intent);
                dialog.dismiss();
                break;
            case R.id.recent_dialog_cancle:
                dialog.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_list);
        initDatabase();
        // Must be set before initViews, since the adapter's count and the empty check both read
        // tracks.
        tracks = PlayService.getPlaylist();
        musicBeans = MusicManager.toMusicBeans(tracks);
        initViews();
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
        map.put("country", countryHelper.getCountry());
        map.put("activityName", this.getClass().getSimpleName());
        // The event carries the device country and the activity's simple class name as parameters.
        MobclickAgent.onEvent(this, "entry_plaingListActivity_count", map);
    }
}
