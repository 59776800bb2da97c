/*
 * Stores playlists in one SQLite table of name, track count and creation time, using raw SQL. Each
 * write method opens a writable database, runs one statement and closes it. findAll reads every
 * row into PlayListBean objects. Rows are matched by name, and the name has no unique constraint,
 * so updates and deletes affect every playlist that shares a name.
 */
package com.free.music.audio.player.gg.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "playlist.db";
    private static String Table_Name = "playlist_h";
    private static final int DB_VERSION = 1;
    private SQLiteDatabase db;

    public PlaylistDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening the database here makes onCreate run on first use, so the table exists before
        // any other method runs.
        db = this.getReadableDatabase();
    }
    public void addPlaylist(String name, int count) {
        db = this.getWritableDatabase();
        // The null fills the autoincrement _id. The other values go in column order: name, count,
        // then createTime as the current epoch milliseconds in text form.
        String sql = "insert into " + Table_Name + " values(null,?,? ,?)";
        db.execSQL(sql, new Object[]{name, count, System.currentTimeMillis() + ""});
        db.close();
    }
    public void updateName(String oldName, String newName) {
        db = this.getWritableDatabase();
        String sql = "UPDATE " + Table_Name + " SET name=? WHERE name= ?";
        db.execSQL(sql, new String[]{newName, oldName});
        db.close();
    }

    /**
     * A name with no matching row changes nothing and raises no error.
     */
    public void incrementCount(String name) {
        db = this.getWritableDatabase();
        String sql = "UPDATE " + Table_Name + " SET count=count + 1 WHERE name=?";
        db.execSQL(sql, new String[]{name});
        db.close();
    }

    public void decrementCount(String name) {
        db = this.getWritableDatabase();
        // The count > 0 guard keeps the count from going negative. At 0 the statement matches no
        // row and changes nothing.
        String sql = "UPDATE " + Table_Name + " SET count=count - 1 WHERE name= ? and count > 0";
        db.execSQL(sql, new String[]{name});
        db.close();
    }


    public void deletePlaylist(String name) {
        db = this.getWritableDatabase();
        String sql = "delete from " + Table_Name + " WHERE name=?";
        db.execSQL(sql, new String[]{name});
        db.close();
    }


    /**
     * Returns an empty list when the table has no rows. createTime is stored but never read into
     * the bean.
     */
    public List<PlayListBean> findAll() {
        db = this.getReadableDatabase();
        String sql = "select * from " + Table_Name;
        Cursor cursor = db.rawQuery(sql, null);
        List<PlayListBean> lists = new ArrayList<>();
        while (cursor.moveToNext()) {
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            lists.add(new PlayListBean(_id, name, count));
        }
        cursor.close();
        db.close();

        return lists;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce the varchar(50) length, and name has no unique constraint.
        String sql = "create table " + Table_Name + "(_id integer primary key autoincrement,name varchar(50),count integer,createTime varchar(50))";
        db.execSQL(sql);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing PlaylistDBHelper to be
     * created.
     */
    public class PlayListBean {
        private int id;
        private String name;
        private int count;

        public PlayListBean(int id, String name, int count) {
            this.id = id;
            this.name = name;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Empty, so raising DB_VERSION would leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
