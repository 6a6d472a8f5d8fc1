/*
 * Keeps one shared banner ad view and loads it into a container the caller passes in. loadAd goes
 * ahead only if the context and container are non-null, the "isShowAd" preference is not "0", and
 * 30 seconds have passed since the last load. It then empties the container, builds an AdView with
 * the fixed size and unit id, requests an ad and adds the view. removeAdView detaches and destroys
 * whatever view is current, and the listener only logs events.
 */
package com.velterix.facebookdownloader.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.velterix.facebookdownloader.util.Logger;
import com.velterix.facebookdownloader.util.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdManager {
    private static BannerAdManager instance;
    /**
     * Time in milliseconds when loadAd last ran to the end; it starts at 0, so the first call
     * always passes the 30-second check.
     */
    private long lastLoadTime = 0;

    private AdView adView;
    //广告大小
    private AdSize adSize = AdSize.BANNER;
    //广告ID
    private String adUnitId = "YOUR_BANNER_AD_UNIT_ID";

    /**
     * Creates the single instance on first use; synchronized so two threads calling at once cannot
     * each build one.
     */
    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    /**
     * 移除广告
     */
    public void removeAdView() {
        // This clears every child of the banner's parent, not only the banner, then destroys the
        // banner and drops it.
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            adView.destroy();
            adView = null;
        }
    }

    /**
     * 加载广告
     */
    public void loadAd(final Context context, ViewGroup layout) {

        if (context == null || layout == null) {
            Logger.log("hide ads view");
            return;
        }

        // A missing preference reads as "0", so banners stay hidden until the value is set to
        // anything else.
        if ("0".equals(Preferences.getInstance().getString("isShowAd", "0"))) {
            Logger.log("hide ads view");
            return;
        }

        // Example: if the last load ran at t=0, a call at t=20000 returns here and leaves the
        // container as it was, while a call at t=31000 goes on.
        if (System.currentTimeMillis() - lastLoadTime < 30000) {
            return;
        }

        // Emptying the container first means the new banner ends up as its only child.
        if (layout != null && layout.getChildCount() > 0) {
            layout.removeAllViews();
        }

        adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest); // 加载广告

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Logger.log("onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.log("onAdFailedToLoad errorCode:" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                Logger.log("onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                Logger.log("onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                Logger.log("onAdOpened");
            }

            @Override
            public void onAdClicked() {
                Logger.log("onAdClicked");
            }
        });

        layout.addView(adView);
        // Stamped only after the view is added, so calls that returned early do not restart the
        // 30-second window.
        lastLoadTime = System.currentTimeMillis();
    }

}
