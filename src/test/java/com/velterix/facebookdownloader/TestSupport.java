/*
 * Gives the Robolectric tests helpers that act on process-wide state. startFacebook routes plain
 * http requests made through the JVM's default proxy selection to the local FacebookServer, and
 * those proxy properties stay set for the rest of the JVM. runUntil plays host to FileDownloader's
 * service while it pumps the main looper and polls a condition. resetSingletons nulls static
 * fields by reflection. A test starts the server before the app downloads anything, waits with
 * runUntil for its download condition, and calls resetSingletons in teardown.
 */
package com.velterix.facebookdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;

import facebook.standin.FacebookServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What the host would do under Robolectric: serve Facebook through the proxy setting, start
 * FileDownloader's service, advance the main looper; and clear the app's singletons between
 * tests, as a new process would.
 */
public class TestSupport {

    /**
     * Port 0 lets the OS choose a free port, which is read back through getPort(). Only plain http
     * is routed this way, because http.proxyHost does not cover https requests.
     */
    public static FacebookServer startFacebook(File videos) throws IOException {
        FacebookServer server = FacebookServer.start(videos, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /**
     * Runs the main looper (starting FileDownloader's service when the app asks for it) until the
     * condition holds or the time is up; returns the condition.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The cast needs MyApplication.getAppContext() to give the Application itself, so the app
        // must already be created when this is called.
        Application app = (Application) MyApplication.getAppContext();
        // a phone's storage has room; Robolectric's reports none
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // Start ids rise from 1 across the whole call, the way repeated startService calls are
        // numbered for a running service.
        int startId = 0;
        // The condition is checked before each round, so nothing is pumped if it already holds.
        // The deadline is checked only once per round, so the last round can run past it by its
        // own work plus the 20 ms sleep.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Intent started;
            // Drains every queued start request. Each matching intent gets a freshly built and
            // created service instance followed by onStartCommand with flags 0, and intents for
            // other services are simply dropped.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // getComponent() is null for implicit intents, which is why it is checked before
                // the class names are compared.
                if (started.getComponent() != null && FileDownloadService.SharedMainProcessService.class.getName()
                        .equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started)
                            .create().startCommand(0, ++startId);
                }
            }
            // idleFor advances the looper's clock by 50 ms and runs the tasks that fall due, so
            // delayed posts fire without real waiting. The real 20 ms sleep lets work on other
            // threads, such as the server's, move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition that came true right
        // at the deadline still counts.
        return condition.getAsBoolean();
    }

    /** Clears the singletons the app keeps in static fields, as a new process would. */
    public static void resetSingletons() throws Exception {
        // The names are relative to com.velterix.facebookdownloader. If a class is renamed or
        // moved, Class.forName throws ClassNotFoundException and the teardown fails.
        String[] holders = {"util.Preferences", "db.HistoryDatabaseManager", "db.HistoryManager",
                "util.RemoteConfig", "download.DirectoryProvider", "download.DownloadController",
                "ads.BannerAdManager", "ads.NativeAdManager", "ads.HistoryNativeAdManager",
                "ads.RewardedAdManager"};
        for (String holder : holders) {
            Class<?> type = Class.forName("com.velterix.facebookdownloader." + holder);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields named exactly instance or handler are cleared, so any other
                // static state in these classes survives between tests.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && (field.getName().equals("instance") || field.getName().equals("handler"))) {
                    // setAccessible is needed when the field is private. Even with it, setting a
                    // static final field would throw IllegalAccessException.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
