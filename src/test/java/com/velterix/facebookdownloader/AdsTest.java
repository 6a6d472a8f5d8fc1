/*
 * Checks the ad managers against the isShowAd preference. Ad slots stay visible after MainActivity
 * starts, banners and native templates load only when the flag is "1", and each manager refuses a
 * repeat load soon after the first. Every test ends by resetting the singletons, because the
 * managers keep their state between calls.
 */
package com.velterix.facebookdownloader;

import static com.velterix.facebookdownloader.MainActivityTest.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdView;
import com.velterix.facebookdownloader.activity.MainActivity;
import com.velterix.facebookdownloader.ads.BannerAdManager;
import com.velterix.facebookdownloader.ads.HistoryNativeAdManager;
import com.velterix.facebookdownloader.ads.NativeAdManager;
import com.velterix.facebookdownloader.ads.RewardedAdManager;
import com.velterix.facebookdownloader.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class AdsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void startCopiesRemoteFlagAndKeepsAdSlots() {
        MainActivity a = launch(false);
        // the stand-in's "" is copied before the tabs resume; uncopied, the flag reads "0" (slots hidden)
        assertEquals("", a.getSharedPreferences("data", 0).getString("isShowAd", null));
        // Both native slots, on the main screen and on the history screen, are still visible after
        // the start.
        assertEquals(View.VISIBLE, a.findViewById(R.id.templateAdView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_templateAdView).getVisibility());
    }

    /**
     * Puts the template inside a parent first, so the parent's child count shows whether release()
     * took it out again.
     */
    static TemplateView template(Context c, FrameLayout parent) {
        TemplateView t = new TemplateView(c);
        parent.addView(t);
        return t;
    }

    @Test
    public void managersHonourFlagAndThrottle() {
        Context c = RuntimeEnvironment.getApplication();
        FrameLayout banner = new FrameLayout(c);
        BannerAdManager.getInstance().loadAd(c, banner);
        // With isShowAd not yet "1", loadAd adds nothing to the banner container and sets both
        // native templates to GONE.
        assertEquals(0, banner.getChildCount());
        TemplateView off = new TemplateView(c), historyOff = new TemplateView(c);
        NativeAdManager.getInstance().loadNativeAd(c, off);
        HistoryNativeAdManager.getInstance().loadNativeAd(c, historyOff);
        assertEquals(View.GONE, off.getVisibility());
        assertEquals(View.GONE, historyOff.getVisibility());

        Preferences.getInstance().putString("isShowAd", "1");
        BannerAdManager.getInstance().loadAd(c, banner);
        // Now that the flag is "1", the first load puts an AdView into the container as its first
        // child.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        FrameLayout second = new FrameLayout(c);
        BannerAdManager.getInstance().loadAd(c, second);
        // A second load right after the first, into a fresh container, adds nothing.
        assertEquals(0, second.getChildCount());

        // release() empties the parent of the kept template: the first, as the second came within 30 s
        FrameLayout n1 = new FrameLayout(c), n2 = new FrameLayout(c), h1 = new FrameLayout(c), h2 = new FrameLayout(c);
        NativeAdManager.getInstance().loadNativeAd(c, template(c, n1));
        NativeAdManager.getInstance().loadNativeAd(c, template(c, n2));
        NativeAdManager.getInstance().release();
        HistoryNativeAdManager.getInstance().loadNativeAd(c, template(c, h1));
        HistoryNativeAdManager.getInstance().loadNativeAd(c, template(c, h2));
        HistoryNativeAdManager.getInstance().release();
        assertEquals(0, n1.getChildCount() + h1.getChildCount());
        // Only the templates from the second loads stay: n2 and h2 hold one each, so 1 + 1 = 2,
        // while n1 and h1 are empty, 0 + 0.
        assertEquals(2, n2.getChildCount() + h2.getChildCount());

        // The stand-in never fills a rewarded ad: showing one not loaded does nothing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Showing is tried both before any load and after a load request; neither attempt may
        // start an activity or open a dialog.
        RewardedAdManager.getInstance().showRewardedAd(activity);
        RewardedAdManager.getInstance().loadRewardedAd(activity);
        RewardedAdManager.getInstance().showRewardedAd(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
