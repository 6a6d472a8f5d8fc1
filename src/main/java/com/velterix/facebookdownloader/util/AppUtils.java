/*
 * Static helpers that the screens call to leave the app or handle files. They open Facebook, an
 * app or its store page, share, restart, use the clipboard, check links, and stop or delete a
 * download. Every helper that launches something builds an Intent and falls back when nothing can
 * take it: Facebook falls back to the mobile site, the store app to the store web page, and a
 * missing app to its store page. No state is kept; each call works only from its arguments.
 */
package com.velterix.facebookdownloader.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.FileDownloader;
import com.velterix.facebookdownloader.R;
import com.velterix.facebookdownloader.activity.MainActivity;
import com.velterix.facebookdownloader.base.MediaScanner;
import com.velterix.facebookdownloader.event.VideoWrapper;
import com.velterix.facebookdownloader.model.DownloadHistory;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class AppUtils {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String FACEBOOK_SITE = "https://m.facebook.com/";
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the Facebook app, or the mobile site when the app is not installed.
     */
    public static void openFacebook(Activity activity) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher screen, and that null selects the site fallback.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(FACEBOOK_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_SITE));
        }
        activity.startActivity(intent);
    }

    /**
     * Opens an installed app, or its store page when it is not installed.
     */
    public static void openApp(Activity activity, String packageName) {
        // This is the same null test as in openFacebook, but here the fallback is the app's store
        // page.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openPlayStore(activity, packageName);
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * The store app's page for the package, or the store's web page when no store app is there.
     */
    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity is null when no app handles market: links, as on a device without a
        // store app. The same intent then points at the store's https page, which a browser can
        // open.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(STORE_PAGE + packageName));
        }
        // Needed because context may be an application context, and starting an activity from
        // outside an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the app name, a space, and the store link for this app's own package
        // name.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " " + STORE_PAGE + activity.getPackageName());
        // A null title shows the system chooser without a heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Starts the main screen again in a new task, so every screen is created with the saved
     * language.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity of the existing task before
        // MainActivity starts, so no screen of the old task survives.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * The clipboard's first item as text, trimmed; "" when the clipboard is empty.
     */
    public static String getClipboardText(Context context, ClipboardManager clipboardManager) {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns a uri or intent item into text, so a copied link is read
        // whatever form the item takes.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        // Trimmed so that a link pasted with spaces or a trailing newline still parses as a url.
        return text == null ? "" : text.toString().trim();
    }

    /**
     * True for links on facebook.com or its subdomains (www., m., web.) and on fb.watch.
     */
    public static boolean isFacebookUrl(String url) {
        // A string without a scheme, such as m.facebook.com/watch, parses with no host; so does an
        // empty string, and both give false.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Lowercased so that a host such as M.FACEBOOK.COM still matches the comparisons.
        host = host.toLowerCase();
        // The leading dot in ".facebook.com" lets m.facebook.com match but keeps out a host such
        // as notfacebook.com. fb.watch matches only exactly, never a subdomain of it.
        return host.equals("facebook.com") || host.endsWith(".facebook.com") || host.equals("fb.watch");
    }

    private static Intent videoIntent(Activity activity, String filePath) {
        // The authority must be this app's package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException when the file lies outside the paths that provider is
        // configured for.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content uri without holding a storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareVideo(Activity activity, DownloadHistory history) {
        Intent intent = videoIntent(activity, history.getFilePath() + File.separator + history.getFileName());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Hands the video to the Facebook app to post it; without that app, opens its store page.
     */
    public static void repostVideo(Activity activity, String filePath) {
        Intent intent = videoIntent(activity, filePath);
        // setPackage limits the intent to the Facebook app; when that app is missing,
        // startActivity throws ActivityNotFoundException, which is caught below.
        intent.setPackage(FACEBOOK_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openPlayStore(activity, FACEBOOK_PACKAGE);
        }
    }

    /**
     * Stops the download, removes its task data and file, and posts VideoWrapper so the history
     * list and database drop the row.
     */
    public static void deleteDownload(Context context, DownloadHistory history) {
        String filePath = history.getFilePath() + File.separator + history.getFileName();
        // Paused first so the task stops writing before clear removes both its stored record and
        // the file at filePath.
        FileDownloader.getImpl().pause(history.getDownloadTaskId());
        FileDownloader.getImpl().clear(history.getDownloadTaskId(), filePath);
        // The result is ignored, so a file that is already gone is not an error.
        new File(filePath).delete();
        EventBus.getDefault().post(new VideoWrapper(history));
    }

    public static void dismissNotifications(Context context) {
        // Cancels every notification this app has posted, not only the download ones.
        NotificationUtil.getNotificationManager(context).cancelAll();
    }

    /**
     * Hands a finished file to the media scanner, so galleries list it.
     */
    public static void handleCompletedFile(Context context, String filePath) {
        // Creating the MediaScanner is the whole call; no reference to it is kept.
        new MediaScanner(context, new File(filePath));
    }
}
