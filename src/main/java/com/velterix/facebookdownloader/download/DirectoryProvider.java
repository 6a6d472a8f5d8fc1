/*
 * Resolves the download folder path, remembers it under the "downloadDir" preference and makes
 * sure the folder exists before returning it. When no path is stored yet, it picks a folder on
 * mounted external storage, or in the app cache otherwise, and stores that choice so later calls
 * reuse it.
 */
package com.velterix.facebookdownloader.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.velterix.facebookdownloader.util.Preferences;

import java.io.File;

public class DirectoryProvider {
    private static DirectoryProvider instance;
    private static String DOWNLOAD_SUFFIX = "/fb_download/download/";
    private static String downloadDirCache;

    public static DirectoryProvider getInstance() {
        if (instance == null) {
            synchronized (DirectoryProvider.class) {
                if (instance == null) {
                    instance = new DirectoryProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so two callers cannot both see an empty preference and each choose and store a
     * path. Both branches end the same way: they store the absolute path and return it.
     */
    public synchronized String getDownloadDir(Context context) {
        if (TextUtils.isEmpty(Preferences.getInstance().getString("downloadDir", ""))) {
            File file;
            // 优先使用外部存储作为下载目录
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Example: with external storage at /storage/emulated/0 this gives
                // /storage/emulated/0/fb_download/download/. The absolute path that is stored
                // later drops the trailing slash.
                file = new File(Environment.getExternalStorageDirectory() + DOWNLOAD_SUFFIX);
            } else {
                // 使用应用缓存目录作为下载目录
                file = new File(context.getCacheDir().getAbsolutePath() + "/download/");
            }

            if (!file.exists()) {
                file.mkdirs();
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
            }
            downloadDirCache = file.getAbsolutePath();
            Preferences.getInstance().putString("downloadDir", downloadDirCache);
        } else {
            // A stored path is reused even if the storage state has changed since it was chosen.
            // Only the folder itself is recreated when it is missing.
            downloadDirCache = Preferences.getInstance().getString("downloadDir", "");
            File file = new File(downloadDirCache);
            if (!file.exists()) {
                file.mkdirs();
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
            }
            downloadDirCache = file.getAbsolutePath();
            Preferences.getInstance().putString("downloadDir", downloadDirCache);
        }
        return downloadDirCache;
    }
}
