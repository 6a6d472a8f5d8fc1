/*
 * Plain data object for one download history entry, read and written field by field by
 * HistoryBeanDao. The 28 fields from id to backInt4 map one to one onto table columns, while
 * hdData is held only in memory. describe, profile, videoDuration and the back* fields can be set
 * only through the full constructor, so an entry built with the no-argument constructor leaves
 * them at null or 0.
 */
package com.velterix.facebookdownloader.model;

import java.io.Serializable;

/**
 * Serializable covers every field, hdData included, since none is transient, so the whole object
 * can be passed through Java serialization.
 */
public class DownloadHistory implements Serializable {

    /**
     * Null until the row is stored. HistoryBeanDao.updateKeyAfterInsert writes the generated row id back here after
     * insert, and HistoryBeanDao.getKey returns it as the key.
     */
    private Long id;
    /**
     * HistoryManager.queryByHistoryId matches on this field by equality; nothing here or in the
     * table makes it unique, so that query can return several rows.
     */
    private String historyId;
    /**
     * It is stored in a NOT NULL column, so an unset value is written as 0, as for every int and
     * long field below.
     */
    private int downloadTaskId;
    private String title;
    private String describe;
    private String downloadUrl;
    private String videoId;
    private int downloadType;
    private String filePath;
    private String fileName;
    private String videoDuration;
    /**
     * Sort key for HistoryManager.queryPage, which lists larger values first.
     */
    private long date;
    private String copyLink;
    private String userName;
    private String profile;
    private int downloadStatus;
    /**
     * Like currentSize, this is a long, so values past the int range fit.
     */
    private long totalSize;
    private long currentSize;
    private String averageSpeed;
    private String increaseSpeed;
    /**
     * The back* strings and ints have getters and constructor parameters but no setters.
     */
    private String backStr1;
    private String backStr2;
    private String backStr3;
    private String backStr4;
    private int backInt1;
    private int backInt2;
    private int backInt3;
    private int backInt4;
    /**
     * The HD link found for this video; not stored in the table.
     */
    private String hdData;
    /**
     * Parameter order is column order 0 to 27. HistoryBeanDao.readEntity calls this positionally, so
     * reordering parameters here must be matched there and in createTable. describe and profile
     * have no setters and are only set through this constructor.
     */
    public DownloadHistory(Long id, String historyId, int downloadTaskId,
            String title, String describe, String downloadUrl, String videoId,
            int downloadType, String filePath, String fileName,
            String videoDuration, long date, String copyLink,
            String userName, String profile, int downloadStatus,
            long totalSize, long currentSize, String averageSpeed,
            String increaseSpeed, String backStr1, String backStr2,
            String backStr3, String backStr4, int backInt1, int backInt2,
            int backInt3, int backInt4) {
        // Each argument is stored as given, with no checks, which lets readEntity rebuild an
        // entity exactly from a row.
        this.id = id;
        this.historyId = historyId;
        this.downloadTaskId = downloadTaskId;
        this.title = title;
        this.describe = describe;
        this.downloadUrl = downloadUrl;
        this.videoId = videoId;
        this.downloadType = downloadType;
        this.filePath = filePath;
        this.fileName = fileName;
        this.videoDuration = videoDuration;
        this.date = date;
        this.copyLink = copyLink;
        this.userName = userName;
        this.profile = profile;
        this.downloadStatus = downloadStatus;
        this.totalSize = totalSize;
        this.currentSize = currentSize;
        this.averageSpeed = averageSpeed;
        this.increaseSpeed = increaseSpeed;
        this.backStr1 = backStr1;
        this.backStr2 = backStr2;
        this.backStr3 = backStr3;
        this.backStr4 = backStr4;
        this.backInt1 = backInt1;
        this.backInt2 = backInt2;
        this.backInt3 = backInt3;
        this.backInt4 = backInt4;
    }
    /**
     * Leaves id null, so an insert lets SQLite choose the _id, and leaves every String null and
     * every int or long 0, which is what bindValues then writes.
     */
    public DownloadHistory() {
    }
    /**
     * videoDuration has no setter, so only the full constructor gives it a value.
     */
    public String getVideoDuration() {
        return videoDuration;
    }
    public String getVideoId() {
        return videoId;
    }
    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
    }
    public void setCopyLink(String copyLink) {
        this.copyLink = copyLink;
    }
    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }
    public void setDate(long date) {
        this.date = date;
    }
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
    public void setDownloadTaskId(int downloadTaskId) {
        this.downloadTaskId = downloadTaskId;
    }
    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }
    /**
     * HistoryBeanDao.updateKeyAfterInsert calls this with the new row id, and readEntity calls it
     * too; setting it by hand points a later update or delete at that _id.
     */
    public void setId(Long id) {
        this.id = id;
    }
    public void setIncreaseSpeed(String increaseSpeed) {
        this.increaseSpeed = increaseSpeed;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
    /**
     * hdData is not a constructor parameter and HistoryBeanDao never sets it, so an entity read
     * from the table starts with it null.
     */
    public void setHdData(String hdData) {
        this.hdData = hdData;
    }
    public String getAverageSpeed() {
        return this.averageSpeed;
    }
    public int getBackInt1() {
        return this.backInt1;
    }
    public int getBackInt2() {
        return this.backInt2;
    }
    public int getBackInt3() {
        return this.backInt3;
    }
    public int getBackInt4() {
        return this.backInt4;
    }
    public String getBackStr1() {
        return this.backStr1;
    }
    public String getBackStr2() {
        return this.backStr2;
    }
    public String getBackStr3() {
        return this.backStr3;
    }
    public String getBackStr4() {
        return this.backStr4;
    }
    public String getCopyLink() {
        return this.copyLink;
    }
    public long getCurrentSize() {
        return this.currentSize;
    }
    public long getDate() {
        return this.date;
    }
    public String getDescribe() {
        return this.describe;
    }
    public int getDownloadStatus() {
        return this.downloadStatus;
    }
    public int getDownloadTaskId() {
        return this.downloadTaskId;
    }
    public int getDownloadType() {
        return this.downloadType;
    }
    public String getDownloadUrl() {
        return this.downloadUrl;
    }
    public String getFileName() {
        return this.fileName;
    }
    public String getFilePath() {
        return this.filePath;
    }
    public String getHistoryId() {
        return this.historyId;
    }
    public Long getId() {
        return this.id;
    }
    public String getIncreaseSpeed() {
        return this.increaseSpeed;
    }
    public String getProfile() {
        return this.profile;
    }
    public String getTitle() {
        return this.title;
    }
    public long getTotalSize() {
        return this.totalSize;
    }
    public String getUserName() {
        return this.userName;
    }
}
