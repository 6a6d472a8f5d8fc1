package com.velterix.facebookdownloader.db;

import com.velterix.facebookdownloader.model.DownloadHistory;

import java.util.Map;

public class HistoryDaoSession extends i.a.a.c_2 {

    private final i.a.a.i.a_2 historyBeanDaoConfig;

    private final HistoryBeanDao historyBeanDao;

    public HistoryDaoSession(org.greenrobot.greendao.database.a_2 db, i.a.a.h.d_2 type,
            Map<Class<? extends i.a.a.a_2<?, ?>>, i.a.a.i.a_2> daoConfigMap) {
        super(db);

        // The map comes from HistoryDaoMaster. A missing HistoryBeanDao entry makes get return
        // null and clone throw NullPointerException.
        historyBeanDaoConfig = daoConfigMap.get(HistoryBeanDao.class).clone();
        historyBeanDaoConfig.d(type);

        historyBeanDao = new HistoryBeanDao(historyBeanDaoConfig, this);

        a(DownloadHistory.class, historyBeanDao);
    }

    public HistoryBeanDao getHistoryBeanDao() {
        return historyBeanDao;
    }

}
