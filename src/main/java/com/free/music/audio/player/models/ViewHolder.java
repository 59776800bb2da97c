/*
 * Holds the six views of one list row, an icon, four text fields and a combine image, all public
 * and set once by the constructor.
 */
package com.free.music.audio.player.models;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder{
    public ImageView icon;
    public TextView title,artist,lisNum,playNum;
    public ImageView combine;
    public ViewHolder(ImageView icon, TextView title, TextView artist, TextView lisNum, TextView playNum, ImageView combine){
        this.icon=icon;
        this.title=title;
        this.artist=artist;
        this.lisNum=lisNum;
        this.playNum=playNum;
        this.combine =combine;
    }
}
