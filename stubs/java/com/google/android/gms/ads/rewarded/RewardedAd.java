// Stand-in for the Google Mobile Ads RewardedAd: every load fails with no fill, so it never shows.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    public RewardedAd(Context context, String adUnitId) {
    }

    /** Answers at once with the no-fill error code. */
    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        if (callback != null) {
            callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /**
     * Always false, since no load in this stub ever succeeds, unlike the real RewardedAd after a
     * successful load.
     */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show(Activity activity, RewardedAdCallback callback) {
    }
}
