/*
 * Hosts a three-page ViewPager (browser, URL entry, history) tied to a TabLayout, a toolbar whose
 * navigation icon toggles a left-side drawer, and delete/select-all buttons shown only on the
 * history page. onCreate binds views, wires listeners, builds the tabs and toolbar, then starts
 * permission, remote-config and SDK setup. Work with the fragments goes through the default
 * EventBus: the activity posts events such as StepEvent, MarkerEvent, VisibleFlag and
 * ClearCookiesEvent. While registered between onStart and onStop, it reacts to RefreshEvent,
 * StepEvent, LoginEvent and EnabledFlag. The editMode field links the back button, the page-change
 * listener and the toolbar buttons on the history page.
 */
package com.velterix.facebookdownloader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import core.client.sdk.SdkClient;

import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.history2.TabPagerAdapter;
import com.velterix.facebookdownloader.base.BaseActivity;
import com.velterix.facebookdownloader.event.ClearCookiesEvent;
import com.velterix.facebookdownloader.event.EnabledFlag;
import com.velterix.facebookdownloader.event.HelpEvent;
import com.velterix.facebookdownloader.event.LoginEvent;
import com.velterix.facebookdownloader.event.MarkerEvent;
import com.velterix.facebookdownloader.event.RefreshEvent;
import com.velterix.facebookdownloader.event.StepEvent;
import com.velterix.facebookdownloader.event.UrlEvent;
import com.velterix.facebookdownloader.event.VisibleFlag;
import com.velterix.facebookdownloader.history.BrowserFragment;
import com.velterix.facebookdownloader.history.HistoryFragment;
import com.velterix.facebookdownloader.history.LinkFragment;
import com.velterix.facebookdownloader.util.AppUtils;
import com.velterix.facebookdownloader.util.Logger;
import com.velterix.facebookdownloader.util.PermissionUtil;
import com.velterix.facebookdownloader.util.Preferences;
import com.velterix.facebookdownloader.util.RemoteConfig;
import com.velterix.facebookdownloader.views.DrawableTextView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Fragments and titles are appended in the same order in initTabs, so index 0 is the browser,
     * 1 the link page and 2 history; several methods hard-code index 2 as the history tab.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private ImageView goToFbImage;
    private ImageView delAllImage;
    private ImageView selectAllImage;
    private DrawerLayout drawerLayout;
    private DrawableTextView howToUseView;
    private RelativeLayout insaveAdsLayout;
    private RelativeLayout flashlightAdsLayout;
    private RelativeLayout magnifyingAdsLayout;
    private DrawableTextView policyView;
    private DrawableTextView settingView;
    private DrawableTextView logOutView;

    /**
     * Needs viewPager and tabLayout already bound by bindViews. setupWithViewPager creates the
     * tabs from the adapter, so the custom tab views can only be attached after it in the loop
     * below. The offscreen limit equals the page count (3), which keeps all three fragments alive
     * while switching.
     */
    private void initTabs() {
        BrowserFragment browserFragment = new BrowserFragment();
        LinkFragment linkFragment = new LinkFragment();
        HistoryFragment historyFragment = new HistoryFragment();

        fragments.add(browserFragment);
        fragments.add(linkFragment);
        fragments.add(historyFragment);

        tabTitles.add(getString(R.string.facebook));
        tabTitles.add(getString(R.string.URL));
        tabTitles.add(getString(R.string.history));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager.setOffscreenPageLimit(tabTitles.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps title colours and the history-only buttons in step whether the page
                // changes by swipe or by tab tap.
                updateTabColors(position);
                updateActionButtons(position);
            }
        });
        // Every tab gets its own custom view with the new-task marker hidden; only an EnabledFlag
        // event shows it again, and only on the history tab.
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = View.inflate(this, R.layout.layout_tab_new_task, null);
            TextView title = view.findViewById(R.id.title);
            title.setText(tabTitles.get(i));
            View newTaskIv = view.findViewById(R.id.newTaskIv);
            newTaskIv.setVisibility(View.INVISIBLE);
            tab.setCustomView(view);
        }
        // Highlights the first tab because the pager starts at page 0; a later setCurrentItem(2)
        // from onCreate fires onPageSelected and recolours.
        updateTabColors(0);
    }

    private void bindClickListeners() {
        goToFbImage.setOnClickListener(this);
        howToUseView.setOnClickListener(this);
        flashlightAdsLayout.setOnClickListener(this);
        magnifyingAdsLayout.setOnClickListener(this);
        insaveAdsLayout.setOnClickListener(this);
        policyView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        logOutView.setOnClickListener(this);
        delAllImage.setOnClickListener(this);
        selectAllImage.setOnClickListener(this);
        // Runs here because logOutView is already bound; the log-out entry is shown only when a
        // non-empty "fbCookie" is stored.
        updateLogOutVisibility();
    }

    private void initAppServices() {
        PermissionUtil.requestStoragePermission(this, null);
    }

    private void initAdsManager() {
        RemoteConfig.getInstance().fetchRemoteConfig(this);
    }

    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_new_menu_24);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);
        goToFbImage = findViewById(R.id.goToFbImg);
        delAllImage = findViewById(R.id.delAllImg);
        selectAllImage = findViewById(R.id.selectAllImg);
        drawerLayout = findViewById(R.id.diawerlayout);
        howToUseView = findViewById(R.id.how_to_use);
        insaveAdsLayout = findViewById(R.id.insave_ads);
        flashlightAdsLayout = findViewById(R.id.flashlight_ads);
        magnifyingAdsLayout = findViewById(R.id.magnifying_ads);
        policyView = findViewById(R.id.policy);
        settingView = findViewById(R.id.setting);
        logOutView = findViewById(R.id.logOut);
    }

    private void updateLogOutVisibility() {
        // The empty-string default counts as no cookie, so the entry is hidden; LoginEvent and the
        // log-out dialog call this again to refresh it.
        String fbCookie = Preferences.getInstance().getString("fbCookie", "");
        logOutView.setVisibility(TextUtils.isEmpty(fbCookie) ? View.GONE : View.VISIBLE);
    }

    /**
     * The selected tab title turns white and the others grey. When the history tab (index 2) is
     * selected, the marker is hidden on every tab, which clears the new-task indicator. The null
     * branch inflates a replacement view if a tab has lost its custom view.
     */
    private void updateTabColors(int selectedPosition) {
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            int color = Color.parseColor(selectedPosition == i ? "#ffffff" : "#979797");
            View customView = tab.getCustomView();
            if (customView == null) {
                customView = LayoutInflater.from(this).inflate(R.layout.layout_tab_new_task, null);
                TextView title = customView.findViewById(R.id.title);
                title.setTextColor(color);
                if (selectedPosition == 2) {
                    View newTaskIv = customView.findViewById(R.id.newTaskIv);
                    newTaskIv.setVisibility(View.INVISIBLE);
                }
                tab.setCustomView(customView);
            } else {
                TextView title = customView.findViewById(R.id.title);
                title.setTextColor(color);
                if (selectedPosition == 2) {
                    View newTaskIv = customView.findViewById(R.id.newTaskIv);
                    newTaskIv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // 1 while the history tab is in selection (delete) mode, 0 otherwise
    private int editMode = 0;
    /**
     * Flips on each select-all tap, so the posted VisibleFlag values run true, false, true and so
     * on, starting with true.
     */
    private boolean selectAllChecked = true;

    /**
     * Only page 2 shows either button: in edit mode select-all replaces delete, otherwise delete
     * shows. Example: position 2 with editMode 1 gives delete GONE and select-all VISIBLE; any
     * other position hides both.
     */
    private void updateActionButtons(int position) {
        if (position != 2) {
            delAllImage.setVisibility(View.GONE);
            selectAllImage.setVisibility(View.GONE);
        } else {
            if (editMode == 1) {
                delAllImage.setVisibility(View.GONE);
                selectAllImage.setVisibility(View.VISIBLE);
            } else {
                delAllImage.setVisibility(View.VISIBLE);
                selectAllImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirming stores an empty "fbCookie", which updateLogOutVisibility reads as logged out, and
     * posts ClearCookiesEvent for subscribers. Cancel has no listener and only closes the dialog.
     */
    public void showLogOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.quit_fb));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Preferences.getInstance().putString("fbCookie", "");
                EventBus.getDefault().post(new ClearCookiesEvent());
                updateLogOutVisibility();
                drawerLayout.closeDrawers();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // On the browser page, back first tries to navigate the browser fragment's own history.
        // The fragment is found by scanning the fragment manager, and the activity finishes only
        // if goBackInHistory returns false.
        if (viewPager.getCurrentItem() == 0) {
            BrowserFragment browserFragment = null;
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof BrowserFragment) {
                        browserFragment = (BrowserFragment) fragment;
                        break;
                    }
                }
            }
            if (browserFragment != null) {
                boolean backed = browserFragment.goBackInHistory();
                if (backed) {
                    return;
                }
            }
        } else if (viewPager.getCurrentItem() == 2) {
            // On the history page in edit mode, back posts RefreshEvent instead of finishing; this
            // activity's own subscriber then resets editMode to 0 and restores the delete button.
            if (editMode == 1) {
                EventBus.getDefault().post(new RefreshEvent());
                return;
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        String packageName;
        Logger.log("*******************");
        // Each case matches a view id bound in bindViews; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.goToFbImg:
                AppUtils.openFacebook(MainActivity.this);
                break;
            case R.id.setting:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
            case R.id.how_to_use:
                EventBus.getDefault().post(new HelpEvent());
                // StepEvent(1) makes the StepEvent subscriber below switch the pager to page 1
                // alongside the help request.
                EventBus.getDefault().post(new StepEvent(1));
                drawerLayout.closeDrawers();
                break;
            // The three promo rows differ only in the package name handed to AppUtils.openApp.
            case R.id.insave_ads:
                packageName = "com.example.downloader.instagram";
                AppUtils.openApp(MainActivity.this, packageName);
                break;
            case R.id.flashlight_ads:
                packageName = "com.example.flashlight";
                AppUtils.openApp(MainActivity.this, packageName);
                break;
            case R.id.magnifying_ads:
                packageName = "com.example.magnifyingglass";
                AppUtils.openApp(MainActivity.this, packageName);
                break;
            case R.id.policy:
                // Switches the pager to page 0 before the UrlEvent carrying the policy address is
                // posted.
                EventBus.getDefault().post(new StepEvent(0));
                EventBus.getDefault().post(new UrlEvent("https://app-policy.example/privacy"));
                drawerLayout.closeDrawers();
                break;
            case R.id.logOut:
                showLogOutDialog();
                break;
            case R.id.delAllImg:
                // Entering edit mode swaps delete for select-all directly and posts MarkerEvent.
                // editMode = 1 is what makes back presses and page changes keep this state.
                editMode = 1;
                selectAllImage.setVisibility(View.VISIBLE);
                delAllImage.setVisibility(View.GONE);
                EventBus.getDefault().post(new MarkerEvent());
                break;
            case R.id.selectAllImg:
                EventBus.getDefault().post(new VisibleFlag(selectAllChecked));
                selectAllChecked = !selectAllChecked;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set on the window before super.onCreate and setContentView, so the keyboard starts
        // hidden and the layout pans instead of resizing when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Order matters: bindViews must run first because every later step uses bound views, and
        // bindClickListeners also reads logOutView for its visibility.
        bindViews();
        bindClickListeners();
        initTabs();
        setupToolbar();
        initAppServices();
        initAdsManager();

        // Initializes the SDK client only when its isInitialized check reports false.
        if (!SdkClient.getInstance().isInitialized()) {
            SdkClient.getInstance().initialize();
        }
        // The extra key is spelled "toHistoty" and callers must use the same spelling; a true
        // value opens the activity on the history page.
        if (getIntent().getBooleanExtra("toHistoty", false)) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        editMode = 0;
        int currentIndex = viewPager.getCurrentItem();
        updateActionButtons(currentIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StepEvent event) {
        // Negative steps are ignored. Buttons are updated for the target page before switching,
        // and setCurrentItem also fires onPageSelected when the page actually changes.
        if (viewPager == null || event == null) {
            return;
        }
        if (event.step < 0) {
            return;
        }
        updateActionButtons(event.step);
        viewPager.setCurrentItem(event.step);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        Logger.log("LoginSucEvent #######");
        updateLogOutVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnabledFlag event) {
        TabLayout.Tab tab;
        if (tabLayout == null || event == null) {
            return;
        }
        tab = tabLayout.getTabAt(2);
        View customView = tab.getCustomView();
        if (customView == null) {
            customView = LayoutInflater.from(this).inflate(R.layout.layout_tab_new_task, null);
            customView.findViewById(R.id.newTaskIv).setVisibility(event.enabled ? View.VISIBLE : View.INVISIBLE);
            tab.setCustomView(customView);
        } else {
            customView.findViewById(R.id.newTaskIv).setVisibility(event.enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events reach this activity only
        // while it is visible; events posted while it is stopped are missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
