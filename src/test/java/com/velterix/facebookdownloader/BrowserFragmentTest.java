/*
 * Drives BrowserFragment inside a launched MainActivity through its shadow WebView: loads,
 * EventBus messages, a simulated page finish for cookie handling, and back presses. The shadow
 * loads nothing from a network; it only records urls, scripts and goBack calls, and the asserts
 * read those records.
 */
package com.velterix.facebookdownloader;

import static com.velterix.facebookdownloader.MainActivityTest.idle;
import static com.velterix.facebookdownloader.MainActivityTest.launch;
import static com.velterix.facebookdownloader.MainActivityTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.velterix.facebookdownloader.activity.MainActivity;
import com.velterix.facebookdownloader.event.ClearCookiesEvent;
import com.velterix.facebookdownloader.event.StepEvent;
import com.velterix.facebookdownloader.event.UrlEvent;
import com.velterix.facebookdownloader.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class BrowserFragmentTest {
    static final String HOME = "https://m.facebook.com/";

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void browserShowsFacebookStoresLoginAndStepsBack() {
        MainActivity a = launch(false);
        WebView web = webView(a);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(HOME, shadow.getLastLoadedUrl());

        EventBus.getDefault().post(new UrlEvent("https://m.facebook.com/watch"));
        idle();
        assertEquals("https://m.facebook.com/watch", shadow.getLastLoadedUrl());

        CookieManager.getInstance().setCookie(HOME, "c_user=7");
        // Calls the client's onPageFinished directly, as a real load would, so the c_user cookie
        // set above is found and stored.
        shadow.getWebViewClient().onPageFinished(web, HOME);
        idle();
        assertTrue(Preferences.getInstance().getString("fbCookie", "").contains("c_user=7"));
        // A stored login makes the logOut view visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.logOut).getVisibility());
        assertNotNull(shadow.getLastEvaluatedJavascript());

        EventBus.getDefault().post(new ClearCookiesEvent());
        idle();
        // removeAllCookies leaves no cookie for the home url, so getCookie returns null.
        assertNull(CookieManager.getInstance().getCookie(HOME));

        shadow.pushEntryToHistory(HOME);
        shadow.pushEntryToHistory("https://m.facebook.com/watch");
        // Two history entries make canGoBack true, so the first back press goes back in the page
        // instead of closing the activity.
        a.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(a.isFinishing());
        // With one entry left there is nothing to go back to, so the second back press finishes
        // the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noLoginWithoutCUserAndBackOffBrowserTabCloses() {
        MainActivity a = launch(false);
        WebView web = webView(a);
        ShadowWebView shadow = shadowOf(web);
        CookieManager.getInstance().setCookie(HOME, "datr=abc");
        shadow.getWebViewClient().onPageFinished(web, HOME);
        idle();
        assertEquals("", Preferences.getInstance().getString("fbCookie", ""));
        assertEquals(View.GONE, a.findViewById(R.id.logOut).getVisibility());

        EventBus.getDefault().post(new UrlEvent(""));
        idle();
        // The empty url was ignored, so the last loaded url is still the home page.
        assertEquals(HOME, shadow.getLastLoadedUrl());

        shadow.pushEntryToHistory(HOME);
        shadow.pushEntryToHistory("https://m.facebook.com/watch");
        EventBus.getDefault().post(new StepEvent(1));
        idle();
        // After StepEvent(1), back closes the activity without calling goBack, even though the
        // page history holds two entries.
        a.onBackPressed();
        assertEquals(0, shadow.getGoBackInvocations());
        assertTrue(a.isFinishing());
    }
}
