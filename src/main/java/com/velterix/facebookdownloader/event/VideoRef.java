/*
 * An event that wraps one DownloadHistory record, held in item.
 */
package com.velterix.facebookdownloader.event;

import com.velterix.facebookdownloader.model.DownloadHistory;

public class VideoRef {
    public DownloadHistory item;

    public VideoRef(DownloadHistory item) {
        this.item = item;
    }
}
