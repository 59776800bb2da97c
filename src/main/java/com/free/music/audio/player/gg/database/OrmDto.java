/*
 * Empty serializable base class that TabStrat extends.
 */
package com.free.music.audio.player.gg.database;

import java.io.Serializable;

public class OrmDto implements Serializable {

    private static final long serialVersionUID = 4535116653920022492L;

}
