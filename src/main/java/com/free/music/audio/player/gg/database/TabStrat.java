/*
 * ORMLite-mapped row of table_strat. Its column names are public constants so that DaoStrat can
 * build queries against them. It mirrors Strat field for field and is built from one for each
 * write.
 */
package com.free.music.audio.player.gg.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * daoClass makes ORMLite's getDao return a DaoStrat for this table.
 */
@DatabaseTable(tableName = TabStrat.TABLE_NAME, daoClass = DaoStrat.class)
public class TabStrat extends OrmDto {
  private static final long serialVersionUID = 6473931919349655291L;
  protected static final String TABLE_NAME = "table_strat";
  public static final String CO_KEY = "co_key";
  public static final String CO_ID = "co_id";
  public static final String CO_INDEX = "co_index";
  public static final String CO_TYPE = "co_type";
  public static final String CO_COMPANT = "co_compant";
  public static final String CO_LEVEL = "co_level";

  /**
   * key is the primary key, so createOrUpdate matches existing rows on it alone.
   */
  @DatabaseField(columnName = CO_KEY, dataType = DataType.STRING, id = true)
  public String key;
  @DatabaseField(columnName = CO_ID, dataType = DataType.STRING)
  public String id;
  @DatabaseField(columnName = CO_INDEX, dataType = DataType.INTEGER)
  public int index;
  @DatabaseField(columnName = CO_TYPE, dataType = DataType.INTEGER)
  public int type;
  @DatabaseField(columnName = CO_COMPANT, dataType = DataType.INTEGER)
  public int compant;
  @DatabaseField(columnName = CO_LEVEL, dataType = DataType.INTEGER)
  public int level;


  /**
   * ORMLite uses this no-argument constructor to build objects when it reads rows.
   */
  public TabStrat() {
      super();
  }
  /**
   * A null Strat leaves every field at its Java default.
   */
  public TabStrat(Strat strat) {
      this();
      if (strat!= null) {
          this.key = strat.key;
          this.id = strat.id;
          this.index = strat.index;
          this.type = strat.type;
          this.compant = strat.compant;
          this.level = strat.level;
      }
  }
}
