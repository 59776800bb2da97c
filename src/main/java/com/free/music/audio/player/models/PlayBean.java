/*
 * Gson target for four MP3 stream URLs; each public field is filled from the JSON key in its
 * annotation and stays null when that key is absent.
 */
package com.free.music.audio.player.models;

import com.google.gson.annotations.SerializedName;

public class PlayBean {
    //基础流的Mp3地址 [RTMP]
    @SerializedName("rtmp_mp3_128_url")
    public String rtmpMp3128Url;
    // [HTTP]
    @SerializedName("http_mp3_128_url")
    public String playUrl;
    // [HLS（http live stream）]
    @SerializedName("hls_mp3_128_url")
    public String playHls;
    //  预览音频
    @SerializedName("preview_mp3_128_url")
    public String previewMp3128Url;
}
