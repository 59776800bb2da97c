/*
 * Shows one chart of tracks from a music web API in a pull-to-refresh list with an ad header. When
 * a row is chosen, it hands the track list to the playback service. onCreateView maps the category
 * to a genre slug, sets up views, the ad slot, the refresh layout and the adapter, then calls
 * loadTracks. loadTracks picks a client id and builds a Retrofit client whose interceptor adds
 * that id and logs error codes. It then fetches the chart off the main thread; results replace
 * songs and tracks and reach the UI through messageHandler.
 */
package com.free.music.audio.player.fragments;

import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import rx.Observer;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.free.music.audio.player.MainApplacation;
import com.free.music.audio.player.R;
import com.free.music.audio.player.activitys.PlayActivity;
import com.free.music.audio.player.adapters.MainSongAdapter;
import com.free.music.audio.player.api.MusicApi;
import com.free.music.audio.player.chlry.AdCacheService;
import com.free.music.audio.player.chlry.ads.config.AdFrequencyLimiter;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.mediabutton.ValueListener;
import com.free.music.audio.player.models.SongItem;
import com.free.music.audio.player.models.ThreadingItem;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.TextFormatUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TrendingFragment extends Fragment
        implements AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, ValueListener {

    private static final String TAG = TrendingFragment.class.getSimpleName();
    public static SparseArray<AdFrequencyLimiter> adCacheItems = new SparseArray<>();
    private View rootView;
    private ListView listView;
    private ProgressBar progressBar;
    private FrameLayout adHeader;
    private ServiceConnection serviceConnection;
    private PlayService playService;
    /**
     * Track list handed to PlayService.setPlaylist; it is rebuilt from songs after each successful
     * load in the same order, so a row position is also a track index.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    /**
     * Time in milliseconds of the last accepted play tap; 0 means none has been accepted yet.
     */
    private long lastPlayClickTime = 0;
    public String musicType = "all-music";
    private MainSongAdapter songAdapter;
    /**
     * Backing list of the adapter; loads clear and refill it in place so the adapter keeps the
     * same reference.
     */
    private ArrayList<SongItem> songs;
    /**
     * Number of chart items requested; it starts at 21 and grows by 21 with each load-more.
     */
    private int limit = 21;
    private BGARefreshLayout refreshLayout;
    /**
     * Ad slot id in the range 50 to 54, derived from the fragment's position argument.
     */
    private int adSlot;
    private LocationInfo countryProvider;
    private String category;
    /**
     * Client ids still available in the current round of attempts; onError removes the entry at
     * cachedIndex after each failure.
     */
    private ArrayList<String> cachedIds;
    private int cachedIndex;
    /**
     * Read by the interceptor each time a request is sent, so it carries the id chosen by the most
     * recent loadTracks call.
     */
    private String clientId;
    private int responseCode;
    // 998: hide the progress bar and show the list; 999: refresh the list and end refreshing/loading
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 998:
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    break;
                case 999:
                    songAdapter.notifyDataSetChanged();
                    refreshLayout.endRefreshing();
                    refreshLayout.endLoadingMore();
                    break;
            }
            return true;
        }
    });
    /**
     * Counts failed loads since the last stop. At 0 the remote id list is read again.
     */
    private int errorCount = 0;


    /**
     * Declares SQLException, which onCreateView catches and prints.
     */
    private void initAdCache() throws SQLException {
        AdCacheService.tryShowAd(adSlot, adHeader);
    }

    public String getCategory() {
        return category;
    }

    @Override
    public void onSelected(final int position) {
        // A tap is accepted only if none was accepted before or at least 2000 ms have passed. For
        // example, taps at 10000 and 11500 play once, and a third tap at 12100 plays again.
        if (lastPlayClickTime == 0 || Calendar.getInstance().getTimeInMillis() - lastPlayClickTime >= 2000) {
            Intent intent = new Intent(getActivity(), PlayService.class);
            intent.putExtra("currentPosition", position);

            // The binding is one-shot: once connected, it plays the tapped position and unbinds
            // itself.
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    PlayService.LocalBinder binder = (PlayService.LocalBinder) service;
                    playService = binder.getService();
                    playService.play(position);
                    getActivity().unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            // The playlist is set before binding, so it is in place when onServiceConnected calls
            // play.
            PlayService.setPlaylist(tracks);
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            lastPlayClickTime = Calendar.getInstance().getTimeInMillis();
            // PlayActivity opens at once, without waiting for the service connection.
            startActivity(new Intent(getActivity(), PlayActivity.class));
        }

    }

    public void initViews(View rootView) {
        // Inflated with no parent and added as a list header, so it scrolls with the rows and
        // takes list position 0.
        adHeader = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_search_list_header_ad, null);
        listView = (ListView) rootView.findViewById(R.id.thrending_lv);
        // The header is added here, before initAdapter sets the adapter.
        listView.addHeaderView(adHeader);
        // messageHandler hides this bar on the first successful load and shows the list in its
        // place.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refresh_load_more);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull-to-refresh reloads with the current limit, so a refresh after a load-more keeps
        // the larger page.
        loadTracks();
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Must run after initViews, which finds refreshLayout.
     */
    public void initRefreshLayout() {
        refreshLayout.setDelegate(this);
        cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder(getContext(), true);
        refreshViewHolder.setPullDownRefreshText(getResources().getString(R.string.Load_finish));
        refreshViewHolder.setRefreshingText(getResources().getString(R.string.Load_ing));
        refreshViewHolder.setReleaseRefreshText(getString(R.string.Refreshing_rease));
        refreshViewHolder.setLoadingMoreText(getResources().getString(R.string.Load_more));
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Example: the first load-more requests limit 42 and the next requests 63. The result
        // replaces the list rather than appending to it.
        limit += 21;
        loadTracks();
        // Returning true keeps the load-more indicator running until message 999 ends it.
        return true;
    }

    /**
     * Must run before loadTracks, whose callback clears and refills songs.
     */
    public void initAdapter() {
        //adapter
        songs = new ArrayList<>();
        songAdapter = new MainSongAdapter(getContext(), songs, this);
        listView.setAdapter(songAdapter);
    }


    public void loadTracks() {
        // Every call logs this analytics event with the country and genre, including retries
        // started from onError.
        Map<String, String> eventData = new HashMap();
        countryProvider = new LocationInfo(getContext());
        eventData.put("country", countryProvider.getCountry());
        eventData.put("MusicType", musicType);
        com.umeng.analytics.MobclickAgent.onEvent(getContext(), "request_music_data_count", eventData);

        // Each attempt picks a random id left in the remote list, read on the first attempt. A null
        // or empty list falls back to the fixed id.
        if (errorCount == 0) {
            cachedIds = AppUtils.getRemoteSoundClientIds(getContext());
        }
        if (cachedIds != null && cachedIds.size() > 0) {
            // Random index into the ids left; for example, with 3 ids left, nextInt(3) gives 0, 1
            // or 2.
            cachedIndex = new Random().nextInt(cachedIds.size());
            clientId = cachedIds.get(cachedIndex);
        } else {
            clientId = "YOUR_SOUNDCLOUD_CLIENT_ID";
        }


        // Appends the client_id query parameter to every request and records the response code
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {

                    // Holds the response between handleResponse and intercept so intercept can
                    // return it.
                    private Response response;

                    // Proceeds with the rewritten request and logs an analytics event only for the
                    // ten listed error codes. Any other code, including 200, only updates
                    // responseCode.
                    private void handleResponse(Interceptor.Chain chain, Request newRequest) throws IOException {
                        response = chain.proceed(newRequest);
                        responseCode = response.code();
                        Map<String, String> eventData = new HashMap();
                        countryProvider = new LocationInfo(MainApplacation.appContext);
                        eventData.put("country", countryProvider.getCountry());
                        switch (responseCode) {
                            case 403:
                                eventData.put("ResponseCode", "403");
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "response_code403_count", eventData);
                                break;
                            case 422:
                                eventData.put("ResponseCode", "422");
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "response_code422_count", eventData);
                                break;
                            case 429:
                                eventData.put("ResponseCode", "429");
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "response_code429_count", eventData);
                                break;
                            case 404:
                                eventData.put("ResponseCode", "404");
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "response_code404_count", eventData);
                                break;
                            case 503:
                                eventData.put("ResponseCode", "503");
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "response_code503_count", eventData);
                                break;
                            case 400:
                                eventData.put("ResponseCode", "400");
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "response_code400_count", eventData);
                                break;
                            case 406:
                                eventData.put("ResponseCode", "406");
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "response_code406_count", eventData);
                                break;
                            case 401:
                                eventData.put("ResponseCode", "401");
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "response_code401_count", eventData);
                                break;
                            case 500:
                                eventData.put("ResponseCode", "500");
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "response_code500_count", eventData);
                                break;
                            case 504:
                                eventData.put("ResponseCode", "504");
                                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "response_code504_count", eventData);
                                break;
                        }
                    }

                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        // Scheme and host are set to their existing values, so only the query
                        // changes; a URL ending in ?a=1 gains &client_id=<id>.
                        HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder()
                                .scheme(originalRequest.url().scheme())
                                .host(originalRequest.url().host())
                                .addQueryParameter("client_id", clientId);
                        // Method and body are carried over unchanged from the original request.
                        Request newRequest = originalRequest.newBuilder().method(originalRequest.method(), originalRequest.body())
                                .url(urlBuilder.build())
                                .build();

                        // An IOException from the network propagates out of intercept and reaches
                        // onError.
                        handleResponse(chain, newRequest);

                        return response;
                    }
                })
                .build();
        // A new OkHttp client and Retrofit instance are built on every call. The base URL can be
        // overridden through the music.api.url system property.
        MusicApi musicApi = new Retrofit.Builder()
                .baseUrl(System.getProperty("music.api.url", "https://api-v2.soundcloud.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(rx.schedulers.Schedulers.io()))
                .build()
                .create(MusicApi.class);
        // decode turns each %25 into %, so all-music becomes soundcloud%3Agenres%3Aall-music
        // before it is handed to fetchCharts.
        String genre = "soundcloud%253Agenres%253A" + musicType;
        try {
            genre = URLDecoder.decode(genre, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        musicApi.fetchCharts(genre, limit)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error drops the id picked for this attempt and retries with the ids
                        // left, then once with the fixed id; after that the load stops and the
                        // refresh ends.
                        errorCount++;
                        if (cachedIds != null && cachedIds.size() > 0) {
                            // Removes the failed id by index so the next attempt cannot pick it.
                            // Once the last id is gone, the next attempt uses the fixed id,
                            // because errorCount is no longer 0 and the list is not reread.
                            cachedIds.remove(cachedIndex);
                            loadTracks();
                        } else {
                            errorCount = 0;
                            messageHandler.sendEmptyMessage(999);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onThreadingLoaded((ThreadingItem) o);
                    }

                    public void onThreadingLoaded(ThreadingItem threadingItem) {
                        // Each item gets the response's kind copied onto it before it is shown.
                        List<SongItem> items = threadingItem.getCollection();

                        List<SongItem> tmpSongs = new ArrayList<>();
                        for (SongItem item : items) {
                            item.setKind(threadingItem.getKind());
                            tmpSongs.add(item);
                        }
                        // Message 998 is queued and runs after this callback returns, revealing
                        // the list on the first success.
                        Message message = messageHandler.obtainMessage();
                        message.what = 998;
                        messageHandler.sendMessage(message);

                        // Favourite flags are read from the old songs before the clear and
                        // reapplied by index. For example, if row 2 was a favourite, row 2 of the
                        // new list is marked, whichever track it now holds.
                        collectFavorites();
                        songs.clear();
                        songs.addAll(tmpSongs);
                        for (int index = 0; index < songs.size(); index++) {
                            if (favoriteIndices.contains(index)) {
                                songs.get(index).getTrack().setFavorite(true);
                            }
                        }
                        // Message 999 redraws the rows and ends both the refresh and the load-more
                        // indicators.
                        messageHandler.sendEmptyMessage(999);
                        // tracks is rebuilt after songs so the two match row for row, with each
                        // song's kind copied onto its Track.
                        tracks.clear();
                        for (SongItem s : songs) {
                            Track track = s.getTrack();
                            track.setKind(s.getKind());
                            tracks.add(track);
                        }
                    }
                });


    }

    /**
     * Row indices whose track was a favourite at the last collectFavorites call.
     */
    public List<Integer> favoriteIndices = new ArrayList<>();

    /**
     * Scans songs in order; flags on rows 0 and 3 give [0, 3], and an empty songs list gives an
     * empty result.
     */
    public void collectFavorites() {
        favoriteIndices.clear();
        int len = songs.size();
        for (int k = 0; k < len; k++) {
            if (songs.get(k).getTrack().isFavorite()) {
                favoriteIndices.add(k);
            }
        }
    }

    public BGARefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Two fixed category labels map to fixed slugs; any other label, including null, is passed
        // to filterLetters.
        if ("Trending Music".equals(category)) {
            musicType = "all-music";
        } else if ("Trending Audio".equals(category)) {
            musicType = "all-audio";
        } else {
            musicType = TextFormatUtils.filterLetters(category);
        }

        // Position modulo 5 plus 50, so positions 0 to 4 give slots 50 to 54 and position 7 gives
        // 52. Arguments must be set; a missing position key reads as 0, giving slot 50.
        adSlot = getArguments().getInt("position") % 5 + 50;
        this.rootView = inflater.inflate(R.layout.fragment_base, container, false);
        // Views come first because the ad, refresh layout and adapter setup use them, and
        // loadTracks comes last because its callback fills songs and messageHandler touches these
        // views.
        initViews(rootView);
        try {
            initAdCache();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        initRefreshLayout();
        initAdapter();
        loadTracks();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with tryShowAd in initAdCache, so the slot is released each time the view is
        // destroyed.
        AdCacheService.clearListeners(adSlot);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart(TAG);
        com.umeng.analytics.MobclickAgent.onResume(getContext());
        // On each resume, the slot's ad is shown again and the rows are redrawn from the current
        // data.
        AdCacheService.showAd(adSlot, adHeader);
        songAdapter.notifyDataSetChanged();
    }

}
