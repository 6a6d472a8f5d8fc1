/*
 * The event that AppUtils.deleteDownload posts with the record it has just deleted.
 */
package com.velterix.facebookdownloader.event;

import com.velterix.facebookdownloader.model.DownloadHistory;

public class VideoWrapper {
    public DownloadHistory item;

    public VideoWrapper(DownloadHistory item) {
        this.item = item;
    }
}
