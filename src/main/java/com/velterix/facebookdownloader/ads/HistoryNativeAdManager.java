/*
 * Loads one native ad at a time into a template view the caller passes in, through one shared
 * instance. loadNativeAd hides the template if the context or view is missing or "isShowAd" is
 * "0", the default. It skips calls within 30 seconds of the last request. Otherwise it records the
 * view and starts an AdLoader whose callback fills the view. release empties the view's parent and
 * drops both the loader and the view. The callback checks those two fields, so an ad arriving
 * after release is not shown.
 */
package com.velterix.facebookdownloader.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velterix.facebookdownloader.util.Logger;
import com.velterix.facebookdownloader.util.Preferences;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class HistoryNativeAdManager {

    private static HistoryNativeAdManager instance;
    private long lastLoadTime = 0;

    /**
     * Loader of the latest request; a non-null value marks a load as live for both the loaded
     * callback and release.
     */
    private AdLoader nativeAd;
    private String adUnitId = "YOUR_HISTORY_NATIVE_AD_UNIT_ID";

    private TemplateView templateView;

    public static synchronized HistoryNativeAdManager getInstance() {
        if (instance == null) {
            instance = new HistoryNativeAdManager();
        }
        return instance;
    }

    /**
     * Does nothing unless a loader exists; when one does, it removes every child of the template's
     * parent and forgets the view and the loader.
     */
    public void release() {
        if (nativeAd != null) {
            if (templateView != null) {
                ViewGroup parent = (ViewGroup) templateView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                templateView = null;
            }
            nativeAd = null;
        }
    }


    public void loadNativeAd(final Context context, final TemplateView adTemplateView) {

        if (context == null || adTemplateView == null) {
            Logger.log("hide ads view");
            if (adTemplateView != null) {
                adTemplateView.setVisibility(View.GONE);
            }
            return;
        }

        if ("0".equals(Preferences.getInstance().getString("isShowAd", "0"))) {
            Logger.log("hide ads view");
            adTemplateView.setVisibility(View.GONE);
            return;
        }

        // Unlike the hidden cases above, a throttled call leaves the view's visibility untouched.
        if (System.currentTimeMillis() - lastLoadTime < 30000) {
            return;
        }
        Logger.log("HistoryCard loadAdsView");
        templateView = adTemplateView;


        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onNativeAdLoadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Logger.log("HistoryCard loadAdsView");
                // release nulls both fields, so this check drops an ad that lands after release.
                if (templateView == null ||  nativeAd == null) {
                    Logger.log("HistoryCard null");
                    return;
                }
                Logger.log("HistoryCard not null");
                // Sets the ad on the view captured for this request, not on the templateView
                // field, so a later call with another view does not redirect this ad.
                adTemplateView.setNativeAd(unifiedNativeAd);
            }

        };

        builder.forUnifiedNativeAd(onNativeAdLoadedListener);
        nativeAd = builder.build();
        nativeAd.loadAd(new AdRequest.Builder().build());
        // Stamped when the request is sent, not when an ad arrives, so a failed load still blocks
        // new requests for 30 seconds.
        lastLoadTime = System.currentTimeMillis();
    }




}
