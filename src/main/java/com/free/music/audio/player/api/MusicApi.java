/*
 * Declares two Retrofit GET endpoints that return RxJava Observables: a track search by query
 * text, and a trending chart fetch by genre and limit.
 */
package com.free.music.audio.player.api;

import rx.Observable;

import com.free.music.audio.player.models.SearchItem;
import com.free.music.audio.player.models.ThreadingItem;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MusicApi {
    /**
     * Each search request asks for at most 15 tracks.
     */
    @GET("tracks.json?&limit=15&linked_partitioning=1")
    Observable<SearchItem> searchTracks(@Query("q") String query);

    @GET("charts?kind=trending")
    Observable<ThreadingItem> fetchCharts(@Query("genre") String genre, @Query("limit") int limit);
}
