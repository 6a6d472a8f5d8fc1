/*
 * Chooses how many connections FileDownloader opens for a download, based only on its total size.
 */
package com.velterix.facebookdownloader.history2;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

public class FileSizeLevelProvider implements FileDownloadHelper.ConnectionCountAdapter {

    private static final int THRESHOLD_1 = 1024 * 1024;
    private static final int THRESHOLD_2 = 1024 * 1024 * 5;

    @Override
    public int determineConnectionCount(int currentBytes, String name, String originalName, long totalBytes) {
        // Gives 1 below 1 MiB, 2 below 5 MiB and 3 otherwise; e.g. 3,145,728 bytes gives 2, and
        // any negative size gives 1.
        if (totalBytes < THRESHOLD_1) {
            return 1;
        } else if (totalBytes < THRESHOLD_2) {
            return 2;
        } else {
            return 3;
        }
    }
}
