/*
 * Reads a download task's numbers once, when the object is built. Progress, total and speed then
 * stay fixed and do not follow later changes of the task.
 */
package com.velterix.facebookdownloader.event;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.velterix.facebookdownloader.model.DownloadHistory;

/**
 * One download callback: the task, its status byte, the history record stored as tag 101, and
 * the task's bytes so far, total bytes and speed in bytes per second.
 */
public class ConfigSnapshot {
    public BaseDownloadTask task;
    public byte status;
    public DownloadHistory item;
    public long progress;
    public long total;
    public int speed;

    public ConfigSnapshot(BaseDownloadTask task, byte status) {
        this.task = task;
        this.status = status;
        this.item = (DownloadHistory) task.getTag(101);
        this.progress = task.getLargeFileSoFarBytes();
        this.total = task.getLargeFileTotalBytes();
        // FileDownloader reports speed in KB/s, and multiplying by 1024 gives bytes per second, so
        // 3 becomes 3072.
        this.speed = task.getSpeed() * 1024;
    }
}
