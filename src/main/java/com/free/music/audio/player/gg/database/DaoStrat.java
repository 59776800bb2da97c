/*
 * Reads and writes TabStrat rows through ORMLite, and hands callers plain Strat copies instead of
 * table objects. Lookups filter on the index, type and compant columns, and insert upserts by the
 * key column. Each method catches SQL errors, prints them and returns a fallback: 0 deleted rows,
 * a null id, or an empty list.
 */
package com.free.music.audio.player.gg.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class DaoStrat extends BaseDaoImpl<TabStrat, String> {

   public DaoStrat(ConnectionSource connectionSource,
                   DatabaseTableConfig<TabStrat> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    public DaoStrat(ConnectionSource connectionSource, Class <TabStrat>dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public DaoStrat(Class<TabStrat> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Deletes every row in the table, because the delete builder has no where clause. Returns the
     * number of removed rows, or 0 if the delete throws.
     */
    public int delTabStrat() {
        int ret = 0;
        try {
            DeleteBuilder<TabStrat, String> builder = deleteBuilder();
            ret = builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the id of the first row matching all three columns, or null when nothing matches or
     * the query fails. With several matches, the query sets no order.
     */
    public String getId(int index, int type, int compant) {
        String ret = null;
        try {
            QueryBuilder<TabStrat, String> builder = queryBuilder();
            builder.where().eq(TabStrat.CO_INDEX, index).and()
              .eq(TabStrat.CO_COMPANT, compant).and()
              .eq(TabStrat.CO_TYPE, type);
            Iterator<TabStrat> iterator = builder.query().iterator();

            if (iterator.hasNext()) {
                TabStrat tabStrat = iterator.next();
                Strat strat = new Strat(tabStrat);
                ret = strat.id;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns every row for the index sorted by level ascending, so stored levels 3, 1, 2 come
     * back as 1, 2, 3.
     */
    public ArrayList<Strat> getStrat(int index) {
        ArrayList<Strat> ret = new ArrayList<>();
        try {
            QueryBuilder<TabStrat, String> builder = queryBuilder().orderBy(TabStrat.CO_LEVEL, true);
            builder.where().eq(TabStrat.CO_INDEX, index);
            Iterator<TabStrat> iterator = builder.query().iterator();
            while (iterator.hasNext()) {
                TabStrat tabStrat = iterator.next();
                Strat strat = new Strat(tabStrat);
                ret.add(strat);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A null Strat is ignored. createOrUpdate replaces any row with the same key, so two Strats
     * left with the default key "0" overwrite each other.
     */
    public void insert(Strat strat) {
        if (strat != null) {
            try {
                createOrUpdate(new TabStrat(strat));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
