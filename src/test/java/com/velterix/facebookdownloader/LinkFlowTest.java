/*
 * Drives the URL tab end to end against a local server that TestSupport starts over a temp folder
 * of videos. Each test launches MainActivity, switches to the URL page and then acts through
 * clipboard pastes, dialog clicks or direct DownloadController and DownloadTaskManager calls.
 * Background work is awaited by polling with TestSupport.runUntil and idling the main looper. A
 * provider registered under the "media" authority records every path handed to the media scanner,
 * so finished downloads can be checked as scanned. tearDown stops the server and resets the
 * singletons, so each test starts with empty history and fresh managers.
 */
package com.velterix.facebookdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatEditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velterix.facebookdownloader.activity.MainActivity;
import com.liulishuo.filedownloader.FileDownloader;
import com.velterix.facebookdownloader.db.HistoryManager;
import com.velterix.facebookdownloader.download.DownloadTaskManager;
import com.velterix.facebookdownloader.util.FileUtil;
import com.velterix.facebookdownloader.dialog.LoginTipDialog;
import com.velterix.facebookdownloader.dialog.MultipVideoDialog;
import com.velterix.facebookdownloader.download.DownloadController;
import com.velterix.facebookdownloader.history.BrowserFragment;
import com.velterix.facebookdownloader.model.VideoInfo;
import com.velterix.facebookdownloader.player.PlayerActivity;
import com.velterix.facebookdownloader.model.DownloadHistory;

import facebook.standin.FacebookServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LinkFlowTest {
    /**
     * Local server that answers the links and video URLs from the videos folder; stopping it
     * mid-test makes later requests fail.
     */
    private FacebookServer facebook;
    /**
     * Temp folder the server serves files from; a file's name is the video id used in the links.
     */
    private File videos;
    /**
     * 200 KiB of content; the downloaded file is compared with it byte for byte, and its length is
     * the SD size the options dialog shows.
     */
    private byte[] video = new byte[200 * 1024];
    private MainActivity activity;

    /** The media store's scanner, as far as MediaScannerConnection reaches it: records the paths. */
    public static class MediaStoreScanner extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, and copy-on-write
         * because scans may be reported off the test thread; it is never cleared, so checks look
         * for one path with contains instead of counting entries.
         */
        static final List<String> scanned = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The arg of each call is recorded as given; pastedLinkIsDownloaded expects the
            // downloaded file's absolute path to arrive here.
            scanned.add(arg);
            return null;
        }

        /**
         * Only call is exercised, so the other provider operations do nothing and return null or
         * 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Registered before the activity is launched, so scanner calls made during the flows reach
        // this provider.
        Robolectric.setupContentProvider(MediaStoreScanner.class, "media");
        videos = Files.createTempDirectory("videos").toFile();
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(video);
        // Named 1234 to match the id in the v=1234 links and the /v/1234.mp4 URL used below.
        Files.write(new File(videos, "1234.mp4").toPath(), video);
        facebook = TestSupport.startFacebook(videos);
        // Storage permissions are granted before launch, so the flows run as if the user had
        // already accepted them.
        shadowOf(MyApplication.getInstance()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity starts on its default tab, and page 1 is the URL tab where the paste button
        // lives.
        activity = MainActivityTest.launch(false);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling lets the page change and any posted UI work finish before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        facebook.stop();
        // Singletons hold history, download tasks and preferences, which would otherwise leak into
        // the next test.
        TestSupport.resetSingletons();
    }

    /**
     * The paste button reads the primary clip, so a link goes through the clipboard rather than
     * straight into the text field.
     */
    private void paste(String link) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        activity.findViewById(R.id.pasteBtn).performClick();
    }

    @Test
    public void pastedLinkIsDownloaded() throws Exception {
        paste("http://m.facebook.com/watch/?v=1234");
        // The options dialog appears only after the pasted page has been fetched and parsed, so
        // the test polls for up to 10 seconds.
        assertTrue(TestSupport.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MultipVideoDialog, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A successful paste stores "1" under isFirst in the "data" preferences.
        assertEquals("1", activity.getSharedPreferences("data", 0).getString("isFirst", ""));
        View sdSize = dialog.findViewById(R.id.multipDialog_sdSizeTv);
        View hdSpinner = dialog.findViewById(R.id.multipDialog_hd_lottieView);
        // The size probe is finished once the SD size is shown and the HD spinner is gone; only
        // then is the SD row clicked.
        assertTrue(TestSupport.runUntil(() -> sdSize.getVisibility() == View.VISIBLE
                && hdSpinner.getVisibility() == View.GONE, 10000));
        // Choosing SD inserts the history row at once, so page 0 already holds exactly one row
        // right after the click.
        dialog.findViewById(R.id.multipDialog_sdRl).performClick();

        List<DownloadHistory> rows = HistoryManager.getInstance(activity).queryPage(0);
        assertEquals(1, rows.size());
        DownloadHistory row = rows.get(0);
        File file = new File(row.getFilePath(), row.getFileName());
        // row is a snapshot, so the status is read fresh by id while the file grows to the full
        // 200 KiB; the wait allows 20 seconds.
        assertTrue(TestSupport.runUntil(() -> file.length() == video.length
                && HistoryManager.getInstance(activity).queryByHistoryId(row.getHistoryId()).get(0).getDownloadStatus() == -3, 20000));
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        // The stored name is 32 lowercase hex digits plus .mp4, the shape FileUtil.buildFileName
        // gives.
        assertTrue(row.getFileName().matches("[0-9a-f]{32}\\.mp4"));
        // The user name comes from the publisher of the served page for id 1234.
        assertEquals("Page 1234", row.getUserName());
        assertEquals(FileUtil.getDownloadDir(activity), row.getFilePath());
        assertTrue(TestSupport.runUntil(() -> MediaStoreScanner.scanned.contains(file.getAbsolutePath()), 5000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playImg).getVisibility());
        assertEquals(activity.getString(R.string.download_suc), ShadowToast.getTextOfLatestToast());

        // another download, of another size, leaves the card's row as it is
        Files.write(new File(videos, "77.mp4").toPath(), new byte[1000]);
        // The second task is built by hand with a different id and size (1000 bytes) and is
        // started directly, bypassing the dialog.
        DownloadHistory other = new DownloadHistory();
        other.setHistoryId("77");
        other.setDownloadUrl("http://video.facebook.com/v/77.mp4");
        other.setFilePath(row.getFilePath());
        other.setFileName("77.mp4");
        HistoryManager.getInstance(activity).insert(other);
        DownloadTaskManager.getInstance().download(other);
        assertTrue(TestSupport.runUntil(() -> new File(row.getFilePath(), "77.mp4").exists(), 10000));
        // The condition is always false, so this just waits one second for any stray updates from
        // the second task to land.
        TestSupport.runUntil(() -> false, 1000);
        // The first row still holds the first video's length, so the other task's progress never
        // overwrote it.
        assertEquals(video.length, HistoryManager.getInstance(activity).queryByHistoryId(row.getHistoryId()).get(0).getTotalSize());
    }

    @Test
    public void badLinksPagesWithoutVideoAndFailuresAreReported() throws Exception {
        AppCompatEditText urlText = activity.findViewById(R.id.urlEt);
        // A host outside Facebook turns the text red and shows the not_facebook_link toast.
        paste("http://example.com/watch/?v=1234");
        assertEquals(activity.getColor(R.color.red), urlText.getCurrentTextColor());
        assertEquals(activity.getString(R.string.not_facebook_link), ShadowToast.getTextOfLatestToast());

        // No file named 999 exists, so the fetched page has no video and the login tip dialog
        // shows instead of the options dialog.
        String noVideo = "http://m.facebook.com/watch/?v=999";
        paste(noVideo);
        // A valid link sets the text colour back to black.
        assertEquals(activity.getColor(R.color.black), urlText.getCurrentTextColor());
        assertTrue(TestSupport.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginTipDialog, 10000));
        // The login button switches to tab 0 and loads the pasted link in the browser fragment's
        // WebView.
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        WebView browser = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BrowserFragment) browser = (WebView) fragment.getView();
        }
        assertEquals(noVideo, shadowOf(browser).getLastLoadedUrl());

        // With the server stopped, fetching a valid link fails and the request_failed toast is
        // shown.
        facebook.stop();
        paste("http://m.facebook.com/watch/?v=1234");
        assertTrue(TestSupport.runUntil(() -> activity.getString(R.string.request_failed)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void optionsDialogWatchesOrDownloadsAndMarksHdUnavailable() throws Exception {
        // Calling the controller with a ready VideoInfo (URL, id, publisher) skips pasting and
        // parsing and goes straight to the options dialog.
        DownloadController.getInstance().startDownload(activity,
                new VideoInfo("http://video.facebook.com/v/1234.mp4", "1234", "Page 1234"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView sdSize = dialog.findViewById(R.id.multipDialog_sdSizeTv);
        View hdRow = dialog.findViewById(R.id.multipDialog_hdRl);
        assertTrue(TestSupport.runUntil(() -> sdSize.getText().length() > 0
                && dialog.findViewById(R.id.multipDialog_hd_lottieView).getVisibility() == View.GONE, 10000));
        // The SD size is the served file's length, formatted and shown in parentheses after a
        // leading space.
        assertEquals(" (" + Formatter.formatFileSize(activity, video.length) + ")", sdSize.getText().toString());
        // No HD source exists, so the HD row gets the cancel background, and clicking it leaves
        // the dialog open.
        assertEquals(R.drawable.dialog_multip_video_item_cancel_bg, shadowOf(hdRow.getBackground()).getCreatedFromResId());
        hdRow.performClick();
        assertTrue(dialog.isShowing());
        // Watching starts PlayerActivity with a DownloadHistory under the "bean" extra that
        // carries the video URL.
        dialog.findViewById(R.id.dialogDownload_watchRl).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://video.facebook.com/v/1234.mp4",
                ((DownloadHistory) player.getSerializableExtra("bean")).getDownloadUrl());
        // The player is built from that exact intent; its first content child is a VideoView given
        // the same URL.
        PlayerActivity playing = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        VideoView videoView = (VideoView) ((ViewGroup) playing.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://video.facebook.com/v/1234.mp4", shadowOf(videoView).getVideoPath());
        // Watching stores no history row.
        assertTrue(HistoryManager.getInstance(activity).queryPage(0).isEmpty());
    }

    @Test
    public void optionsDialogShowsOnTheActivityThatAsks() {
        VideoInfo info = new VideoInfo("http://video.facebook.com/v/1234.mp4", "1234", "Page 1234");
        // The first activity gets a dialog, which is dismissed before the activity is launched
        // again.
        DownloadController.getInstance().startDownload(activity, info);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        MainActivity restarted = MainActivityTest.launch(false); // as after a language change
        DownloadController.getInstance().startDownload(restarted, info);
        shadowOf(Looper.getMainLooper()).idle();
        // The second dialog's context wraps the restarted activity, so the controller uses the
        // activity passed on each call rather than one it kept from before.
        assertSame(restarted, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void runningDownloadShowsNotificationLeadingToHistory() throws Exception {
        // The socket listens on a free loopback port but never accepts, so the download hangs
        // while still running and its notification stays up; try-with-resources closes the socket
        // at the end.
        try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            DownloadHistory history = new DownloadHistory();
            history.setHistoryId("stalled");
            history.setDownloadUrl("http://127.0.0.1:" + stalled.getLocalPort() + "/v/1.mp4");
            history.setFilePath(FileUtil.getDownloadDir(activity));
            history.setFileName("stalled.mp4");
            DownloadTaskManager.getInstance().download(history);
            ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
            // The notification is posted from the download's progress path, so the test polls for
            // up to 10 seconds.
            assertTrue(TestSupport.runUntil(() -> notifications.size() > 0, 10000));
            Notification notification = notifications.getAllNotifications().get(0);
            assertEquals(R.layout.notification_download, notification.contentView.getLayoutId());
            // The content intent, replayed into a new MainActivity, opens it on tab 2, the history
            // tab.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            assertEquals(2, ((ViewPager) opened.findViewById(R.id.viewpager)).getCurrentItem());
            // leaving the URL screen dismisses the notifications
            Robolectric.buildActivity(MainActivity.class).setup().pause();
            assertEquals(0, notifications.size());
            // Pausing every task stops the hanging download from outliving the test.
            FileDownloader.getImpl().pauseAll();
        }
    }
}
