/*
 * Opens the ORMLite SQLite database and creates one table for each entity class in TABLES. Only
 * one helper exists for the process: initDBHelper creates it on the first call, and getHelper then
 * returns it. onCreate creates each listed table if it is missing. onUpgrade drops every listed
 * table and recreates it, so stored rows do not survive a version change.
 */
package com.dalsaza.project.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsaza.project.dbmodle.CollectDbModel;
import com.dalsaza.project.entity.AudioBookDownload;
import com.dalsaza.project.entity.AudioChapterDownload;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.BookPlaySeekInfo;
import com.dalsaza.project.entity.SearchKeyRecorder;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite 数据库，建 *Dao 用到的各表。Application.onCreate 里 initDBHelper 后用 getHelper() 取得。
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "dalsaza.db";
    /**
     * Raising this value makes existing installs run onUpgrade, which clears all listed tables.
     */
    private static final int DB_VERSION = 1;

    /**
     * Tables are created and dropped in this order. A new entity must be added here to get a
     * table.
     */
    private static final Class<?>[] TABLES = {
            AudioBookDownload.class, AudioChapterDownload.class, BookChaptersBean.class,
            BookInfoBean.class, BookPlaySeekInfo.class, CollectDbModel.class, SearchKeyRecorder.class
    };

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two early callers cannot build two helpers. Later calls do nothing, and
     * the application context is used instead of the caller's own.
     */
    public static synchronized void initDBHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
    }

    /**
     * This returns null until initDBHelper has run.
     */
    public static DatabaseHelper getHelper() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // The "if not exists" form lets this run safely on a database that already has
                // some of the tables.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // The override cannot throw SQLException, so the error is wrapped as unchecked and
            // opening the database fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // With the errors flag set to true, a table that is already missing does not stop
                // the loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Every listed table is rebuilt empty after the drops.
        onCreate(database, connectionSource);
    }
}
