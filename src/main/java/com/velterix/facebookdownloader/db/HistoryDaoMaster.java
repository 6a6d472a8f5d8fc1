/*
 * Defines the history database schema, version 1 with the single HISTORY_BEAN table. Static
 * helpers create and drop the table, and the open helpers call them when the file is created or
 * the version changes. An instance registers HistoryBeanDao so that newSession can build sessions
 * from its config map.
 */
package com.velterix.facebookdownloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class HistoryDaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed to DatabaseOpenHelper; raising it makes DevOpenHelper.onUpgrade drop
     * and recreate the table, which deletes every history row.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        HistoryBeanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        HistoryBeanDao.dropTable(db, ifExists);
    }

    public static abstract class BaseOpenHelper extends DatabaseOpenHelper {
        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, HistoryDaoMaster.SCHEMA_VERSION);
        }

        // Called when the database is created
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is safe here because onCreate only runs for a database file that has no schema
            // yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends BaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        // Called when the schema version changes
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The drop uses ifExists true, so a missing table is not an error. onCreate(db) then
            // recreates it without IF NOT EXISTS, which holds because the table was just dropped.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public HistoryDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public HistoryDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration puts HistoryBeanDao's DaoConfig into daoConfigMap, where HistoryDaoSession
        // looks it up; the session constructor depends on that entry being present.
        registerDaoClass(HistoryBeanDao.class);
    }

    public HistoryDaoSession newSession() {
        // The no-argument form uses the Session identity scope, so within one session, loading the
        // same row twice gives the same object.
        return new HistoryDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public HistoryDaoSession newSession(IdentityScopeType type) {
        return new HistoryDaoSession(db, type, daoConfigMap);
    }
}
