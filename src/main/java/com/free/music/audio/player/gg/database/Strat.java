/*
 * Plain mutable record of one strat row, and the caller-facing copy of TabStrat used by DaoStrat.
 * The default constructors set key "0" and id "".
 */
package com.free.music.audio.player.gg.database;

public class Strat {
    public String key;
    public String id;
    public int index;
    public int type;
    public int compant;
    public int level;

    public Strat() {
        super();
        this.key = "0";
        this.id = "";
        this.index = 0;
        this.type = 0;
        this.compant = 0;
        this.level = 0;
    }

    /**
     * The parameter order is index, compant, type, which differs from the field order, so callers
     * must pass compant second.
     */
    public Strat(int index, int compant, int type) {
        super();
        this.key = "0";
        this.id = "";
        this.index = index;
        this.type = type;
        this.compant = compant;
        this.level = 0;
    }
    /**
     * With a null TabStrat every field keeps its Java default, meaning null strings and zeros
     * rather than the "0" and "" set above.
     */
    public Strat(TabStrat tabStrat) {
        super();
        if (tabStrat != null) {
            this.key = tabStrat.key;
            this.id = tabStrat.id;
            this.index = tabStrat.index;
            this.type = tabStrat.type;
            this.compant = tabStrat.compant;
            this.level = tabStrat.level;
        }
    }
}
