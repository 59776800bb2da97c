/*
 * Mutable record of one track's display and state data, set through the ten-argument constructor
 * or the setters and read back through getters; no logic runs beyond plain field access.
 */
package com.free.music.audio.player.models;

public class MusicBean {
    /**
     * Boxed, so it may be null, unlike musicId, which defaults to 0.
     */
    private Long id;
    private long musicId;
    private String title;
    private String artist;
    /**
     * Kept only by the no-argument constructor; the full constructor overwrites it with its
     * argument, null included.
     */
    private String flag = "default";
    private String iconUrl;
    private String lisNum;
    private String playNum;
    /**
     * Read by both getIsStored and isStored, and written by both setIsStored and setStored, so
     * either pair reaches the same value.
     */
    private boolean isStored;
    /**
     * Held as a plain string; nothing here parses or checks it.
     */
    private String  trackJson;


    public MusicBean(){

    }

    /**
     * Arguments run in a different order from the fields: flag comes after isStored and before
     * trackJson, so callers must pass them in this order.
     */
    public MusicBean(Long id, long musicId, String title, String artist, String iconUrl, String lisNum, String playNum, boolean isStored, String flag, String trackJson) {
        this.id=id;
        this.musicId=musicId;
        this.title=title;
        this.artist=artist;
        this.iconUrl=iconUrl;
        this.lisNum=lisNum;
        this.playNum=playNum;
        this.isStored=isStored;
        this.flag=flag;
        this.trackJson=trackJson;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getFlag() {
        return this.flag;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public Long getId() {
        return this.id;
    }

    public boolean getIsStored() {
        return this.isStored;
    }

    public String getLisNum() {
        return this.lisNum;
    }

    public long getMusicId() {
        return this.musicId;
    }

    public String getPlayNum() {
        return this.playNum;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTrackJson() {
        return this.trackJson;
    }

    public boolean isStored() {
        return this.isStored;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsStored(boolean isStored) {
        this.isStored = isStored;
    }

    public void setLisNum(String lisNum) {
        this.lisNum = lisNum;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }

    public void setPlayNum(String playNum) {
        this.playNum = playNum;
    }

    public void setStored(boolean stored) {
        isStored = stored;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackJson(String trackJson) {
        this.trackJson = trackJson;
    }
}
