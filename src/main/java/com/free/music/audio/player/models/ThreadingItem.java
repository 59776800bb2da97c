/*
 * Gson target for a genre listing: a list of SongItem entries plus the genre, kind, last-updated
 * and next_href strings, each filled from the JSON key in its annotation. Unlike SearchItem, the
 * list holds SongItem wrappers, so reaching a track takes getTrack() on each entry. Any key
 * missing from the JSON leaves its field null.
 */
package com.free.music.audio.player.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThreadingItem {
    @SerializedName("collection")
    private List<SongItem> collection;
    @SerializedName("genre")
    private String genre;
    @SerializedName("kind")
    private String kind;
    @SerializedName("last_updated")
    private String last_updated;
    @SerializedName("next_href")
    private String next_href;

    public List<SongItem> getCollection() {
        return collection;
    }

    public String getGenre() {
        return genre;
    }

    public String getKind() {
        return kind;
    }

    public String getLast_updated() {
        return last_updated;
    }

    public String getNext_href() {
        return next_href;
    }

    public void setCollection(List<SongItem> collection) {
        this.collection = collection;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLast_updated(String last_updated) {
        this.last_updated = last_updated;
    }

    public void setNext_href(String next_href) {
        this.next_href = next_href;
    }
}
