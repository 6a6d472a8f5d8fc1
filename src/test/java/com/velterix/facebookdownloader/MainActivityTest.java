/*
 * Helpers here launch MainActivity with a launcher intent and read its tabs, drawer and browser
 * WebView; LinkFlowTest reuses launch. The tests check what startup sets up (tabs, drawer,
 * download library, database, preferences, SDK, permission request), how tab selection recolours
 * titles and toggles the delete-all button, and what each drawer entry does. Nothing runs in the
 * background on its own: every action is followed by idling the main looper, and the drawer's
 * slide is stepped by hand. tearDown resets the singletons between tests.
 */
package com.velterix.facebookdownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.velterix.facebookdownloader.activity.MainActivity;
import com.velterix.facebookdownloader.activity.SettingActivity;
import com.velterix.facebookdownloader.db.HistoryDatabaseManager;
import com.velterix.facebookdownloader.event.LoginEvent;
import com.velterix.facebookdownloader.event.StepEvent;
import com.velterix.facebookdownloader.history.BrowserFragment;
import com.velterix.facebookdownloader.util.Preferences;

import core.client.sdk.SdkClient;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /**
     * A true toHistory adds the "toHistoty" extra, and the activity then opens on tab 2, as the
     * last check of tabsColourAndButtonsFollowSelection shows.
     */
    static MainActivity launch(boolean toHistory) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.velterix.facebookdownloader");
        if (toHistory) intent.putExtra("toHistoty", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs the work posted during setup, such as fragment attachment and tab selection,
        // before the caller inspects views.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each tab carries a custom view whose title TextView is the one recoloured on selection.
     */
    static TextView title(MainActivity a, int i) {
        return ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(i).getCustomView().findViewById(R.id.title);
    }

    static int tab(MainActivity a) {
        return ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /**
     * Returns null when no BrowserFragment is attached.
     */
    static WebView webView(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BrowserFragment) return (WebView) f.getView();
        }
        return null;
    }

    // No frames are drawn here: step the drawer's slide as a draw would
    static void settle(DrawerLayout drawer) {
        // Advancing the clock by a second lets the drawer's animation time pass; computeScroll
        // then moves the drawer to where that time puts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void startSetsUpAppAndShowsTabsAndDrawer() {
        MainActivity a = launch(false);
        // The three tab titles are facebook, URL and history, in that order.
        assertEquals(3, ((TabLayout) a.findViewById(R.id.tablayout)).getTabCount());
        String[] titles = {"facebook", "URL", "history"};
        for (int i = 0; i < 3; i++) assertEquals(titles[i], title(a, i).getText().toString());

        DrawerLayout drawer = a.findViewById(R.id.diawerlayout);
        ViewGroup toolbar = a.findViewById(R.id.toolbar);
        View menu = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation toggle is its ImageButton child; if there are several, the
            // last one is kept.
            if (toolbar.getChildAt(i) instanceof ImageButton) menu = toolbar.getChildAt(i);
        }
        menu.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        menu.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        // Startup hands the download library the application context and installs a
        // connection-count rule; 200 MiB gets 3 connections, in line with FileSizeLevelProvider.
        assertSame(RuntimeEnvironment.getApplication(), FileDownloadHelper.getAppContext());
        assertEquals(3, CustomComponentHolder.getImpl().determineConnectionCount(0, "u", "p", 200L << 20));
        assertTrue(HistoryDatabaseManager.getInstance().getReadableDatabase().isOpen());
        // Startup writes isShowAd, opens the history database and initialises SdkClient.
        assertTrue(a.getSharedPreferences("data", 0).contains("isShowAd"));
        assertTrue(SdkClient.getInstance().isInitialized());
        // Startup asks for permissions with request code 12.
        assertEquals(12, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void tabsColourAndButtonsFollowSelection() {
        MainActivity a = launch(false);
        View delete = a.findViewById(R.id.delAllImg);
        assertEquals(View.GONE, delete.getVisibility());
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(2).view.performClick();
        idle();
        assertEquals(2, tab(a));
        for (int i = 0; i < 3; i++) {
            // Only the selected title is white; the others are grey.
            assertEquals(Color.parseColor(i == 2 ? "#ffffff" : "#979797"), title(a, i).getCurrentTextColor());
        }
        // The delete-all button shows only on the history tab.
        assertEquals(View.VISIBLE, delete.getVisibility());

        // A StepEvent posted on the default EventBus moves the pager to the given page; here page
        // 1 hides delete-all again.
        EventBus.getDefault().post(new StepEvent(1));
        idle();
        assertEquals(1, tab(a));
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(Color.parseColor("#ffffff"), title(a, 1).getCurrentTextColor());

        assertEquals(2, tab(launch(true)));
    }

    @Test
    public void drawerEntriesDoTheirJobs() {
        // isFirst is set to "1" before launch, and the guide card stays hidden until the
        // how_to_use entry is clicked.
        Preferences.getInstance().putString("isFirst", "1");
        MainActivity a = launch(false);
        View guide = a.findViewById(R.id.howToUseCard);
        assertEquals(View.GONE, guide.getVisibility());
        click(a, R.id.how_to_use);
        assertEquals(1, tab(a));
        assertEquals(View.VISIBLE, guide.getVisibility());

        // The policy entry switches to the browser tab and loads the policy page there.
        click(a, R.id.policy);
        assertEquals(0, tab(a));
        assertEquals("https://app-policy.example/privacy", shadowOf(webView(a)).getLastLoadedUrl());

        click(a, R.id.setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        View logOut = a.findViewById(R.id.logOut);
        assertEquals(View.GONE, logOut.getVisibility());
        // The log-out entry shows only after a LoginEvent, once a cookie is present in both
        // CookieManager and fbCookie.
        CookieManager.getInstance().setCookie("https://m.facebook.com/", "c_user=42");
        Preferences.getInstance().putString("fbCookie", "c_user=42");
        EventBus.getDefault().post(new LoginEvent());
        idle();
        assertEquals(View.VISIBLE, logOut.getVisibility());
        click(a, R.id.logOut);
        // Confirming the dialog stores fbCookie as an empty string, even though "x" is passed as
        // the default when reading it back, removes the WebView cookies and hides the entry again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", Preferences.getInstance().getString("fbCookie", "x"));
        assertEquals(View.GONE, logOut.getVisibility());
        assertNull(CookieManager.getInstance().getCookie("https://m.facebook.com/"));

        // The ad entry opens a store details link for another app.
        click(a, R.id.flashlight_ads);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("details?id=com.example.flashlight"));

        // The header icon opens the mobile Facebook site through an intent rather than the in-app
        // browser.
        click(a, R.id.goToFbImg);
        assertEquals("https://m.facebook.com/", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
