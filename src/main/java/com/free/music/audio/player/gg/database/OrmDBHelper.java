package com.free.music.audio.player.gg.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.free.music.audio.player.MainApplacation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference-counted singleton. Each getHelper() adds one use, and the underlying database closes
 * only when close() brings the count to zero.
 */
public class OrmDBHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "loaddatabase";
    private static final String DATABASE_NAME = "easiest_clean_phone.db";
    private static final String AUTHORITY = "com.easiest.clean.phone";
    private static final int DATABASE_VERSION = 1;
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private static OrmDBHelper helper = null;

    private DaoStrat stratDao;

    private OrmDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Use this instead of release if you want to really make sure the database gets closed. If
     * you use getHelper() to access the instance then you must call release() afterwards.
     */
    public static synchronized void forceRelease() {
        if (helper != null) {
            // Setting the count to 1 makes the following close() reach zero, so the database
            // closes however many users remain.
            usageCounter.set(1);
            helper.close();
        }
    }

    /**
     * Use the application context to get the database helper instance. After you do this, then
     * call OrmDBHelper.release() or else you will leak this instance.
     */
    public static OrmDBHelper getHelper() {
        return getHelper(MainApplacation.appContext);
    }

    /**
     * Get the helper, possibly constructing it if necessary. For each call to this method, there
     * should be one corresponding call to {@link #release()}.
     */
    public static synchronized OrmDBHelper getHelper(Context context) {
        if (helper == null) {
            helper = new OrmDBHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    /**
     * Release the helper and close the database. This should be called for each call to {@link
     * #getHelper()} before your application exits.
     */
    public static synchronized void release() {
        if (helper != null) {
            // close() clears helper once the count reaches zero; until then the next getHelper()
            // shares this instance.
            helper.close();
        }
    }

    @Override
    public void close() {
        // Only the last user really closes the database and drops the cached DAO and singleton.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            stratDao = null;
            helper = null;
        }
    }

    /**
     * The DAO is cached until the last close. It returns null if creation fails.
     */
    public DaoStrat getStratDao() {
        if (stratDao == null) {
            try {
                stratDao = getDao(TabStrat.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return stratDao;
    }

    /**
     * This is called when the database is first created. Usually you should call
     * createTable
     * statements here to create the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        try {
            TableUtils.createTable(source, TabStrat.class);
        } catch (SQLException e) {
            Log.e(TAG, "create table", e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This
     * allows you to adjust the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVer, int newVer) {
        try {
            // Any version change drops the table and recreates it, discarding all stored rows.
            TableUtils.dropTable(connectionSource, TabStrat.class, true);
            onCreate(database, source);
        } catch (Exception e) {
            Log.e(TAG, "create table", e);
        }
    }

}
