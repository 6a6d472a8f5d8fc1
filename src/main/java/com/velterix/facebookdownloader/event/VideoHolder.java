/*
 * An event that wraps one DownloadHistory record for its subscribers.
 */
package com.velterix.facebookdownloader.event;

import com.velterix.facebookdownloader.model.DownloadHistory;

public class VideoHolder {
    public DownloadHistory video;

    public VideoHolder(DownloadHistory video) {
        this.video = video;
    }
}
