package com.free.music.audio.player.mediabutton;

/**
 * Callback that reports a selected position as an int.
 */
public interface ValueListener {

    public void onSelected(int position);

}
