/*
 * Loads and shows a single rewarded ad shared across the app. loadRewardedAd replaces the held
 * RewardedAd with a new one and starts loading it. It skips this if the activity is null or an ad
 * was shown in the last 60 seconds. showRewardedAd shows the held ad only once it reports loaded,
 * then stamps the show time that throttles the next load. The callbacks only log, so no reward is
 * handed out here.
 */
package com.velterix.facebookdownloader.ads;

import android.app.Activity;

import com.velterix.facebookdownloader.util.Logger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager {

    private static RewardedAdManager instance;
    /**
     * Set only when an ad is actually shown; loads, not shows, are throttled against it.
     */
    private long lastShowTime = 0;

    private RewardedAd rewardedAd;
    private String adUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    public static synchronized RewardedAdManager getInstance() {
        if (instance == null) {
            instance = new RewardedAdManager();
        }
        return instance;
    }


    /**
     * Each call that passes the checks discards any ad still held, loaded or not, and starts a new
     * load.
     */
    public void loadRewardedAd(Activity activity) {
        if (activity == null) {
            return;
        }

        // Example: after a show at t=0, a load at t=45000 returns here and the old ad object stays
        // held; at t=61000 a new one is requested.
        if (System.currentTimeMillis() - lastShowTime < 60000) {
            return;
        }

        rewardedAd = new RewardedAd(activity, adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int i) {
                super.onRewardedAdFailedToLoad(i);
                Logger.log("Rewarded AD load Failed i=" + i);
            }

            @Override
            public void onRewardedAdLoaded() {
                Logger.log("Rewarded AD loaded");
            }
        };
        rewardedAd.loadAd(adRequest, loadCallback); //激励广告加载
    }

    // 展示激励广告
    public void showRewardedAd(Activity activity) {
        // rewardedAd stays null until the first load call gets past its checks, so showing before
        // that only logs.
        if (rewardedAd == null || activity == null) {
            Logger.log("mRewardedAd  == null");
            return;
        }

        // A load still in flight or one that failed reports not loaded, so nothing is shown.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdClosed() {
                    Logger.log("Rewarded AD onRewardedAdClosed");
                }

                @Override
                public void onRewardedAdFailedToShow(int i) {
                    Logger.log("Rewarded AD onRewardedAdFailedToShow i=" + i);
                    super.onRewardedAdFailedToShow(i);
                }

                @Override
                public void onRewardedAdOpened() {
                    Logger.log("Rewarded AD onRewardedAdOpened");
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Logger.log("Rewarded AD onUserEarnedReward");
                }
            };
            rewardedAd.show(activity, adCallback);
            lastShowTime = System.currentTimeMillis();
        } else {
            Logger.log("The rewarded ad wasn't loaded yet.");
        }

    }


}
