/*
 * Shows the songs stored with Flag "favorite" in the greenDAO database "music_db" as a list, and
 * lets the user play one, remove it, queue it or add it to a playlist. onCreateView opens the
 * database, loads the favorites, converts them to Track objects and installs the adapter; onResume
 * and setUserVisibleHint repeat the load and refresh the adapter. The code treats a list position
 * in favorites as the same index in tracks when starting playback or opening PlayListActivity, so
 * both lists are rebuilt together. A row's overflow button stores selectedIndex before the options
 * dialog opens, and the dialog's buttons all route to onClick, which acts on that index.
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

public class FavoriteFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    private ListView listView;
    private ArrayList<MusicBean> favorites;
    private FavoriteAdapter adapter;
    private MusicBeanDao musicBeanDao;
    /**
     * Views of the row most recently built or recycled; createItemView sets them and getView fills
     * them right after, so those two calls must run back to back.
     */
    ImageView icon;
    TextView title,artist,listCount,playCount;
    ImageView combineButton;
    /**
     * Row picked through its overflow button; bindDialog and onClick both read it.
     */
    private int selectedIndex=0;
    private Dialog dialog;
    private View dialogView;
    private TextView dialogTitle,deleteButton,playButton,cancelButton,addQueueButton,addPlayListButton;
    private ServiceConnection connection;
    private PlayService playService;
    private ArrayList<Track> tracks;
    /**
     * Stays true until onCreateView finishes, so setUserVisibleHint does not touch the database,
     * adapter or background before they exist.
     */
    private boolean beforeCreateView=true;
    private ImageView background;
    /**
     * Zero means no accepted click yet; otherwise the time in milliseconds of the last click that
     * started playback.
     */
    private long lastClickTime;
    /**
     * Opened by initDatabase in onCreateView and closed in onDestroyView.
     */
    private DaoMaster.DevOpenHelper helper;
    /**
     * On first use it inflates a row and caches its views in a ViewHolder tag; for a recycled row
     * it reads them back from that tag. Either way it leaves them in the shared fields for getView
     * to fill.
     */
    private View createItemView(View convertView, final int position){
        if(convertView==null){
            convertView=View.inflate(getContext(), R.layout.horizontal_item,null);
            icon=(ImageView)convertView.findViewById(R.id.horizontal_item_icon);
            title=(TextView)convertView.findViewById(R.id.horizontal_item_title);
            artist=(TextView)convertView.findViewById(R.id.horizontal_item_artist);
            listCount=(TextView)convertView.findViewById(R.id.horizontal_item_lisNum);
            playCount=(TextView)convertView.findViewById(R.id.horizontal_item_playNum);
            combineButton=(ImageView) convertView.findViewById(R.id.horizontal_item_combine);
            convertView.setTag(new ViewHolder(icon,title,artist,listCount,playCount,combineButton));
        }else {
            ViewHolder viewHolder=(ViewHolder)convertView.getTag();
            icon=viewHolder.icon;
            title=viewHolder.title;
            artist=viewHolder.artist;
            listCount=viewHolder.lisNum;
            playCount=viewHolder.playNum;
            combineButton=viewHolder.combine;
        }
        // The listener is set again on every call because a recycled row may now show another
        // position; it captures this call's position.
        combineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex=position;
                showOptionsDialog();
            }
        });
        return convertView;
    }
    /**
     * Opens "music_db" for writing and takes the MusicBeanDao from a new session; it runs on every
     * onCreateView, paired with the close in onDestroyView.
     */
    private void initDatabase(){
        helper = new DaoMaster.DevOpenHelper(getActivity(), "music_db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        musicBeanDao = daoMaster.newSession().getMusicBeanDao();
    }

    /**
     * 开始播放
     * @param position
     */
    private void startPlayback(final int position) {
        Intent intent = new Intent(getActivity(), PlayService.class);
        intent.putExtra("currentPosition", position);
        // bind to service and play the selected track
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayService.LocalBinder binder = (PlayService.LocalBinder) service;
                playService = binder.getService();
                playService.play(position);
                // The connection unbinds itself right after play, so each playback request leaves
                // no binding behind.
                getActivity().unbindService(this);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // The track list is handed over before binding, so it is already in place when
        // play(position) runs in onServiceConnected.
        PlayService.setPlaylist(tracks);
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);

        // start
        startActivity(new Intent(getActivity(), PlayActivity.class));
    }
    /**
     * Must run after selectedIndex is set and before setDialogListeners, which uses the buttons
     * found here.
     */
    private void bindDialog(View dialogView){
        dialogTitle=(TextView)dialogView.findViewById(R.id.favorite_dialog_musicTitle);
        dialogTitle.setText(favorites.get(selectedIndex).getTitle());
        playButton=(TextView)dialogView.findViewById(R.id.favorite_dialog_play);
        deleteButton=(TextView)dialogView.findViewById(R.id.favorite_dialog_delete);
        addQueueButton=(TextView)dialogView.findViewById(R.id.favorite_dialog_addQueue);
        addPlayListButton=(TextView)dialogView.findViewById(R.id.favorite_dialog_addPlayList);
        cancelButton=(TextView)dialogView.findViewById(R.id.favorite_dialog_cancle);
    }
    private ArrayList<MusicBean> loadFavorites(){
        return (ArrayList<MusicBean>) musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq("favorite")).list();
    }
    /**
     * A new dialog and view are built on each call, so the button fields always point at the
     * dialog now showing.
     */
    private void showOptionsDialog(){
        dialog=new PlaylistOptionsDialog(getActivity());
        dialogView=View.inflate(getContext(),R.layout.favorite_dialog,null);
        bindDialog(dialogView);
        setDialogListeners();
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private void setDialogListeners() {
        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addQueueButton.setOnClickListener(this);
        addPlayListButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Handles only the options-dialog buttons; every branch except default dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.favorite_dialog_play:

                startPlayback(selectedIndex);
                dialog.dismiss();
                break;
            case R.id.favorite_dialog_delete:
                // Removes the song from the database and from favorites, then rebuilds tracks so
                // indexes stay aligned. With three favorites, deleting index 1 leaves two, and the
                // song that was at index 2 is now at 1 in both lists.
                MusicBean musicBean = favorites.get(selectedIndex);
                musicBeanDao.delete(musicBean);
                favorites.remove(selectedIndex);
                tracks=MusicManager.toTracks(favorites);
                adapter.notifyDataSetChanged();
                // Once the last favorite is gone, the empty-state image is shown again.
                if(favorites.size()==0) background.setVisibility(View.VISIBLE);
                dialog.dismiss();
                break;
            case R.id.favorite_dialog_addQueue:
                MusicManager.addToQueue(getActivity(), favorites, selectedIndex);
                dialog.dismiss();
                break;
            case R.id.favorite_dialog_addPlayList:
                Intent intent=new Intent(getActivity(), PlayListActivity.class);
                // The whole track list goes along with the chosen index, under the key
                // "teackList", which is the spelling PlayListActivity has to read.
                intent.putExtra("teackList",tracks);
                intent.putExtra("position",selectedIndex);
                startActivity(intent);
                dialog.dismiss();
                break;
            case R.id.favorite_dialog_cancle:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The database is opened before loadFavorites, which needs musicBeanDao.
        initDatabase();
        favorites=loadFavorites();
        tracks=MusicManager.toTracks(favorites);
        View view=inflater.inflate(R.layout.fragment_recent_play_list,container,false);
        listView=(ListView) view.findViewById(R.id.recent_list);
        background=(ImageView)view.findViewById(R.id.bg);
        // The empty-state image stays visible unless favorites is non-empty below.
        background.setImageResource(R.drawable.favorite_empty);
        // An adapter left from an earlier view is reused rather than replaced.
        if (adapter == null) {
            adapter = new FavoriteAdapter();
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if(favorites.size()>0){
            background.setVisibility(View.GONE);
        }
        beforeCreateView=false;
        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        helper.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Debounces taps: the first tap always plays, later ones only if at least 2000 ms have
        // passed. A tap at 10000 ms plays, one at 11500 ms is ignored, and one at 12000 ms plays,
        // since only accepted taps update lastClickTime.
        if(lastClickTime==0|| Calendar.getInstance().getTimeInMillis()-lastClickTime>=2000) {
            startPlayback(position);
            lastClickTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * Reloads so songs favorited elsewhere appear when the screen returns; this only hides the
     * empty-state image, never shows it.
     */
    @Override
    public void onResume(){
        super.onResume();
        favorites=loadFavorites();
        tracks=MusicManager.toTracks(favorites);
        if (adapter == null) {
            adapter = new FavoriteAdapter();
        }
        adapter.notifyDataSetChanged();
        if(favorites.size()>0){
            background.setVisibility(View.GONE);
        }
    }

    /**
     * Backed directly by favorites; getItem returns null and getItemId returns 0, so positions are
     * the only key the list offers.
     */
    class FavoriteAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return favorites.size();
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
        public View getView(final int position, View convertView, ViewGroup parent){

            // createItemView leaves the row's views in the shared fields that the next lines fill.
            convertView=createItemView(convertView,position);
            MusicBean musicBean=favorites.get(position);
            // Picasso fetches the icon from its URL and places it in this row's ImageView.
            Picasso.with(getContext()).load(musicBean.getIconUrl()).into(icon);
            title.setText(musicBean.getTitle());
            artist.setText(musicBean.getArtist());
            // TextUtils.isEmpty is true for both null and "", so a missing count is shown as "0".
            if(TextUtils.isEmpty(musicBean.getLisNum())) listCount.setText("0"); else listCount.setText(musicBean.getLisNum());
            if(TextUtils.isEmpty(musicBean.getPlayNum())) playCount.setText("0");  else playCount.setText(musicBean.getPlayNum());
            return convertView;
        }
    }

    /**
     * The framework can call this before onCreateView, so the refresh runs only once views exist
     * and the page is turning visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!beforeCreateView&&isVisibleToUser) {
            favorites = loadFavorites();
            tracks = MusicManager.toTracks(favorites);
            if (adapter == null) {
                adapter = new FavoriteAdapter();
            }
            adapter.notifyDataSetChanged();
            if (favorites.size() > 0) {
                background.setVisibility(View.GONE);
            }
        }
    }

}
