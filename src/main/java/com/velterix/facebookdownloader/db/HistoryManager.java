/*
 * Entry point for history rows. Each method opens the database through HistoryDatabaseManager,
 * wraps it in a new HistoryDaoMaster and session, and runs one insert, delete, update or query on
 * HistoryBeanDao. Because every call makes a fresh session, no entities are cached between calls.
 */
package com.velterix.facebookdownloader.db;

import android.content.Context;

import com.velterix.facebookdownloader.model.DownloadHistory;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class HistoryManager {

    private static HistoryManager instance;

    public HistoryManager(Context context){
    }

    /**
     * The context is passed only on the first call and the constructor ignores it; the database
     * gets its context from HistoryDatabaseManager.init.
     */
    public static HistoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager(context);
                }
            }
        }
        return instance;
    }

    public void insert(DownloadHistory donwloadHistory) {
        HistoryDaoMaster mDaoMaster = new HistoryDaoMaster(HistoryDatabaseManager.getInstance()
                .getWritableDatabase());
        HistoryDaoSession mDaoSession = mDaoMaster.newSession();
        HistoryBeanDao historyBeanDao = mDaoSession.getHistoryBeanDao();
        // After this returns, the passed object's id holds the new _id through
        // updateKeyAfterInsert.
        historyBeanDao.insert(donwloadHistory);
    }

    public void delete(DownloadHistory donwloadHistory) {
        HistoryDaoMaster mDaoMaster = new HistoryDaoMaster(HistoryDatabaseManager.getInstance()
                .getWritableDatabase());
        HistoryDaoSession mDaoSession = mDaoMaster.newSession();
        HistoryBeanDao historyBeanDao = mDaoSession.getHistoryBeanDao();
        // The row removed is the one whose _id equals the object's id; the other fields play no
        // part in the match.
        historyBeanDao.delete(donwloadHistory);
    }

    public List<DownloadHistory> queryByHistoryId(String historyId){
        HistoryDaoMaster mDaoMaster = new HistoryDaoMaster(HistoryDatabaseManager.getInstance().getReadableDatabase());
        HistoryDaoSession mDaoSession = mDaoMaster.newSession();
        HistoryBeanDao historyBeanDao = mDaoSession.getHistoryBeanDao();
        QueryBuilder<DownloadHistory> queryBuilder = historyBeanDao.queryBuilder();
        queryBuilder.where(HistoryBeanDao.Properties.HistoryId.eq(historyId));
        return queryBuilder.list();
    }

    // Pages of 8 entries, ordered by date
    public List<DownloadHistory> queryPage(int page){
        HistoryDaoMaster mDaoMaster = new HistoryDaoMaster(HistoryDatabaseManager.getInstance().getReadableDatabase());
        HistoryDaoSession mDaoSession = mDaoMaster.newSession();
        HistoryBeanDao historyBeanDao = mDaoSession.getHistoryBeanDao();
        QueryBuilder<DownloadHistory> queryBuilder = historyBeanDao.queryBuilder();
        queryBuilder.orderDesc(HistoryBeanDao.Properties.Date);
        // page is zero-based: page 0 gives the 8 rows with the largest dates, and page 2 skips 16
        // rows and returns rows 17 to 24, with fewer or none past the end.
        queryBuilder.offset(page*8);
        queryBuilder.limit(8);
        return queryBuilder.list();
    }

    public void update(DownloadHistory history) {
        HistoryDaoMaster mDaoMaster = new HistoryDaoMaster(HistoryDatabaseManager.getInstance()
                .getWritableDatabase());
        HistoryDaoSession mDaoSession = mDaoMaster.newSession();
        HistoryBeanDao historyBeanDao = mDaoSession.getHistoryBeanDao();
        // Rewrites every column of the row matched by id with the object's current values.
        historyBeanDao.update(history);
    }
}
