// Stand-in for the Google Mobile Ads AdRequest: an empty request object.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code the real SDK uses when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
