/*
 * Loads a native ad into a template view the caller passes in, through one shared instance. A
 * missing context or view, or an "isShowAd" preference of "0" (also the default), hides the
 * template. A call within 30 seconds of the previous request does nothing. Otherwise the view is
 * stored in templateView and an AdLoader is built and started. Its callback fills the view only
 * while templateView and the loader are both still set, and release clears both and empties the
 * view's parent.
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

public class NativeAdManager {

    private static NativeAdManager instance;

    private AdLoader nativeAd;
    private long lastLoadTime = 0;

    //广告ID
    private String adUnitId = "YOUR_NATIVE_AD_UNIT_ID";

    private TemplateView templateView;

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Removes every child of the template's parent, then forgets the view and the loader; an ad
     * still in flight is then dropped by the loaded callback.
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

        // Logged before any check, so it appears even when the call returns early.
        Logger.log("isShowAd:" + Preferences.getInstance().getString("isShowAd", "0"));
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

        if (System.currentTimeMillis() - lastLoadTime < 30000) {
            return;
        }

        templateView = adTemplateView;


        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onNativeAdLoadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Guards against a load that finishes after release has nulled either field.
                if (templateView == null ||  nativeAd == null) {
                    return;
                }
                adTemplateView.setNativeAd(unifiedNativeAd);
            }

        };

        builder.forUnifiedNativeAd(onNativeAdLoadedListener);
        nativeAd = builder.build();
        nativeAd.loadAd(new AdRequest.Builder().build());
        // Stamped at request time: a request at t=0 blocks further calls until t=30000 even if
        // that load fails.
        lastLoadTime = System.currentTimeMillis();
    }


}
