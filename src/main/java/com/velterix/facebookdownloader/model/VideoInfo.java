/*
 * Holds one found video's url, id and publisher, all set once in the constructor and read through
 * getters.
 */
package com.velterix.facebookdownloader.model;

import android.webkit.MimeTypeMap;

/**
 * A video found on a pasted page: its source url, video id and publisher.
 */
public class VideoInfo {
    private String url;
    private String videoId;
    private String publisher;

    public VideoInfo(String url, String videoId, String publisher) {
        this.url = url;
        this.videoId = videoId;
        this.publisher = publisher;
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUserName() {
        return publisher;
    }

    /**
     * The file extension of the url, e.g. "mp4"; "" when it has none.
     */
    public String getExtension() {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }
}
