/*
 * Returns strings from the native "jnistring" library, loaded when the class first initializes;
 * VideoFetchTask uses two as URL prefix and User-Agent.
 */
package com.velterix.facebookdownloader.jni;

public class JniString {
    static {
        System.loadLibrary("jnistring");
    }

    public static native String getJsNoVideoId();
    public static native String getJsWithVideoId();
    public static native String getMobileUserAgent();
    public static native String getWindowUserAgent();
    public static native String getmultipVideoUrl();
}
