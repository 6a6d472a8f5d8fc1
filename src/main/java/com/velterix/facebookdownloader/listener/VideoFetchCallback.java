/*
 * Receives VideoFetchTask's outcome: video and audio results, at least one non-null, or a failure.
 */
package com.velterix.facebookdownloader.listener;

import com.velterix.facebookdownloader.base.ParseResult;

public interface VideoFetchCallback {
    void onResult(ParseResult hdResult, ParseResult audioResult);
    void onFailure();
}
