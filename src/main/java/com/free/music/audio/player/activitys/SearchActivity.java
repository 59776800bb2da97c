/*
 * Shows a search box, a grid of past searches and a list of found tracks. search trims the words
 * and moves them to the front of the history, then saves and redraws it. It then builds a Retrofit
 * client whose OkHttp interceptor appends client_id, and calls MusicApi.searchTracks, delivering
 * the SearchItem on the main thread. The reply replaces tracks, and ResultAdapter redraws from
 * that field. A row tap plays from that row; the row's combine icon sets selectedPosition and
 * opens an options dialog whose buttons all land in onClick and act on tracks at that index.
 */
package com.free.music.audio.player.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.free.music.audio.player.R;
import com.free.music.audio.player.adapters.HistoryTagAdapter;
import com.free.music.audio.player.api.MusicApi;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.dialogs.PlaylistOptionsDialog;
import com.free.music.audio.player.models.SearchItem;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.models.ViewHolder;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Searches the music API for the typed words and lists the found tracks. Past searches are kept
 * in the "search_history" preferences, newest first, and shown as tags that search again.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Used as the page name for MobclickAgent in onResume and onPause.
     */
    private static final String TAG = SearchActivity.class.getSimpleName();
    private EditText searchEdit;
    private GridView historyGrid;
    private ListView resultList;
    private ResultAdapter adapter;
    /**
     * Loaded in onCreate, so it must be set before showHistory or search runs. search removes an
     * entry before adding it, so the list holds no duplicates.
     */
    private ArrayList<String> history;
    /**
     * Replaced, not cleared, by each search: the list handed to PlayService stays as it was.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    /**
     * The options dialog last built by showDialog; the dialog cases in onClick dismiss this one.
     */
    private Dialog dialog;
    /**
     * Index of the row whose options dialog was last opened; every dialog action reads it.
     */
    private int selectedPosition = 0;

    /**
     * Reads the outer tracks field on every call, so after a search replaces that field,
     * notifyDataSetChanged is enough. getItem returns null and getItemId returns 0, so click
     * handling works from the position alone.
     */
    class ResultAdapter extends BaseAdapter {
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
        public View getView(final int position, View view, ViewGroup parent) {
            // A row is inflated only when there is no view to reuse. Its child views are kept in a
            // ViewHolder tag, so a reused row skips the findViewById lookups.
            if (view == null) {
                view = View.inflate(SearchActivity.this, R.layout.horizontal_item, null);
                view.setTag(new ViewHolder((ImageView) view.findViewById(R.id.horizontal_item_icon),
                        (TextView) view.findViewById(R.id.horizontal_item_title),
                        (TextView) view.findViewById(R.id.horizontal_item_artist),
                        (TextView) view.findViewById(R.id.horizontal_item_lisNum),
                        (TextView) view.findViewById(R.id.horizontal_item_playNum),
                        (ImageView) view.findViewById(R.id.horizontal_item_combine)));
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            Track track = tracks.get(position);
            Picasso.with(SearchActivity.this).load(track.getArtwork_url()).into(holder.icon);
            holder.title.setText(track.getTitle());
            // Every result must carry a user; a null one throws NullPointerException here.
            holder.artist.setText(track.getUser().getUsername());
            // TextUtils.isEmpty covers both null and "", so a missing count shows "0".
            holder.lisNum.setText(TextUtils.isEmpty(track.getLisNum()) ? "0" : track.getLisNum());
            holder.playNum.setText(TextUtils.isEmpty(track.getPlayNum()) ? "0" : track.getPlayNum());
            // Set on every bind, so a recycled row reports its current position.
            holder.combine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    showDialog();
                }
            });
            return view;
        }
    }

    /**
     * Builds a new HistoryTagAdapter over the same history list on each call. A tag click fills
     * the box and searches again, which moves that entry to the front.
     */
    private void showHistory() {
        HistoryTagAdapter tagAdapter = new HistoryTagAdapter(this, history);
        tagAdapter.setClickListener(new HistoryTagAdapter.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemClick(int position) {
                searchEdit.setText(history.get(position));
                search(history.get(position));
            }
        });
        historyGrid.setAdapter(tagAdapter);
    }

    private void search(String words) {
        // The trim comes before the empty check, so input of only spaces does nothing, and "  rock
        // " and "rock" share one history entry.
        words = words.trim();
        if (words.length() == 0) {
            return;
        }
        // Remove, then insert at index 0: history [a, b, c] searched with "b" becomes [b, a, c].
        // Nothing here limits the list's length.
        history.remove(words);
        history.add(0, words);
        // Saved as a JSON array, the form that onCreate parses back with String[].class.
        getSharedPreferences("search_history", Context.MODE_PRIVATE).edit()
                .putString("history", new Gson().toJson(history)).commit();
        showHistory();

        ArrayList<String> clientIds = AppUtils.getRemoteSoundClientIds(this);
        // The first stored client id is used; with none stored, the fixed string on this line is
        // sent.
        final String clientId = clientIds != null && clientIds.size() > 0 ? clientIds.get(0) : "YOUR_SOUNDCLOUD_CLIENT_ID";
        // Adds client_id to every request, as the charts do.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        HttpUrl url = request.url().newBuilder().addQueryParameter("client_id", clientId).build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                })
                .build();
        // A new client is built for each search. The base URL comes from the music.api.url system
        // property when it is set. createWithScheduler(Schedulers.io()) makes the request run on
        // the io scheduler, and observeOn brings the callbacks back to the UI thread.
        MusicApi musicApi = new Retrofit.Builder()
                .baseUrl(System.getProperty("music.api.url", "https://api-v2.soundcloud.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(MusicApi.class);
        musicApi.searchTracks(words)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchItem>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the previous results stay on screen.
                        Toast.makeText(SearchActivity.this, "Search failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SearchItem searchItem) {
                        // A null collection shows an empty list rather than failing.
                        tracks = searchItem.getCollection() == null ? new ArrayList<Track>() : new ArrayList<>(searchItem.getCollection());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * A copy of the results becomes PlayService's playlist, played from this position.
     */
    private void playAt(int position) {
        PlayService.setPlaylist(new ArrayList<>(tracks));
        // MusicManager must already hold a PlayService, which happens in PlayService.onCreate;
        // before that this call throws NullPointerException.
        MusicManager.getPlayService().play(position);
        startActivity(new Intent(this, PlayActivity.class));
    }

    /**
     * A fresh dialog is built on each call, titled from the track at selectedPosition. All of its
     * buttons route to this activity's onClick.
     */
    private void showDialog() {
        dialog = new PlaylistOptionsDialog(this);
        View dialogView = View.inflate(this, R.layout.recent_dialog, null);
        ((TextView) dialogView.findViewById(R.id.recent_dialog_musicTitle)).setText(tracks.get(selectedPosition).getTitle());
        // Results are not stored, so there is nothing to delete.
        dialogView.findViewById(R.id.recent_dialog_delete).setVisibility(View.GONE);
        dialogView.findViewById(R.id.recent_dialog_play).setOnClickListener(this);
        dialogView.findViewById(R.id.recent_dialog_addQueue).setOnClickListener(this);
        dialogView.findViewById(R.id.recent_dialog_addFavorite).setOnClickListener(this);
        dialogView.findViewById(R.id.recent_dialog_addPlayList).setOnClickListener(this);
        dialogView.findViewById(R.id.recent_dialog_cancle).setOnClickListener(this);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // One switch serves both the search button and the dialog buttons; the view id tells them
        // apart.
        switch (v.getId()) {
            case R.id.search_button:
                search(searchEdit.getText().toString());
                break;
            case R.id.recent_dialog_play:
                playAt(selectedPosition);
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addQueue:
                // Gets the whole result list, converted, plus the chosen index.
                MusicManager.addToQueue(this, MusicManager.toMusicBeans(tracks), selectedPosition);
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addFavorite:
                MusicManager.addFavorite(this, tracks.get(selectedPosition));
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addPlayList:
                Intent intent = new Intent(this, PlayListActivity.class);
                // ArrayList resolves to the Serializable overload of putExtra, so Track must be
                // serializable for the intent to be delivered.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row tap plays immediately, without the dialog; id is not used.
        playAt(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        findViewById(R.id.search_button).setOnClickListener(this);
        historyGrid = (GridView) findViewById(R.id.search_history);
        resultList = (ListView) findViewById(R.id.search_list);
        adapter = new ResultAdapter();
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
        // The "[]" default gives an empty history on first run. The result is wrapped in a new
        // ArrayList because Arrays.asList is fixed-size, and search both removes and adds entries.
        history = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", "[]"), String[].class)));
        showHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
}
