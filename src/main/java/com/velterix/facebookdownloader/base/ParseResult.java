/*
 * Holds one found media link as a value: all four fields are set once in the constructor and are
 * only read through getters after that.
 */
package com.velterix.facebookdownloader.base;

/**
 * One media link found on a page: its title, url, type (0 video, 1 audio) and publisher.
 */
public class ParseResult {
    private String title;
    private String url;
    private int type;
    private String publisher;

    public ParseResult(String title, String url, int type, String publisher) {
        this.title = title;
        this.url = url;
        this.type = type;
        this.publisher = publisher;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getPublisher() {
        return publisher;
    }
}
