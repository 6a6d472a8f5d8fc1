/*
 * Hosts a JavaScript-enabled WebView with a mobile user agent, and reacts both to page loads and
 * to EventBus messages. Each finished load first checks the cookie for a new login and then runs
 * two scripts from JniString. The fragment registers with EventBus when its view is made and
 * unregisters when the view is destroyed. Url and cookie-clearing messages therefore reach it only
 * while the WebView exists.
 */
package com.velterix.facebookdownloader.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velterix.facebookdownloader.base.BaseFragment;
import com.velterix.facebookdownloader.event.ClearCookiesEvent;
import com.velterix.facebookdownloader.event.LoginEvent;
import com.velterix.facebookdownloader.event.UrlEvent;
import com.velterix.facebookdownloader.jni.JniString;
import com.velterix.facebookdownloader.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Browser tab: Facebook's mobile site in a WebView. A login (a cookie with c_user) is stored as
 * "fbCookie" and announced with LoginEvent; after each page load the page scripts run.
 */
public class BrowserFragment extends BaseFragment {

    private static final String HOME_URL = "https://m.facebook.com/";

    /**
     * Null until onCreateView runs; goBackInHistory and the url handler check for null before
     * using it.
     */
    private WebView webView;

    /**
     * Steps back in the page history. Returns false when there is nothing to go back to.
     */
    public boolean goBackInHistory() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Posts LoginEvent only when the cookie contains c_user and differs from the stored cookie.
     * Reloading pages under the same login therefore stays silent, and a cookie such as datr=abc
     * stores nothing.
     */
    private void saveLoginCookie(String url) {
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null && cookie.contains("c_user")
                && !cookie.equals(Preferences.getInstance().getString("fbCookie", ""))) {
            Preferences.getInstance().putString("fbCookie", cookie);
            EventBus.getDefault().post(new LoginEvent());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(JniString.getMobileUserAgent());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The cookie check runs before the scripts, on every finished load.
                saveLoginCookie(url);
                view.evaluateJavascript(JniString.getJsWithVideoId(), null);
                view.evaluateJavascript(JniString.getJsNoVideoId(), null);
            }
        });
        webView.loadUrl(HOME_URL);
        // Registered here so that it pairs with the unregister in onDestroyView. A view made again
        // registers once more without a second registration still active.
        EventBus.getDefault().register(this);
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UrlEvent event) {
        // A null or empty url is ignored, so the current page stays.
        if (webView != null && !TextUtils.isEmpty(event.url)) {
            webView.loadUrl(event.url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearCookiesEvent event) {
        // The null callback skips the completion report; the stored fbCookie preference is left
        // untouched.
        CookieManager.getInstance().removeAllCookies(null);
    }
}
