/*
 * Gson target for one track parsed from JSON, with a nested User for the uploader's name; both are
 * Serializable. Two fields take JSON keys unlike their Java names, and two fields, isFavorite and
 * kind, carry no annotation. Only plain getters and setters follow, with no checks or conversions.
 */
package com.free.music.audio.player.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Track implements Serializable {
    @SerializedName("artwork_url")
    private String artwork_url;
    @SerializedName("comment_count")
    private long comment_count;
    /**
     * Taken as-is from the JSON; no unit is applied here.
     */
    @SerializedName("duration")
    private long duration;
    @SerializedName("genre")
    private String genre;
    @SerializedName("id")
    private long id;
    @SerializedName("uri")
    private String uri;
    @SerializedName("label_name")
    private String label_name;
    /**
     * Filled from likes_count, though named lisNum, and kept as a String, so the count stays text.
     */
    @SerializedName("likes_count")
    private String lisNum;
    @SerializedName("permalink_url")
    private String permalink_url;
    /**
     * Filled from playback_count under the name playNum, also kept as a String.
     */
    @SerializedName("playback_count")
    private String playNum;
    @SerializedName("title")
    private String title;
    @SerializedName("user")
    private User user;

    /**
     * With no annotation Gson matches it by field name; when the JSON lacks that key it stays
     * false.
     */
    private boolean isFavorite;

    /**
     * Also matched by field name; Track has an implicit no-argument constructor, so a missing key
     * leaves the four-letter string "null" set here, not a null reference.
     */
    private String kind = "null";

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }


    public String getArtwork_url() {
        return artwork_url;
    }


    public long getComment_count() {
        return comment_count;
    }

    public long getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }

    public long getId() {
        return id;
    }

    public String getLabel_name() {
        return label_name;
    }

    public String getLisNum() {
        return lisNum;
    }

    public String getPermalink_url() {
        return permalink_url;
    }

    public String getPlayNum() {
        return playNum;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public User getUser() {
        return user;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setArtwork_url(String artwork_url) {
        this.artwork_url = artwork_url;
    }

    public void setComment_count(long comment_count) {
        this.comment_count = comment_count;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public void setLisNum(String lisNum) {
        this.lisNum = lisNum;
    }

    public void setPermalink_url(String permalink_url) {
        this.permalink_url = permalink_url;
    }

    public void setPlayNum(String playNum) {
        this.playNum = playNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * An inner, non-static class, so each User holds a reference to its enclosing Track, which is
     * serialized along with it.
     */
    public class User implements Serializable {
        @SerializedName("username")
        private String username;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

}
