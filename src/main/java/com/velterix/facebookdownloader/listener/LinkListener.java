package com.velterix.facebookdownloader.listener;

import com.velterix.facebookdownloader.base.ParseResult;

/**
 * Callbacks for a link lookup: started, nothing found, or one result.
 */
public interface LinkListener {
    void onStart();
    void onEmpty();
    void onLink(ParseResult result);
}
