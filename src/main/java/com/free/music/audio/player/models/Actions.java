/*
 * Shared intent action strings: the system volume-change action plus three media-control actions
 * for previous, play-pause and next.
 */
package com.free.music.audio.player.models;

public interface Actions {
    String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    String ACTION_MEDIA_PREVIOUS = "com.example.music.ACTION_MEDIA_PREVIOUS";
    String ACTION_MEDIA_PLAY_PAUSE = "com.example.music.ACTION_MEDIA_PLAY_PAUSE";
    String ACTION_MEDIA_NEXT = "com.example.music.ACTION_MEDIA_NEXT";
}
