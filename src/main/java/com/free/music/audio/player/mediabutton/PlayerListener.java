/*
 * Callback interface for player events: play state, track changes and preparation, remaining-time
 * progress, completion, pauses and status position updates.
 */
package com.free.music.audio.player.mediabutton;

import com.free.music.audio.player.models.Track;

public interface PlayerListener {

    public void onPlayingChanged(boolean isPlaying);

    public void onTrackChanged(Track track);

    public void onProgressChanged(long remainDuration);

    public void onCompletion();

    public void onPause2();

    public void onTrackPrepared(Track track);

    public void onStatusChanged(int position);

}
