// Stand-in for the Google Mobile Ads AdSize (the real SDK is not available here).
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Holds no width or height, unlike the real BANNER, which is 320x50.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
