/*
 * Gson target pairing a Track with its score; Serializable, as Track is.
 */
package com.free.music.audio.player.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SongItem implements Serializable {
    @SerializedName("score")
    private double score;
    @SerializedName("track")
    private Track track;

    /**
     * Unannotated, so Gson matches it by field name; without that key it keeps the four-letter
     * string "null", not a null reference.
     */
    private String kind = "null";

    public String getKind() {
        return kind;
    }

    public double getScore() {
        return score;
    }

    public Track getTrack() {
        return track;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setTrack(Track track) {
        this.track = track;
    }
}
