/*
 * An event that carries a url; BrowserFragment loads it unless it is empty.
 */
package com.velterix.facebookdownloader.event;

public class UrlEvent {
    public String url;

    public UrlEvent(String url) {
        this.url = url;
    }
}
