/*
 * Maps MusicBean objects to rows of MUSIC_BEAN and back. Four places must agree on column order:
 * the Properties ordinals, the column list in createTable, the 1-based bind indexes in bindValues
 * and the cursor offsets in readEntity. Adding or moving a field means changing all four, and
 * SCHEMA_VERSION too. The greenDAO AbstractDao calls these hooks for inserts, queries and key
 * handling, and the key is the nullable _id.
 */
package com.usher.greendao_demo.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.free.music.audio.player.models.MusicBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MUSIC_BEAN". Written by hand in the shape of greenDAO's generated code.
 */
public class MusicBeanDao extends AbstractDao<MusicBean, Long> {

    /**
     * Must equal the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "MUSIC_BEAN";

    /**
     * Properties of entity MusicBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; _id is
         * the only key, and its Long type allows null for unsaved beans.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * MUSIC_ID and IS_STORED are primitives, matching their NOT NULL columns.
         */
        public final static Property MusicId = new Property(1, long.class, "musicId", false, "MUSIC_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Artist = new Property(3, String.class, "artist", false, "ARTIST");
        public final static Property IconUrl = new Property(4, String.class, "iconUrl", false, "ICON_URL");
        public final static Property LisNum = new Property(5, String.class, "lisNum", false, "LIS_NUM");
        public final static Property PlayNum = new Property(6, String.class, "playNum", false, "PLAY_NUM");
        public final static Property IsStored = new Property(7, boolean.class, "isStored", false, "IS_STORED");
        public final static Property Flag = new Property(8, String.class, "flag", false, "FLAG");
        public final static Property TrackJson = new Property(9, String.class, "trackJson", false, "TRACK_JSON");
    }


    public MusicBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, an existing table makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MUSIC_ID\" INTEGER NOT NULL ," + // 1: musicId
                "\"TITLE\" TEXT," + // 2: title
                "\"ARTIST\" TEXT," + // 3: artist
                "\"ICON_URL\" TEXT," + // 4: iconUrl
                "\"LIS_NUM\" TEXT," + // 5: lisNum
                "\"PLAY_NUM\" TEXT," + // 6: playNum
                "\"IS_STORED\" INTEGER NOT NULL ," + // 7: isStored
                "\"FLAG\" TEXT," + // 8: flag
                "\"TRACK_JSON\" TEXT);"); // 9: trackJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicBean entity) {
        // Clearing first matters because the statement is reused: a null field then leaves its
        // parameter unbound, which SQLite reads as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are the property ordinal plus one. With a null id, _id gets NULL and
            // AUTOINCREMENT assigns the next row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMusicId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }

        String lisNum = entity.getLisNum();
        if (lisNum != null) {
            stmt.bindString(6, lisNum);
        }

        String playNum = entity.getPlayNum();
        if (playNum != null) {
            stmt.bindString(7, playNum);
        }
        // The boolean is stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.getIsStored() ? 1L: 0L);

        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(9, flag);
        }

        String trackJson = entity.getTrackJson();
        if (trackJson != null) {
            stmt.bindString(10, trackJson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicBean entity) {
        // Android statements reach the same binding code by being wrapped.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which may be past 0 when a
        // query returns other columns first; _id is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MusicBean readEntity(Cursor cursor, int offset) {
        // Null columns become null fields; musicId and isStored are read directly because their
        // columns are NOT NULL.
        MusicBean entity = new MusicBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // musicId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // artist
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lisNum
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // playNum
            cursor.getShort(offset + 7) != 0, // isStored
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // flag
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // trackJson
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicBean entity, int offset) {
        // Refills an existing bean in place, in the same order as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMusicId(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtist(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLisNum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlayNum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsStored(cursor.getShort(offset + 7) != 0);
        entity.setFlag(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTrackJson(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(MusicBean entity, long rowId) {
        // rowId is the id SQLite gave the new row; writing it back makes hasKey true afterwards,
        // so later updates and deletes of this bean find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MusicBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MusicBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that MusicBean objects can be changed in place, which
        // updateKeyAfterInsert and the three-argument readEntity rely on.
        return true;
    }

}
