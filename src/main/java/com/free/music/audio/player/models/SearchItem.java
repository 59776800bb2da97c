/*
 * Gson target for one page of results, a list of Track plus the next_href string; either stays
 * null when its key is missing from the JSON.
 */
package com.free.music.audio.player.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchItem {
    @SerializedName("collection")
    private List<Track> collection;
    @SerializedName("next_href")
    private String next_href;

    public List<Track> getCollection() {
        return collection;
    }

    public String getNext_href() {
        return next_href;
    }

    public void setCollection(List<Track> collection) {
        this.collection = collection;
    }

    public void setNext_href(String next_href) {
        this.next_href = next_href;
    }
}
