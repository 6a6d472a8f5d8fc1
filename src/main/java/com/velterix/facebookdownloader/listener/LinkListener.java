package com.velterix.facebookdownloader.listener;

import com.velterix.facebookdownloader.base.ParseResult;

/**
 * Choices in the options dialog: download, download the HD result, or watch.
 */
public interface LinkListener {
    void onDownload();
    void onWatch();
    void onDownloadHd(ParseResult hdVideo);
}
