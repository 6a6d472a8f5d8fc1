/*
 * Lazily created, process-wide holder of the single open helper for the database file named
 * history.
 */
package com.velterix.facebookdownloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class HistoryDatabaseManager {

    private HistoryDaoMaster.DevOpenHelper helper;
    private Context context;
    private static HistoryDatabaseManager instance;

    /**
     * Only one instance is kept, and the helper and context live on it, so every caller shares the
     * same database helper.
     */
    public static HistoryDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (HistoryDatabaseManager.class) {
                if (instance == null) {
                    instance = new HistoryDatabaseManager();
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getReadableDatabase() {
        if (helper == null) {
            // The helper is built from the context field, so init must have run first for the
            // helper to receive a Context.
            helper = new HistoryDaoMaster.DevOpenHelper(
                    context, "history", null);
        }
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        if (helper == null) {
            helper = new HistoryDaoMaster.DevOpenHelper(
                    context, "history", null);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Only the first helper is kept: a later init with another Context updates the field but not
     * the helper already built.
     */
    public void init(Context context) {
        this.context = context;
        if (helper == null) {
            helper = new HistoryDaoMaster.DevOpenHelper(
                    context, "history", null);
        }
    }
}
