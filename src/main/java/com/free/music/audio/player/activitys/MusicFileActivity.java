/*
 * Lists the stored songs of one playlist, named by the intent extra "flag". The songs are read
 * from the greenDAO MusicBean table where IsStored is true and Flag equals that name, then
 * converted to tracks for display. Tapping a row plays it through PlayService and opens the
 * player, but a tap within two seconds of the last play is ignored. A row's combine icon opens an
 * options dialog to play, queue, favorite, delete or cancel. tracks and musicBeans are parallel
 * lists sharing indices, and selectedIndex, set by the icon, picks the row the dialog acts on.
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

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.free.music.audio.player.R;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.dialogs.PlaylistOptionsDialog;
import com.free.music.audio.player.gg.database.PlaylistDBHelper;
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
import java.util.Map;

public class  MusicFileActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView fileNameView;
    private ImageView backButton;
    private ListView fileListView;

    /**
     * These shared fields are re-pointed by buildItemView for each row and read by getView
     * straight after, so they are only valid within a single getView call.
     */
    private ImageView itemIcon;
    private TextView itemTitle;
    private TextView itemArtist;

    /**
     * Set only by a row's combine icon before the dialog opens, so every dialog action uses the
     * row whose icon was pressed.
     */
    private int selectedIndex = 0;
    private TextView itemListCount;
    private TextView itemPlayCount;
    private ImageView itemCombine;

    private View dialogView;
    private Dialog dialog;
    private TextView dialogTitle;
    private TextView dialogPlay;
    private TextView dialogCancel;
    private TextView dialogAddQueue;
    private TextView dialogAddFavorite;
    private TextView dialogDelete;

    private FileAdapter fileAdapter;
    private ArrayList<Track> tracks;
    private ArrayList<MusicBean> musicBeans;
    private String flag;
    private MusicBeanDao musicBeanDao;
    private DaoMaster.DevOpenHelper helper;
    private LocationInfo countryProvider;


    /**
     * Rows come straight from the tracks list. getView fills each row through the shared item
     * fields that buildItemView has just pointed at that row's views.
     */
    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View item = buildItemView(convertView, position);

            Track track = tracks.get(position);
            Picasso.with(MusicManager.getAppContext()).load(track.getArtwork_url()).into(itemIcon);
            itemTitle.setText(track.getTitle());
            // Each track needs a non-null user, since getUser() is dereferenced with no check.
            itemArtist.setText(track.getUser().getUsername());
            // TextUtils.isEmpty is true for both null and "", so a missing count shows as "0".
            if (TextUtils.isEmpty(track.getLisNum())) {
                itemListCount.setText("0");
            } else {
                itemListCount.setText(track.getLisNum());
            }
            if (TextUtils.isEmpty(track.getPlayNum())) {
                itemPlayCount.setText("0");
            } else {
                itemPlayCount.setText(track.getPlayNum());
            }


            return item;
        }
    }

    /**
     * The first use of a row inflates horizontal_item and tags it with a ViewHolder. A recycled
     * row reads its views back from that tag. Either way, the item fields end up pointing at this
     * row's views.
     */
    private View buildItemView(View convertView, final int position) {
        if (convertView == null) {
            convertView = View.inflate(MusicManager.getAppContext(), R.layout.horizontal_item, null);
            itemIcon = (ImageView) convertView.findViewById(R.id.horizontal_item_icon);
            itemTitle = (TextView) convertView.findViewById(R.id.horizontal_item_title);
            itemArtist = (TextView) convertView.findViewById(R.id.horizontal_item_artist);
            itemListCount = (TextView) convertView.findViewById(R.id.horizontal_item_lisNum);
            itemPlayCount = (TextView) convertView.findViewById(R.id.horizontal_item_playNum);
            itemCombine = (ImageView) convertView.findViewById(R.id.horizontal_item_combine);
            convertView.setTag(new ViewHolder(itemIcon, itemTitle, itemArtist, itemListCount,
                    itemPlayCount, itemCombine));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            itemIcon = holder.icon;
            itemTitle = holder.title;
            itemArtist = holder.artist;
            itemListCount = holder.lisNum;
            itemPlayCount = holder.playNum;
            itemCombine = holder.combine;
        }

        // The listener is replaced on every call because a recycled view may have shown another
        // position. The closure captures the current position, so selectedIndex matches the row
        // now on screen.
        itemCombine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                showDialog();
            }
        });

        return convertView;
    }

    /**
     * Zero means no track has been played from this screen yet.
     */
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Debounces taps by two seconds. If a play happened at 10,000 ms, a tap at 11,500 gives a
        // difference of 1,500 < 2,000 and is ignored, leaving lastClickTime at 10,000. A tap at
        // 12,100 gives 2,100, so it plays and the time is reset. Ignored taps never move the
        // window.
        if (lastClickTime == 0) {
            playTrack(position);
            lastClickTime = Calendar.getInstance().getTimeInMillis();
        } else {
            long clickTime = Calendar.getInstance().getTimeInMillis();
            if (clickTime - lastClickTime < 2000)
                return;
            playTrack(position);
            lastClickTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE and passes the position both as an intent extra and through the
     * closure. The connection is one-shot: it calls play(position) once connected and then unbinds
     * itself.
     */
    private void playTrack(final int position) {

        Intent intent = new Intent(this, PlayService.class);
        intent.putExtra("currentPosition", position);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayService.LocalBinder localBinder = (PlayService.LocalBinder) service;
                PlayService playService = localBinder.getService();
                playService.play(position);
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // The playlist is set before binding, so play(position) indexes into a copy of this
        // screen's tracks; a later "Add to queue" grows the copy, not this list.
        PlayService.setPlaylist(new ArrayList<>(tracks));
        this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // The player screen starts at once and does not wait for the bind to connect.
        startActivity(new Intent(this, PlayActivity.class));
    }

    /**
     * Reads tracks.get(selectedIndex) for the title, so selectedIndex must already point at a
     * valid row. The combine icon sets it just before showDialog.
     */
    private void bindDialog(View dialogView) {

        dialogTitle = (TextView) dialogView.findViewById(R.id.file_dialog_musicTitle);
        dialogTitle.setText(tracks.get(selectedIndex).getTitle());
        dialogPlay = (TextView) dialogView.findViewById(R.id.file_dialog_play);
        dialogAddQueue = (TextView) dialogView.findViewById(R.id.file_dialog_addQueue);
        dialogAddFavorite = (TextView) dialogView.findViewById(R.id.file_dialog_addFavorite);
        dialogDelete = (TextView) dialogView.findViewById(R.id.file_dialog_delete);
        dialogCancel = (TextView) dialogView.findViewById(R.id.file_dialog_cancle);
    }

    /**
     * Called only when the playlist has songs. For an empty playlist the list view gets no adapter
     * and tracks stays null.
     */
    private void initList() {
        fileListView = (ListView) findViewById(R.id.fileName_list);
        fileAdapter = new FileAdapter();
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(this);
    }

    private void initDatabase() {
        helper = new DaoMaster.DevOpenHelper(this, "music_db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        // The same DAO serves the playlist query in onCreate and row deletion in onClick.
        musicBeanDao = daoMaster.newSession().getMusicBeanDao();
    }

    private void showDialog() {

        // A new dialog and view are built each time. The dialog fields then point at the newest
        // one, which the option handlers dismiss.
        dialog = new PlaylistOptionsDialog(this);
        dialogView = View.inflate(MusicManager.getAppContext(), R.layout.file_dialog, null);
        bindDialog(dialogView);
        bindDialogListeners();

        dialog.setContentView(dialogView);
        dialog.show();

    }

    private void bindDialogListeners() {
        dialogPlay.setOnClickListener(this);
        dialogAddQueue.setOnClickListener(this);
        dialogAddFavorite.setOnClickListener(this);
        dialogDelete.setOnClickListener(this);
        dialogCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.musicFile_back:
                finish();
                break;
            case R.id.file_dialog_play:
                playTrack(selectedIndex);
                dialog.dismiss();
                break;
            case R.id.file_dialog_addQueue:
                // Queueing passes the bean list and index, not the track list.
                MusicManager.addToQueue(this, musicBeans, selectedIndex);
                dialog.dismiss();
                break;
            case R.id.file_dialog_addFavorite:
                // A new "favorite" row for this song; the listed playlist row stays as it is.
                MusicManager.addFavorite(this, tracks.get(selectedIndex));
                dialog.dismiss();
                break;
            case R.id.file_dialog_delete:
                // Order matters here. The database row is deleted and the playlist count is
                // decremented by the bean's flag first. Both lists then lose the same index so
                // they stay aligned, and the list is refreshed. For example, with three rows,
                // deleting index 1 leaves two rows in each list, and the old index 2 becomes index
                // 1.
                MusicBean bean = musicBeans.get(selectedIndex);
                musicBeanDao.delete(bean);
                PlaylistDBHelper playlistDBHelper = new PlaylistDBHelper(this);
                // This reads the same bean as above, since nothing has been removed from the list
                // yet.
                playlistDBHelper.decrementCount(musicBeans.get(selectedIndex).getFlag());
                dialog.dismiss();
                tracks.remove(selectedIndex);
                // keep the bean list in step with the track list shown
                musicBeans.remove(selectedIndex);
                fileAdapter.notifyDataSetChanged();
                break;
            case R.id.file_dialog_cancle:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_file);
        backButton = (ImageView) findViewById(R.id.musicFile_back);
        fileNameView = (TextView) findViewById(R.id.musicFile_fileName);
        initDatabase();
        // The playlist name serves both as the screen heading and as the query filter.
        flag = getIntent().getStringExtra("flag");

        fileNameView.setText(flag);

        musicBeans = (ArrayList<MusicBean>) musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.IsStored.eq(true),
                MusicBeanDao.Properties.Flag.eq(flag)).list();
        // With no matching rows, tracks stays null and no adapter is set, so the list stays empty.
        if (musicBeans.size() > 0) {
            tracks = MusicManager.toTracks(musicBeans);
            initList();
        }
        backButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper that initDatabase opens on every onCreate.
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
        // Builds a fresh map on each resume for the entry event's country and class name.
        Map<String, String> stringMap = new HashMap<>();
        countryProvider = new LocationInfo(this);
        stringMap.put("country", countryProvider.getCountry());
        stringMap.put("activityName",getClass().getSimpleName());
        MobclickAgent.onEvent(this,"entry_musicFileActivity_count", stringMap);
    }


}
