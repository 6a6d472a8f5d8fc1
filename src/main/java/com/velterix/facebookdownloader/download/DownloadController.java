/*
 * Turns a parsed video into a download record and carries it through the user's choice to the task
 * queue. startDownload checks the input, builds a DownloadHistory with an id and file name based
 * on the current time, and posts it as message 11 to a main-looper handler that holds the calling
 * Activity weakly. The handler shows the options dialog. A download choice there passes a storage
 * permission check, then the record is saved, announced on the EventBus and given to
 * DownloadTaskManager. cancelPending withdraws a message 11 that has not yet been handled.
 */
package com.velterix.facebookdownloader.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.velterix.facebookdownloader.base.ParseResult;
import com.velterix.facebookdownloader.db.HistoryManager;
import com.velterix.facebookdownloader.dialog.MultipVideoDialog;
import com.velterix.facebookdownloader.event.VideoHolder;
import com.velterix.facebookdownloader.event.VideoRef;
import com.velterix.facebookdownloader.listener.LinkListener;
import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.model.VideoInfo;
import com.velterix.facebookdownloader.util.FileUtil;
import com.velterix.facebookdownloader.util.HashUtil;
import com.velterix.facebookdownloader.util.Logger;
import com.velterix.facebookdownloader.util.PermissionUtil;
import com.velterix.facebookdownloader.util.PlayerLauncher;
import com.velterix.facebookdownloader.event.EnabledFlag;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * 控制器
 */
public class DownloadController {
    private static DownloadController instance;
    /**
     * Built from the Activity given to startDownload, and built again when a later call comes from
     * another Activity.
     */
    private static DownloadHandler handler;
    /**
     * Put in front of the video id to form the record's copy link.
     */
    private static String facebookUrl = "https://www.facebook.com/";

    public static DownloadController getInstance() {
        if (instance == null)
            instance = new DownloadController();
        return instance;
    }

    /**
     * Offers choices for a prepared download. onDownload and onDownloadHd both go through the
     * storage permission check, and onDownloadHd first overwrites URL, user name and title with the
     * HD result. onWatch opens the player instead of downloading.
     */
    private static void showOptionsDialog(Activity activity, DownloadHistory download) {
        MultipVideoDialog dialog = new MultipVideoDialog(activity, download);
        dialog.setCallback(new LinkListener() {
            @Override
            public void onDownload() {
                saveAfterPermission(activity, download);
            }

            @Override
            public void onWatch() {
                PlayerLauncher.openPlayer(activity, download);
            }

            @Override
            public void onDownloadHd(ParseResult hdVideo) {
                download.setDownloadUrl(hdVideo.getUrl());
                download.setUserName(hdVideo.getPublisher());
                download.setTitle(hdVideo.getTitle());
                saveAfterPermission(activity, download);
            }
        });
        // If show throws, the exception is printed and no options are offered for this record.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores this download in the history, publishes three events, then hands the
     * record to the task manager.
     */
    private static void saveAndNotify(Activity context, DownloadHistory download) {
        HistoryManager.getInstance(context).insert(download);
        EventBus.getDefault().post(new VideoHolder(download));
        EventBus.getDefault().post(new VideoRef(download));
        EventBus.getDefault().post(new EnabledFlag(true));
        // Queued last, after the history row exists and subscribers have been told.
        DownloadTaskManager.getInstance().download(download);
    }

    private static void saveAfterPermission(Activity context, DownloadHistory download) {
        // When requestStoragePermission returns false, the method stops here and the record is
        // neither saved nor queued.
        if (!PermissionUtil.requestStoragePermission(context, new PermissionUtil.PermissionCallback() {})) return;
        saveAndNotify(context, download);
    }

    /**
     * Drops a dialog request that startDownload posted but the main looper has not yet handled.
     * Does nothing before the first startDownload has created the handler.
     */
    public void cancelPending() {
        if (handler != null)
            if (handler.hasMessages(11))
                handler.removeMessages(11);
    }

    public void startDownload(Activity context, VideoInfo facebookVideo) {
        // Returns without doing anything for a null Activity or video, an empty download URL, or
        // an extension shorter than two characters.
        if (context == null || facebookVideo == null || TextUtils.isEmpty(facebookVideo.getDownloadUrl())
                || TextUtils.isEmpty(facebookVideo.getExtension()) || facebookVideo.getExtension().length() < 2)
            return;
        Logger.log("Extension:" + facebookVideo.getExtension() + " DownLink:" + facebookVideo.getDownloadUrl());
        // The handler is reused only while its weak reference still points to this same Activity.
        // A different Activity, or one already collected, gets a new handler.
        if (handler == null || handler.activityRef.get() != context) {
            handler = new DownloadHandler(context);
        }
        // One millisecond value serves as the file id, the record date and part of the hashed
        // history id. Two downloads started in the same millisecond into the same folder therefore
        // get the same id.
        long fileId = System.currentTimeMillis();
        String filename = FileUtil.buildFileName(facebookVideo.getDownloadUrl(), fileId);
        String downDir = FileUtil.getDownloadDir(context);
        // Hashes the string concatenation; for example, fileId 123 and folder "/d" hash "123/d".
        String id = HashUtil.md5(fileId + downDir);
        DownloadHistory download = new DownloadHistory();
        download.setHistoryId(id);
        download.setDownloadUrl(facebookVideo.getDownloadUrl());
        download.setVideoId(facebookVideo.getVideoId());
        download.setCopyLink(facebookUrl + facebookVideo.getVideoId());
        download.setDownloadType(1);
        download.setFileName(filename);
        download.setFilePath(downDir);
        download.setDate(fileId);
        download.setUserName(facebookVideo.getUserName());
        // The record starts in the started status even though no task exists until a download
        // choice is made in the dialog.
        download.setDownloadStatus(FileDownloadStatus.started);
        Logger.log(download.toString());

        // Posting the message instead of showing the dialog directly runs the dialog on the main
        // looper, and it lets cancelPending withdraw the request before it is handled.
        Message msg = Message.obtain();
        msg.what = 11;
        msg.obj = download;
        handler.sendMessage(msg);
    }

    /**
     * Holds the Activity weakly, so a queued message does not keep the Activity alive. If the
     * Activity has been collected by the time the message runs, the message is dropped.
     */
    private static class DownloadHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public DownloadHandler(Activity context) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity context = this.activityRef.get();
            super.handleMessage(msg);
            if (context != null && msg.what == 11) {
                showOptionsDialog(context, (DownloadHistory) msg.obj);
            }
        }
    }
}
