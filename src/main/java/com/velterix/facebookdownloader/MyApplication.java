/*
 * Sets up process-wide state once, when the app process starts. It keeps a static handle to
 * itself, then initialises Preferences, the history database and FileDownloader, in that order.
 * Code without a Context reaches the application through getInstance and getAppContext, so both
 * need onCreate to have run first.
 */
package com.velterix.facebookdownloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.velterix.facebookdownloader.db.HistoryDatabaseManager;
import com.velterix.facebookdownloader.history2.FileSizeLevelProvider;
import com.velterix.facebookdownloader.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Application entry: sets up Preferences, the history database and FileDownloader, whose
 * connection count per task comes from FileSizeLevelProvider.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Throws NullPointerException if called before onCreate has assigned instance.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so getInstance and getAppContext already work while
        // those calls run.
        instance = this;
        Preferences.getInstance().init(this);
        HistoryDatabaseManager.getInstance().init(this);
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCountAdapter(new FileSizeLevelProvider())
                .commit();
    }
}
