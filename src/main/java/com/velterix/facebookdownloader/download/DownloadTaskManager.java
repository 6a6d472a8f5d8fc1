/*
 * Creates FileDownloader tasks for DownloadHistory records, shows a custom notification for each
 * task and posts every status change on the EventBus. download builds a task whose target is the
 * record's folder plus file name and tags the task with the record. startTask binds the download
 * service if needed, queues the task and starts the queue with a shared listener. That single
 * DownloadListener first lets the library's notification listener handle each callback, then posts
 * a ConfigSnapshot carrying the task and a FileDownloadStatus constant. DownloadNotification draws
 * each task's notification from a RemoteViews layout and works out a transfer speed between
 * progress updates.
 */
package com.velterix.facebookdownloader.download;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.activity.MainActivity;
import com.velterix.facebookdownloader.event.ConfigSnapshot;
import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.util.Logger;
import com.velterix.facebookdownloader.util.NotificationUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class DownloadTaskManager {
    private static DownloadTaskManager instance;
    /**
     * Static and created on first use, so every task started through this manager reports to the
     * same listener and the same notification helper.
     */
    private static DownloadListener taskListener;

    public static DownloadTaskManager getInstance() {
        if (instance == null)
            instance = new DownloadTaskManager();
        return instance;
    }

    private DownloadListener getTaskListener() {
        if (taskListener == null)
            taskListener = new DownloadListener(new FileDownloadNotificationHelper<>());
        return taskListener;
    }

    /**
     * Both enqueue and setListener come before start(listener, false). That call picks up the
     * queued tasks bound to this listener and runs them in parallel, since false means not serial.
     * The channel is created before start so that notifications on Android O and later have a
     * channel to post to.
     */
    private void startTask(BaseDownloadTask task) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }

        task.asInQueueTask().enqueue();
        DownloadListener listener = getTaskListener();
        task.setListener(listener);//任务监听
        //创建通道
        NotificationUtil.createChannel(FileDownloadHelper.getAppContext());
        //执行异步下载操作
        FileDownloader.getImpl().start(listener, false);
    }

    /**
     * Each post*Event method logs a tag and posts a ConfigSnapshot that pairs the task with one
     * FileDownloadStatus constant.
     */
    private void postCompletedEvent(BaseDownloadTask task) {
        Logger.log("completedEvent");
        EventBus.getDefault().post(new ConfigSnapshot(task, FileDownloadStatus.completed));

    }

    private void postConnectedEvent(BaseDownloadTask task, boolean resuming) {
        Logger.log("connectedEvent");
        EventBus.getDefault().post(new ConfigSnapshot(task, FileDownloadStatus.connected));

    }

    private void postErrorEvent(BaseDownloadTask task, Throwable e) {
        Logger.log("errorEvent");
        EventBus.getDefault().post(new ConfigSnapshot(task, FileDownloadStatus.error));

    }

    private void postPauseEvent(BaseDownloadTask task) {
        Logger.log("pauseEvent");
        EventBus.getDefault().post(new ConfigSnapshot(task, FileDownloadStatus.paused));


    }

    private void postPendingEvent(BaseDownloadTask task) {
        Logger.log("pendingEvent");
        EventBus.getDefault().post(new ConfigSnapshot(task, FileDownloadStatus.pending));

    }

    private void postProgressEvent(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        // The percentage uses integer math: 250 of 1000 bytes gives 250*100/1000 = 25. Because the
        // parameters are long, soFarBytes*100 is computed as a long.
        Logger.log("progressEvent:" + soFarBytes * 100 / totalBytes);
        EventBus.getDefault().post(new ConfigSnapshot(task, FileDownloadStatus.progress));

    }

    private void postRetryEvent(BaseDownloadTask task, int retryingTimes) {
        Logger.log("retryEvent");
        EventBus.getDefault().post(new ConfigSnapshot(task, FileDownloadStatus.retry));

    }

    private void postStartedEvent(BaseDownloadTask task) {
        Logger.log("startedEvent");
        EventBus.getDefault().post(new ConfigSnapshot(task, FileDownloadStatus.started));

    }

    private void postWarnEvent(BaseDownloadTask task) {
        Logger.log("warnEvent");
        EventBus.getDefault().post(new ConfigSnapshot(task, FileDownloadStatus.warn));
    }

    /**
     * Returns without creating a task when the URL is empty. The record is stored as tag 101 so it
     * can be read back from the task. Progress callbacks arrive at most every 1200 ms, and a
     * failing task is retried automatically up to two times.
     */
    public void download(DownloadHistory download) {
        if (TextUtils.isEmpty(download.getDownloadUrl()))
            return;
        Logger.log("DownloadUrl: " + download.getDownloadUrl());
        Logger.log("FilePath: " + download.getFilePath() + File.separator + download.getFileName());
        BaseDownloadTask task = FileDownloader.getImpl().create(download.getDownloadUrl());
        // Example: folder /sdcard/x and file a.mp4 give the target /sdcard/x/a.mp4.
        task.setPath(download.getFilePath() + File.separator + download.getFileName());
        task.setTag(101, download);//保存下载记录
        task.setCallbackProgressMinInterval(1200);
        task.setAutoRetryTimes(2);
        startTask(task);
    }

    /**
     * Each callback first calls its superclass, which keeps the library's notification handling
     * through the helper, and then posts the matching event.
     */
    private class DownloadListener extends FileDownloadNotificationListener {

        public DownloadListener(FileDownloadNotificationHelper<DownloadNotification> helper) {
            super(helper);
        }

        @Override
        protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem model) {
            // Returning false does not intercept the cancel, so the library removes the task's
            // notification item when it destroys the notification.
            return false;
        }

        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            // One notification item per task id, titled with the task's file name.
            return new DownloadNotification(task.getId(), task.getFilename());
        }

        @Override
        public void destroyNotification(BaseDownloadTask task) {
            super.destroyNotification(task);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            postStartedEvent(task);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            postCompletedEvent(task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            postConnectedEvent(task, isContinue);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            postProgressEvent(task, soFarBytes, totalBytes);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            postPauseEvent(task);
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            postPendingEvent(task);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            postErrorEvent(task, e);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            postWarnEvent(task);
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            super.retry(task, ex, retryingTimes, soFarBytes);
            postRetryEvent(task, retryingTimes);
        }
    }

    /**
     * Keeps per-task state between show calls. lastBytes and lastTimeMillis hold the byte count
     * and time of the previous progress update, so the next update can compute a speed.
     */
    private class DownloadNotification extends BaseNotificationItem {
        private PendingIntent pendingIntent;
        private NotificationCompat.Builder builder;
        private RemoteViews remoteViews;
        private long lastBytes, lastTimeMillis;

        private DownloadNotification(int id, String title) {
            super(id, title, "");
            lastTimeMillis = 0;
            lastBytes = 0;
            // From Android O on, a notification needs a channel, so the builder uses the id of the
            // channel that startTask creates. Older versions get lights only and minimum priority
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(), NotificationUtil.channelId);
            } else {
                builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext());
                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                builder.setPriority(NotificationCompat.PRIORITY_MIN);
            }
            remoteViews = new RemoteViews(FileDownloadHelper.getAppContext().getPackageName(), R.layout.notification_download);
            // Tapping the notification opens MainActivity with the toHistoty extra set. With
            // request code 0 and FLAG_UPDATE_CURRENT, all download notifications share one
            // PendingIntent whose extras are refreshed.
            Intent nfIntent = Intent.makeMainActivity(new ComponentName(FileDownloadHelper.getAppContext(), MainActivity.class));
            nfIntent.putExtra("toHistoty", true);
            pendingIntent = PendingIntent.getActivity(FileDownloadHelper.getAppContext(), 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setContent(remoteViews);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.mipmap.fb_ic_launcher_144);
            // Starts with the downloading section visible and the downloaded section hidden. An
            // empty title hides both file name fields instead of showing blank text.
            remoteViews.setViewVisibility(R.id.downloadingLl, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.downloadedLl, View.GONE);
            if (!TextUtils.isEmpty(getTitle())) {
                remoteViews.setTextViewText(R.id.notifiDownloading_fileNameTv, getTitle());
                remoteViews.setTextViewText(R.id.notifiDownloading2_fileNameTv, getTitle());
            } else {
                remoteViews.setViewVisibility(R.id.notifiDownloading_fileNameTv, View.GONE);
                remoteViews.setViewVisibility(R.id.notifiDownloading2_fileNameTv, View.GONE);
            }
        }

        /**
         * The cases are the same statuses as those posted with ConfigSnapshot.
         */
        @Override
        public void show(final boolean isPassive, final int status, final boolean isUpdate) {
            String currentSize;
            String currentSpeed;
            Context context = FileDownloadHelper.getAppContext();
            // Without an app context no text is changed, but the progress bar and notify below
            // still run.
            if (null != context) {
                // 按状态码更新速度和大小文字
                switch (status) {

                    // Warn and error show a speed of zero, while paused and INVALID_STATUS clear
                    // the speed. In all four cases the size text is left as it was.
                    case FileDownloadStatus.warn:
                        currentSpeed = "0/S  ";
                        remoteViews.setTextViewText(R.id.notifiDownloading_speedTv, currentSpeed);
                        break;
                    case FileDownloadStatus.error:
                        currentSpeed = "0/S  ";
                        remoteViews.setTextViewText(R.id.notifiDownloading_speedTv, currentSpeed);
                        break;
                    case FileDownloadStatus.paused:
                        currentSpeed = "";
                        remoteViews.setTextViewText(R.id.notifiDownloading_speedTv, currentSpeed);
                        break;
                    case FileDownloadStatus.INVALID_STATUS:
                        currentSpeed = "";
                        remoteViews.setTextViewText(R.id.notifiDownloading_speedTv, currentSpeed);
                        break;
                    case FileDownloadStatus.progress:
                    case FileDownloadStatus.blockComplete:
                        long speed = 0;
                        // The speed is bytes per millisecond rounded to the nearest whole number,
                        // then scaled to bytes per second. Example: 300000 more bytes after 1200
                        // ms gives 250, shown as 250000 per second. The first progress update,
                        // with lastTimeMillis still 0, shows 0, and a rate under 0.5 bytes per
                        // millisecond also rounds to 0.
                        if (lastTimeMillis != 0) {
                            long diff = System.currentTimeMillis() - lastTimeMillis;
                            if (diff != 0) {
                                speed = (long) (1.0 * (getSofar() - lastBytes) / diff + 0.5);
                            }
                        }
                        speed = speed * 1000;
                        // Saved after the calculation, so the next update measures from this one.
                        lastTimeMillis = System.currentTimeMillis();
                        lastBytes = getSofar();
                        currentSpeed = Formatter.formatFileSize(context, speed) + "/S" + "  ";

                        currentSize = Formatter.formatFileSize(context, getSofar()) + "/" + Formatter.formatFileSize(context, getTotal());
                        remoteViews.setTextViewText(R.id.notifiDownloading_speedTv, currentSpeed);
                        remoteViews.setTextViewText(R.id.notifiDownloading_sizeTv, currentSize);
                        break;
                    // Completed writes only the total size, and into the second size field.
                    case FileDownloadStatus.completed:
                        currentSize = Formatter.formatFileSize(context, getTotal());
                        remoteViews.setTextViewText(R.id.notifiDownloading2_sizeTv, currentSize);
                        break;
                }
            }

            // Uses getTotal as the maximum and getSofar as the value for every status, including
            // when no context was found.
            remoteViews.setProgressBar(R.id.notifiDownloading_progressBar, getTotal(), getSofar(), false);
            // An exception from notify is caught and printed, so a failed update does not reach
            // the caller.
            try {
                getManager().notify(getId(), builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
