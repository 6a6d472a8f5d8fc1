/*
 * Maps DownloadHistory objects to rows of a single 28-column SQLite table for greenDAO's
 * AbstractDao. On a write, the entity goes through bindValues into a statement. On a read, a
 * cursor row goes through readKey or readEntity back into an entity. After an insert, greenDAO
 * passes the new row id to updateKeyAfterInsert, which stores it in the entity's id.
 * HistoryDaoMaster calls the static createTable and dropTable when the database is created or
 * upgraded, and Properties gives query builders typed column handles such as Date and HistoryId.
 */
package com.velterix.facebookdownloader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velterix.facebookdownloader.model.DownloadHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for DownloadHistory keyed by Long. Four lists must stay in the same order: the columns in
 * createTable, the bind indexes in bindValues, the cursor offsets in readEntity, and the ordinals in
 * Properties. Column n is bind index n + 1 and cursor offset offset + n; for example, historyId is
 * column 1, bind 2.
 */
public class HistoryBeanDao extends AbstractDao<DownloadHistory, Long> {

    /**
     * The same name is written literally into the SQL of createTable and dropTable, so renaming
     * the table means changing all three strings.
     */
    public static final String TABLENAME = "HISTORY_BEAN";
    /**
     * Both arguments go straight to AbstractDao; HistoryDaoSession builds this DAO from a cloned
     * DaoConfig whose identity scope it has already set.
     */
    public HistoryBeanDao(DaoConfig config, HistoryDaoSession daoSession) {
        super(config, daoSession);
    }
    
    /**
     * With ifNotExists false, the statement fails if HISTORY_BEAN already exists;
     * HistoryDaoMaster.onCreate passes false because onCreate only runs for a newly created
     * database file.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS clause is the only difference between the two modes; with it, an
        // existing table is left as it is, whatever its columns.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The ten columns backed by Java int or long fields are NOT NULL, which matches bindValues
        // binding them unconditionally and readEntity reading them without an isNull check; the
        // TEXT columns may hold NULL. AUTOINCREMENT makes SQLite never reuse an id after a delete,
        // and _id, as an INTEGER PRIMARY KEY, is the rowid that an insert returns.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HISTORY_ID\" TEXT," + // 1: historyId
                "\"DOWNLOAD_TASK_ID\" INTEGER NOT NULL ," + // 2: downloadTaskId
                "\"TITLE\" TEXT," + // 3: title
                "\"DESCRIBE\" TEXT," + // 4: describe
                "\"DOWNLOAD_URL\" TEXT," + // 5: downloadUrl
                "\"VIDEO_ID\" TEXT," + // 6: videoId
                "\"DOWNLOAD_TYPE\" INTEGER NOT NULL ," + // 7: downloadType
                "\"FILE_PATH\" TEXT," + // 8: filePath
                "\"FILE_NAME\" TEXT," + // 9: fileName
                "\"VIDEO_DURATION\" TEXT," + // 10: videoDuration
                "\"DATE\" INTEGER NOT NULL ," + // 11: date
                "\"COPY_LINK\" TEXT," + // 12: copyLink
                "\"USER_NAME\" TEXT," + // 13: userName
                "\"PROFILE\" TEXT," + // 14: profile
                "\"DOWNLOAD_STATUS\" INTEGER NOT NULL ," + // 15: downloadStatus
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 16: totalSize
                "\"CURRENT_SIZE\" INTEGER NOT NULL ," + // 17: currentSize
                "\"AVERAGE_SPEED\" TEXT," + // 18: averageSpeed
                "\"INCREASE_SPEED\" TEXT," + // 19: increaseSpeed
                "\"BACK_STR1\" TEXT," + // 20: backStr1
                "\"BACK_STR2\" TEXT," + // 21: backStr2
                "\"BACK_STR3\" TEXT," + // 22: backStr3
                "\"BACK_STR4\" TEXT," + // 23: backStr4
                "\"BACK_INT1\" INTEGER NOT NULL ," + // 24: backInt1
                "\"BACK_INT2\" INTEGER NOT NULL ," + // 25: backInt2
                "\"BACK_INT3\" INTEGER NOT NULL ," + // 26: backInt3
                "\"BACK_INT4\" INTEGER NOT NULL );"); // 27: backInt4
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; in either
        // mode every history row is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_BEAN\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to an Android statement
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadHistory entity) {
        // Clearing first matters because the nullable fields below are bound only when non-null.
        // Without it, a statement reused from an earlier entity would keep that entity's title or
        // path where the new entity has null, instead of leaving the parameter NULL.
        stmt.clearBindings();
 
        // For a new entity, id is null, so parameter 1 stays NULL and SQLite assigns the next _id
        // on insert; when id is set, the row is written with that _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String historyId = entity.getHistoryId();
        if (historyId != null) {
            stmt.bindString(2, historyId);
        }
        // int and long getters cannot return null, so these values are bound without a check, and
        // a field that was never set is stored as 0.
        stmt.bindLong(3, entity.getDownloadTaskId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String describe = entity.getDescribe();
        if (describe != null) {
            stmt.bindString(5, describe);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(6, downloadUrl);
        }
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(7, videoId);
        }
        stmt.bindLong(8, entity.getDownloadType());
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(9, filePath);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(10, fileName);
        }
 
        String videoDuration = entity.getVideoDuration();
        if (videoDuration != null) {
            stmt.bindString(11, videoDuration);
        }
        // date is a long bound as-is; HistoryManager.queryPage sorts rows on this column, largest
        // first.
        stmt.bindLong(12, entity.getDate());
 
        String copyLink = entity.getCopyLink();
        if (copyLink != null) {
            stmt.bindString(13, copyLink);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(14, userName);
        }
 
        String profile = entity.getProfile();
        if (profile != null) {
            stmt.bindString(15, profile);
        }
        stmt.bindLong(16, entity.getDownloadStatus());
        stmt.bindLong(17, entity.getTotalSize());
        stmt.bindLong(18, entity.getCurrentSize());
 
        String averageSpeed = entity.getAverageSpeed();
        if (averageSpeed != null) {
            stmt.bindString(19, averageSpeed);
        }
 
        String increaseSpeed = entity.getIncreaseSpeed();
        if (increaseSpeed != null) {
            stmt.bindString(20, increaseSpeed);
        }
 
        String backStr1 = entity.getBackStr1();
        if (backStr1 != null) {
            stmt.bindString(21, backStr1);
        }
 
        String backStr2 = entity.getBackStr2();
        if (backStr2 != null) {
            stmt.bindString(22, backStr2);
        }
 
        String backStr3 = entity.getBackStr3();
        if (backStr3 != null) {
            stmt.bindString(23, backStr3);
        }
 
        String backStr4 = entity.getBackStr4();
        if (backStr4 != null) {
            stmt.bindString(24, backStr4);
        }
        stmt.bindLong(25, entity.getBackInt1());
        stmt.bindLong(26, entity.getBackInt2());
        stmt.bindLong(27, entity.getBackInt3());
        stmt.bindLong(28, entity.getBackInt4());
    }

    // Binds the entity's columns to a greenDAO database statement
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadHistory entity) {
        // Same index layout as the other bindValues, written against the greenDAO statement type. Any change to one
        // must be repeated in the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null historyId leaves the column NULL, and SQL equality never matches NULL, so such a
        // row is not returned by queryByHistoryId for any string argument.
        String historyId = entity.getHistoryId();
        if (historyId != null) {
            stmt.bindString(2, historyId);
        }
        stmt.bindLong(3, entity.getDownloadTaskId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String describe = entity.getDescribe();
        if (describe != null) {
            stmt.bindString(5, describe);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(6, downloadUrl);
        }
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(7, videoId);
        }
        stmt.bindLong(8, entity.getDownloadType());
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(9, filePath);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(10, fileName);
        }
 
        String videoDuration = entity.getVideoDuration();
        if (videoDuration != null) {
            stmt.bindString(11, videoDuration);
        }
        stmt.bindLong(12, entity.getDate());
 
        String copyLink = entity.getCopyLink();
        if (copyLink != null) {
            stmt.bindString(13, copyLink);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(14, userName);
        }
 
        String profile = entity.getProfile();
        if (profile != null) {
            stmt.bindString(15, profile);
        }
        stmt.bindLong(16, entity.getDownloadStatus());
        stmt.bindLong(17, entity.getTotalSize());
        stmt.bindLong(18, entity.getCurrentSize());
 
        String averageSpeed = entity.getAverageSpeed();
        if (averageSpeed != null) {
            stmt.bindString(19, averageSpeed);
        }
 
        String increaseSpeed = entity.getIncreaseSpeed();
        if (increaseSpeed != null) {
            stmt.bindString(20, increaseSpeed);
        }
 
        String backStr1 = entity.getBackStr1();
        if (backStr1 != null) {
            stmt.bindString(21, backStr1);
        }
 
        String backStr2 = entity.getBackStr2();
        if (backStr2 != null) {
            stmt.bindString(22, backStr2);
        }
 
        String backStr3 = entity.getBackStr3();
        if (backStr3 != null) {
            stmt.bindString(23, backStr3);
        }
 
        String backStr4 = entity.getBackStr4();
        if (backStr4 != null) {
            stmt.bindString(24, backStr4);
        }
        stmt.bindLong(25, entity.getBackInt1());
        stmt.bindLong(26, entity.getBackInt2());
        stmt.bindLong(27, entity.getBackInt3());
        stmt.bindLong(28, entity.getBackInt4());
    }

    // Reads the primary key
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id; the isNull check keeps a NULL _id as a null Long instead of
        // relying on what getLong does with a NULL value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    // Reads a full entity from the cursor row
    @Override
    public DownloadHistory readEntity(Cursor cursor, int offset) {
        // Arguments go to the 28-parameter constructor in column order, each read at offset plus
        // its column index. With offset 0, date comes from cursor column 11; with offset 5, it
        // comes from column 16. TEXT columns keep NULL as null through isNull.
        DownloadHistory entity = new DownloadHistory(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // historyId
            cursor.getInt(offset + 2), // downloadTaskId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // describe
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // downloadUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // videoId
            cursor.getInt(offset + 7), // downloadType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // filePath
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fileName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // videoDuration
            cursor.getLong(offset + 11), // date
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // copyLink
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // userName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // profile
            cursor.getInt(offset + 15), // downloadStatus
            cursor.getLong(offset + 16), // totalSize
            cursor.getLong(offset + 17), // currentSize
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // averageSpeed
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // increaseSpeed
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // backStr1
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // backStr2
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // backStr3
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // backStr4
            cursor.getInt(offset + 24), // backInt1
            cursor.getInt(offset + 25), // backInt2
            cursor.getInt(offset + 26), // backInt3
            cursor.getInt(offset + 27) // backInt4
        );
        return entity;
    }
    
    // Stores the generated row id in the entity after insert
    @Override
    protected final Long updateKeyAfterInsert(DownloadHistory entity, long rowId) {
        // rowId is the SQLite rowid of the inserted row, which for the INTEGER PRIMARY KEY column
        // _id is the row's _id. Writing it back lets a later update or delete of the same object
        // find the row.
        entity.setId(rowId);
        // The same value is returned boxed so greenDAO can use it as the entity's key.
        return rowId;
    }
    
    // Returns the entity's key, or null for a null entity
    @Override
    public Long getKey(DownloadHistory entity) {
        // A null entity gives a null key instead of a NullPointerException; a non-null entity that
        // was never inserted also gives null, because its id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    // Reads a cursor row into an existing entity. describe, videoDuration, profile and the back*
    // columns have no setters in DownloadHistory, so they keep the entity's values.
    @Override
    public void readEntity(Cursor cursor, DownloadHistory entity, int offset) {
        // Every column copied here overwrites the entity's field, so a NULL TEXT column sets the
        // field to null rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHistoryId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The offsets skip 4, 10, 14 and 20 to 27, so they are not consecutive here, but each
        // still equals that column's index in createTable.
        entity.setDownloadTaskId(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDownloadUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVideoId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDownloadType(cursor.getInt(offset + 7));
        entity.setFilePath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFileName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDate(cursor.getLong(offset + 11));
        entity.setCopyLink(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUserName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDownloadStatus(cursor.getInt(offset + 15));
        entity.setTotalSize(cursor.getLong(offset + 16));
        entity.setCurrentSize(cursor.getLong(offset + 17));
        entity.setAverageSpeed(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIncreaseSpeed(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    /**
     * hasKey is true once id holds a value, that is after an insert or after reading a row with a
     * non-NULL _id; an entity from the no-argument constructor gives false. Unlike getKey, a null
     * entity here throws NullPointerException.
     */
    @Override
    public boolean hasKey(DownloadHistory entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells greenDAO it may change entities in place, which updateKeyAfterInsert
     * and the three-argument readEntity do through setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Ordinals and column names mirror createTable, and readEntity and the binds rely on the same
     * numbering. Id is the only entry with true and the only one whose column is _id.
     * HistoryManager filters on HistoryId and orders by Date through these.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key, and Long.class rather than long.class lets the key
         * be null before insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HistoryId = new Property(1, String.class, "historyId", false, "HISTORY_ID");
        public final static Property DownloadTaskId = new Property(2, int.class, "downloadTaskId", false, "DOWNLOAD_TASK_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Describe = new Property(4, String.class, "describe", false, "DESCRIBE");
        public final static Property DownloadUrl = new Property(5, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property VideoId = new Property(6, String.class, "videoId", false, "VIDEO_ID");
        public final static Property DownloadType = new Property(7, int.class, "downloadType", false, "DOWNLOAD_TYPE");
        public final static Property FilePath = new Property(8, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileName = new Property(9, String.class, "fileName", false, "FILE_NAME");
        public final static Property VideoDuration = new Property(10, String.class, "videoDuration", false, "VIDEO_DURATION");
        /**
         * Declared long.class because date is a primitive long stored in the NOT NULL DATE column.
         */
        public final static Property Date = new Property(11, long.class, "date", false, "DATE");
        public final static Property CopyLink = new Property(12, String.class, "copyLink", false, "COPY_LINK");
        public final static Property UserName = new Property(13, String.class, "userName", false, "USER_NAME");
        public final static Property Profile = new Property(14, String.class, "profile", false, "PROFILE");
        public final static Property DownloadStatus = new Property(15, int.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        public final static Property TotalSize = new Property(16, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property CurrentSize = new Property(17, long.class, "currentSize", false, "CURRENT_SIZE");
        public final static Property AverageSpeed = new Property(18, String.class, "averageSpeed", false, "AVERAGE_SPEED");
        public final static Property IncreaseSpeed = new Property(19, String.class, "increaseSpeed", false, "INCREASE_SPEED");
        public final static Property BackStr1 = new Property(20, String.class, "backStr1", false, "BACK_STR1");
        public final static Property BackStr2 = new Property(21, String.class, "backStr2", false, "BACK_STR2");
        public final static Property BackStr3 = new Property(22, String.class, "backStr3", false, "BACK_STR3");
        public final static Property BackStr4 = new Property(23, String.class, "backStr4", false, "BACK_STR4");
        /**
         * The back* properties can be used in queries even though DownloadHistory exposes only
         * getters for these fields.
         */
        public final static Property BackInt1 = new Property(24, int.class, "backInt1", false, "BACK_INT1");
        public final static Property BackInt2 = new Property(25, int.class, "backInt2", false, "BACK_INT2");
        public final static Property BackInt3 = new Property(26, int.class, "backInt3", false, "BACK_INT3");
        public final static Property BackInt4 = new Property(27, int.class, "backInt4", false, "BACK_INT4");
    }

}
