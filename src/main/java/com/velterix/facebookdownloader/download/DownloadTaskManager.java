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

import c.c.a.q;

import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.activity.MainActivity;
import com.velterix.facebookdownloader.event.ConfigSnapshot;
import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.util.Logger;
import com.velterix.facebookdownloader.util.NotificationUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Every listener callback runs its superclass handling first, then publishes a ConfigSnapshot
 * carrying the task and a status byte.
 */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;
    /**
     * One listener is shared by all tasks and created on first use.
     */
    private static DownloadListener taskListener;

    public static DownloadTaskManager getInstance() {
        if (instance == null)
            instance = new DownloadTaskManager();
        return instance;
    }

    private DownloadListener getTaskListener() {
        if (taskListener == null)
            taskListener = new DownloadListener(new c.c.a.m0.b_2<>());
        return taskListener;
    }

    private void startTask(c.c.a.a_2 task) {
        if (!q.d().g()) {
            q.d().b();
        }

        task.q().a();
        DownloadListener listener = getTaskListener();
        task.Y(listener);//任务监听
        //创建通道
        NotificationUtil.createChannel(c.c.a.o0.c_2.a());
        //执行异步下载操作
        q.d().k(listener, false);
    }

    /**
     * Status bytes: completed -3, connected 2, error -1, paused -2, pending 1, progress 3, retry
     * 5, started 6, warn -4. Subscribers see only these numbers, so changing one changes what they
     * receive.
     */
    private void postCompletedEvent(c.c.a.a_2 task) {
        Logger.log("completedEvent");
        EventBus.c().k(new ConfigSnapshot(task, (byte) -3));

    }

    private void postConnectedEvent(c.c.a.a_2 task, boolean resuming) {
        Logger.log("connectedEvent");
        EventBus.c().k(new ConfigSnapshot(task, (byte) 2));

    }

    private void postErrorEvent(c.c.a.a_2 task, Throwable e) {
        Logger.log("errorEvent");
        EventBus.c().k(new ConfigSnapshot(task, (byte) -1));

    }

    private void postPauseEvent(c.c.a.a_2 task) {
        Logger.log("pauseEvent");
        EventBus.c().k(new ConfigSnapshot(task, (byte) -2));


    }

    private void postPendingEvent(c.c.a.a_2 task) {
        Logger.log("pendingEvent");
        EventBus.c().k(new ConfigSnapshot(task, (byte) 1));

    }

    private void postProgressEvent(c.c.a.a_2 task, long soFarBytes, long totalBytes) {
        // Logs an integer percentage, e.g. 512 of 2048 bytes gives 25.
        Logger.log("progressEvent:" + soFarBytes * 100 / totalBytes);
        EventBus.c().k(new ConfigSnapshot(task, (byte) 3));

    }

    private void postRetryEvent(c.c.a.a_2 task, int retryingTimes) {
        Logger.log("retryEvent");
        EventBus.c().k(new ConfigSnapshot(task, (byte) 5));

    }

    private void postStartedEvent(c.c.a.a_2 task) {
        Logger.log("startedEvent");
        EventBus.c().k(new ConfigSnapshot(task, (byte) 6));

    }

    private void postWarnEvent(c.c.a.a_2 task) {
        Logger.log("warnEvent");
        EventBus.c().k(new ConfigSnapshot(task, (byte) -4));
    }

    public void download(DownloadHistory download) {
        // An empty URL returns without creating a task.
        if (TextUtils.isEmpty(download.getDownloadUrl()))
            return;
        Logger.log("DownloadUrl: " + download.getDownloadUrl());
        Logger.log("FilePath: " + download.getFilePath() + File.separator + download.getFileName());
        c.c.a.a_2 task = q.d().c(download.getDownloadUrl());
        // Target is directory plus separator plus file name, e.g. "/x" and "v.mp4" give
        // "/x/v.mp4".
        task.m(download.getFilePath() + File.separator + download.getFileName());
        task.l(101, download);//保存下载记录
        task.W(1200);
        task.P(2);
        startTask(task);
    }

    /**
     * Each override calls the superclass before posting its own event.
     */
    private class DownloadListener extends c.c.a.m0.c_2 {

        public DownloadListener(c.c.a.m0.b_2<DownloadNotification> helper) {
            super(helper);
        }

        @Override
        protected boolean p(c.c.a.a_2 task, c.c.a.m0.a_2 model) {
            return false;
        }

        @Override
        protected c.c.a.m0.a_2 m(c.c.a.a_2 task) {
            return new DownloadNotification(task.r(), task.X());
        }

        @Override
        public void n(c.c.a.a_2 task) {
            super.n(task);
        }

        @Override
        protected void j(c.c.a.a_2 task) {
            super.j(task);
            postStartedEvent(task);
        }

        @Override
        protected void b(c.c.a.a_2 task) {
            super.b(task);
            postCompletedEvent(task);
        }

        @Override
        protected void c(c.c.a.a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.c(task, etag, isContinue, soFarBytes, totalBytes);
            postConnectedEvent(task, isContinue);
        }

        @Override
        protected void h(c.c.a.a_2 task, int soFarBytes, int totalBytes) {
            super.h(task, soFarBytes, totalBytes);
            postProgressEvent(task, soFarBytes, totalBytes);
        }

        @Override
        protected void f(c.c.a.a_2 task, int soFarBytes, int totalBytes) {
            super.f(task, soFarBytes, totalBytes);
            postPauseEvent(task);
        }

        @Override
        protected void g(c.c.a.a_2 task, int soFarBytes, int totalBytes) {
            super.g(task, soFarBytes, totalBytes);
            postPendingEvent(task);
        }

        @Override
        protected void d(c.c.a.a_2 task, Throwable e) {
            super.d(task, e);
            postErrorEvent(task, e);
        }

        @Override
        protected void k(c.c.a.a_2 task) {
            super.k(task);
            postWarnEvent(task);
        }

        @Override
        protected void i(c.c.a.a_2 task, Throwable ex, int retryingTimes, int soFarBytes) {
            super.i(task, ex, retryingTimes, soFarBytes);
            postRetryEvent(task, retryingTimes);
        }
    }

    private class DownloadNotification extends c.c.a.m0.a_2 {
        private PendingIntent pendingIntent;
        private NotificationCompat.Builder builder;
        private RemoteViews remoteViews;
        private long lastBytes, lastTimeMillis;

        private DownloadNotification(int id, String title) {
            super(id, title, "");
            lastTimeMillis = 0;
            lastBytes = 0;
            // Notification channels exist only from Android O, so the channel id constructor is
            // used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(c.c.a.o0.c_2.a(), NotificationUtil.channelId);
            } else {
                builder = new NotificationCompat.Builder(c.c.a.o0.c_2.a());
                builder.i(4);
                builder.k(-2);
            }
            remoteViews = new RemoteViews(c.c.a.o0.c_2.a().getPackageName(), R.layout.notification_download);
            // Tapping opens MainActivity with "toHistoty" set to true. Request code 0 with
            // FLAG_UPDATE_CURRENT means every download's notification shares one PendingIntent.
            Intent nfIntent = Intent.makeMainActivity(new ComponentName(c.c.a.o0.c_2.a(), MainActivity.class));
            nfIntent.putExtra("toHistoty", true);
            pendingIntent = PendingIntent.getActivity(c.c.a.o0.c_2.a(), 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.f(pendingIntent);
            builder.e(remoteViews);
            builder.d(true);
            builder.l(R.mipmap.fb_ic_launcher_144);
            remoteViews.setViewVisibility(R.id.downloadingLl, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.downloadedLl, View.GONE);
            // An empty title hides both file-name views instead of showing blank text.
            if (!TextUtils.isEmpty(f())) {
                remoteViews.setTextViewText(R.id.notifiDownloading_fileNameTv, f());
                remoteViews.setTextViewText(R.id.notifiDownloading2_fileNameTv, f());
            } else {
                remoteViews.setViewVisibility(R.id.notifiDownloading_fileNameTv, View.GONE);
                remoteViews.setViewVisibility(R.id.notifiDownloading2_fileNameTv, View.GONE);
            }
        }

        /**
         * The int switched on here is used as a status code, not a size. Its cases use the same
         * numbers as the status bytes posted with ConfigSnapshot.
         */
        @Override
        public void j(final boolean isPassive, final int soFarMB, final boolean isUpdate) {
            String currentSize;
            String currentSpeed;
            Context context = c.c.a.o0.c_2.a();
            if (null != context) {
                // 按状态码更新速度和大小文字
                switch (soFarMB) {

                    case -4:
                        currentSpeed = "0/S  ";
                        remoteViews.setTextViewText(R.id.notifiDownloading_speedTv, currentSpeed);
                        break;
                    case -1:
                        currentSpeed = "0/S  ";
                        remoteViews.setTextViewText(R.id.notifiDownloading_speedTv, currentSpeed);
                        break;
                    case -2:
                        currentSpeed = "";
                        remoteViews.setTextViewText(R.id.notifiDownloading_speedTv, currentSpeed);
                        break;
                    case 0:
                        currentSpeed = "";
                        remoteViews.setTextViewText(R.id.notifiDownloading_speedTv, currentSpeed);
                        break;
                    // Speed is bytes per millisecond, rounded, then times 1000. For example,
                    // 500000 bytes over 250 ms gives 2000, then 2000000 bytes per second. The
                    // first update after creation shows 0 because lastTimeMillis starts at 0.
                    case 3:
                    case 4:
                        long speed = 0;
                        if (lastTimeMillis != 0) {
                            long diff = System.currentTimeMillis() - lastTimeMillis;
                            if (diff != 0) {
                                speed = (long) (1.0 * (d() - lastBytes) / diff + 0.5);
                            }
                        }
                        speed = speed * 1000;
                        lastTimeMillis = System.currentTimeMillis();
                        lastBytes = d();
                        currentSpeed = Formatter.formatFileSize(context, speed) + "/S" + "  ";

                        currentSize = Formatter.formatFileSize(context, d()) + "/" + Formatter.formatFileSize(context, g());
                        remoteViews.setTextViewText(R.id.notifiDownloading_speedTv, currentSpeed);
                        remoteViews.setTextViewText(R.id.notifiDownloading_sizeTv, currentSize);
                        break;
                    // Shows only the total size, in the second layout's view. View visibility is
                    // not switched here.
                    case -3:
                        currentSize = Formatter.formatFileSize(context, g());
                        remoteViews.setTextViewText(R.id.notifiDownloading2_sizeTv, currentSize);
                        break;
                }
            }

            // Runs for every code, including ones no case handles.
            remoteViews.setProgressBar(R.id.notifiDownloading_progressBar, g(), d(), false);
            // Notify failures are printed and otherwise ignored.
            try {
                c().notify(b(), builder.a());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
