/*
 * Lists the playlists kept by PlaylistDBHelper and lets the user create, rename, delete and open
 * them. The songs of a playlist are MusicBean rows in the greenDAO database "music_db" whose Flag
 * equals the playlist name, so rename and delete also move or remove those rows. onCreateView
 * opens both stores, seeds two default playlists on the first open according to a "config"
 * preference, loads the list and wires the add button. Each change writes through dbHelper, then
 * replaces playlists with findAll before notifying the adapter; onResume and setUserVisibleHint
 * reload the same way.
 */
package com.free.music.audio.player.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.music.audio.player.R;
import com.free.music.audio.player.activitys.MusicFileActivity;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.dialogs.DeleteDialog;
import com.free.music.audio.player.dialogs.PlaylistInputDialog;
import com.free.music.audio.player.dialogs.PlaylistOptionsDialog;
import com.free.music.audio.player.gg.database.PlaylistDBHelper;
import com.free.music.audio.player.models.MusicBean;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private ListView playlistView;
    private ImageView addButton;
    private PlaylistDBHelper dbHelper;
    /**
     * Replaced as a whole by dbHelper.findAll after every change; the adapter reads this field
     * directly.
     */
    private List<PlaylistDBHelper.PlayListBean> playlists=new ArrayList<>();
    private PlaylistAdapter adapter;
    private MusicBeanDao musicBeanDao;
    /**
     * Stays true until onCreateView finishes, so setUserVisibleHint does not use dbHelper or the
     * adapter before they exist.
     */
    private boolean beforeCreateView=true;
    /**
     * Opened in initDatabase and closed, together with dbHelper, in onDestroyView.
     */
    private DaoMaster.DevOpenHelper helper;
    /**
     * Opens "music_db" for writing and takes the MusicBeanDao from a new session; needed for
     * moving or deleting playlist songs.
     */
    private void initDatabase(){
        helper = new DaoMaster.DevOpenHelper(getActivity(), "music_db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        musicBeanDao = daoMaster.newSession().getMusicBeanDao();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_playlist,container,false);
        initDatabase();
        playlistView=(ListView)view.findViewById(R.id.lv_playlist);
        addButton=(ImageView)view.findViewById(R.id.iv_add);
        dbHelper=new PlaylistDBHelper(getContext());
        // The preference defaults to true when it is absent, so the two default playlists are
        // added on the first open only and the flag is then set to false.
        Boolean isFristOpenPlaylist=(Boolean) AppUtils.getPref(getActivity(), "config", "is_frist_open_playlist", Boolean.class, true);
        if(isFristOpenPlaylist) {
            dbHelper.addPlaylist("default1",0);
            dbHelper.addPlaylist("default2",0);
            AppUtils.setPref(getActivity(),"config", "is_frist_open_playlist", false);
        }
        playlists=dbHelper.findAll();
        adapter=new PlaylistAdapter();
        playlistView.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaylistInputDialog inputDialog=new PlaylistInputDialog(getActivity());
                inputDialog.setTitle("New Playlist")
                            .setSubmitListener(new PlaylistInputDialog.OnSubmitListener() {
                                @Override
                                public void onSubmit(String name) {
                                    // Exact, case-sensitive comparison against the loaded names:
                                    // "Rock" blocks another "Rock" but not "rock".
                                    for(int i=0;i<playlists.size();i++){
                                        if(playlists.get(i).getName().equals(name)){
                                            Toast.makeText(getActivity(), "already existed", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    // A new playlist starts with a count of 0, and the list is
                                    // reloaded so the adapter shows it.
                                    dbHelper.addPlaylist(name,0);
                                    playlists=dbHelper.findAll();
                                    adapter.notifyDataSetChanged();
                                }
                            }).show();
            }
        });
        playlistView.setOnItemClickListener(this);
        beforeCreateView=false;
        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        helper.close();
        dbHelper.close();
    }

    /**
     * 跳转到歌单
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The playlist name is passed as "flag", the same value that marks its songs in the Flag
        // column.
        String name=playlists.get(position).getName();
        Intent intent=new Intent(getActivity(),MusicFileActivity.class);
        intent.putExtra("flag",name);
        startActivity(intent);
    }

    @Override
    public void onResume(){
        // dbHelper exists here because onCreateView created it.
        super.onResume();
        playlists=dbHelper.findAll();
        adapter.notifyDataSetChanged();
    }
    /**
     * getItem returns the playlist bean and getItemId its position.
     */
    private class PlaylistAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return playlists.size();
        }

        @Override
        public Object getItem(int position) {
            return playlists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * One holder field shared by all rows; it only ever holds the row being bound in the
         * current getView call.
         */
        PlaylistViewHolder holder;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            // A new row gets its views cached in a PlaylistViewHolder tag; a recycled row reads
            // them back.
            if(convertView==null) {
                holder = new PlaylistViewHolder();
                convertView = View.inflate(getActivity(), R.layout.adapter_playlist, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_right);
                convertView.setTag(holder);
            }else {
                holder=(PlaylistViewHolder) convertView.getTag();
            }
            holder.nameView.setText(playlists.get(position).getName());
            // A count of 3 is shown as "3 songs".
            holder.countView.setText(playlists.get(position).getCount() + " songs");
            // Set again on each bind so a recycled row acts on its current position; the dialogs
            // read playlists.get(position) when the user acts, from whatever list is loaded then.
            holder.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The options dialog offers delete and rename for this playlist.
                    PlaylistOptionsDialog optionsDialog=new PlaylistOptionsDialog(getActivity());
                    optionsDialog.setTitle(playlists.get(position).getName())
                            .setDeleteListener(new PlaylistOptionsDialog.OnDeleteListener() {
                                @Override
                                public void onConfirm() {
                                    // Deletion goes through a second confirmation dialog that
                                    // names the playlist.
                                    DeleteDialog deleteDialog=new DeleteDialog(getActivity());
                                    deleteDialog.setDescription("Delete playlist \""+playlists.get(position).getName()+" \"?")
                                                .setDeleteListener(new DeleteDialog.OnDeleteListener() {
                                                    @Override
                                                    public void onConfirm() {
                                                        // This lookup uses the current name, so it must run
                                                        // before deletePlaylist removes the playlist entry.
                                                        // The songs are deleted first, then the playlist
                                                        // itself.
                                                        ArrayList<MusicBean> musicBeans=(ArrayList<MusicBean>)musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq(playlists.get(position).getName())).list();
                                                        // Each song row flagged with this playlist is
                                                        // deleted one at a time through the DAO.
                                                        if(musicBeans.size()>0){
                                                            for(MusicBean musicBean:musicBeans){
                                                                musicBeanDao.delete(musicBean);
                                                            }
                                                        }
                                                        // The playlist entry is removed by name and the list
                                                        // is reloaded so the row disappears.
                                                        dbHelper.deletePlaylist(playlists.get(position).getName());
                                                        playlists=dbHelper.findAll();
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }).show();
                                }
                            }).setRenameListener(new PlaylistOptionsDialog.OnRenameListener() {
                                @Override
                                public void onConfirm() {
                                    // Renaming asks for the new name in the same input dialog used
                                    // for new playlists, with its button labeled "Rename".
                                    PlaylistInputDialog inputDialog=new PlaylistInputDialog(getActivity());
                                    inputDialog.setTitle("Rename Playlist")
                                            .setSubmitText("Rename")
                                            .setSubmitListener(new PlaylistInputDialog.OnSubmitListener() {
                                                @Override
                                                public void onSubmit(String newName) {
                                                    // A name already listed is refused as in New Playlist,
                                                    // so two playlists never share one Flag.
                                                    for(int i=0;i<playlists.size();i++){
                                                        if(playlists.get(i).getName().equals(newName)){
                                                            Toast.makeText(getActivity(), "already existed", Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                    }
                                                    // Each song of the old playlist is deleted and
                                                    // inserted again with Flag set to the new name. A
                                                    // playlist "A" with two songs renamed to "B" ends
                                                    // with both rows flagged "B".
                                                    ArrayList<MusicBean> musicBeans=(ArrayList<MusicBean>)musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq(playlists.get(position).getName())).list();
                                                    if(musicBeans.size()>0){
                                                        for(MusicBean musicBean:musicBeans){
                                                            musicBeanDao.delete(musicBean);
                                                            musicBean.setFlag(newName);
                                                            musicBeanDao.insert(musicBean);
                                                        }
                                                    }
                                                    // The playlist entry itself is renamed after its
                                                    // songs have moved, and the list is reloaded.
                                                    dbHelper.updateName(playlists.get(position).getName(),newName);
                                                    playlists=dbHelper.findAll();
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }).show();
                                }
                            }).show();

                }
            });
            return convertView;
        }
    }
    /**
     * Caches the name, count and arrow views of one row, stored as that row's tag.
     */
    static class PlaylistViewHolder{
        TextView nameView;
        TextView countView;
        ImageView arrowView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!beforeCreateView&&isVisibleToUser) {
            playlists=dbHelper.findAll();
            adapter.notifyDataSetChanged();
        }
    }

}
