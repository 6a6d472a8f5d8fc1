/*
 * Tests the download history screen end to end. Rows are written straight into HistoryManager,
 * MainActivity is launched from a launcher intent with the history tab selected, and the list is
 * read back through laid-out view holders. Row dates fix the order, newest first, so each test
 * picks dates that set its rows' positions. Status values are FileDownloader codes such as -3
 * (finished) and -2 (paused), and only finished rows get a real file. Every test ends by
 * destroying the activity and resetting singletons.
 */
package com.velterix.facebookdownloader;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.*;
import android.view.View.MeasureSpec;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velterix.facebookdownloader.activity.MainActivity;
import com.velterix.facebookdownloader.db.HistoryManager;
import com.velterix.facebookdownloader.history.HistoryFragment;
import com.velterix.facebookdownloader.download.DirectoryProvider;
import com.velterix.facebookdownloader.history2.DownloadListAdapter.DownloadViewHolder;
import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.player.PlayerActivity;
import com.velterix.facebookdownloader.util.DateUtil;

import facebook.standin.FacebookServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** J8 history list, J9 row menu, J10 multi-select delete, J11 player. */
@RunWith(AppTestRunner.class)
public class HistoryFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tearDown can pause, stop and destroy the activity; it stays null when a test
     * never opens the screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView rv;

    @After
    public void tearDown() throws Exception {
        // Destroying the activity unregisters its fragments, so no subscriber from one test
        // receives the next test's events.
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.resetSingletons();
    }

    private HistoryManager db() {
        return HistoryManager.getInstance(app);
    }

    /**
     * Inserts one record named id.mp4 in the download folder with 1000 of 4000 bytes noted, so
     * unfinished rows show 25%. Only status -3 also writes a 5-byte file, and finished rows report
     * that file as their size.
     */
    private DownloadHistory row(String id, int status, long date, String url) throws Exception {
        DownloadHistory h = new DownloadHistory();
        h.setHistoryId(id);
        h.setFileName(id + ".mp4");
        h.setFilePath(DirectoryProvider.getInstance().getDownloadDir(app));
        h.setDate(date);
        h.setDownloadStatus(status);
        h.setTotalSize(4000);
        h.setCurrentSize(1000);
        h.setCopyLink("https://m.facebook.com/watch/?v=" + id);
        h.setDownloadUrl(url);
        if (status == -3) Files.write(file(h).toPath(), new byte[5]);
        db().insert(h);
        return h;
    }

    private DownloadHistory row(String id, int status, long date) throws Exception {
        return row(id, status, date, null);
    }

    private static File file(DownloadHistory h) {
        return new File(h.getFilePath(), h.getFileName());
    }

    /**
     * Launches MainActivity as the launcher would and selects tab index 2, the history list. It
     * then idles so the first page is loaded before the RecyclerView is looked up.
     */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())).setup();
        activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(2).select();
        idle();
        rv = activity.findViewById(R.id.recyclerview);
        shadowOf(activity).clearNextStartedActivities(); // the storage permission request
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView binds holders only during layout, so the list is measured and laid out at
     * 1080 by 1920 first. A position outside that area gives null.
     */
    private DownloadViewHolder holder(int position) {
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return (DownloadViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    private int count() {
        return rv.getAdapter().getItemCount();
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Reads the status from the database, not from the screen, so it sees the changes that
     * download callbacks store.
     */
    private int status(String historyId) {
        return db().queryByHistoryId(historyId).get(0).getDownloadStatus();
    }

    /**
     * Starts the refresh layout's load-more and advances the main looper three seconds, so its
     * delayed work and animation finish.
     */
    private void pullUp() {
        ((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void listShowsPagesOfEightNewestFirst() throws Exception {
        open();
        assertEquals(VISIBLE, shown(R.id.emptyLl));
        // The activity is destroyed before the rows are inserted, so the next open lists them from
        // scratch.
        controller.pause().stop().destroy();
        // Dates 1000 to 1009 order the ten rows, so r9 is the newest and comes first.
        for (int i = 0; i < 10; i++) row("r" + i, -2, 1000 + i);
        open();
        assertEquals(GONE, shown(R.id.emptyLl));
        // The first page holds eight rows, r9 down to r2.
        assertEquals(8, count());
        assertEquals("r9.mp4", text(holder(0).fileNameText));
        assertEquals("r2.mp4", text(holder(7).fileNameText));
        pullUp();
        // Load-more adds the last two rows, 8 + 2 = 10, with no toast.
        assertEquals(10, count());
        assertEquals("r0.mp4", text(holder(9).fileNameText));
        assertNull(ShadowToast.getTextOfLatestToast());
        pullUp();
        // A further pull adds nothing and shows the noMoreData toast instead.
        assertEquals(10, count());
        assertEquals(app.getString(R.string.noMoreData), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewMadeAgainListsEachRowOnce() throws Exception {
        row("a", -3, 2);
        row("b", -3, 1);
        open();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment history = null;
        for (Fragment f : fm.getFragments()) if (f instanceof HistoryFragment) history = f;
        // Detaching destroys the fragment's view, and the EventBus registration goes with it.
        fm.beginTransaction().detach(history).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(history));
        fm.beginTransaction().attach(history).commitNow();
        idle();
        rv = activity.findViewById(R.id.recyclerview);
        // After attaching again, the remade view lists the two rows once; appending a reload to
        // the old list would give 4.
        assertEquals(2, count());
    }

    @Test
    public void rowsShowTheirStatus() throws Exception {
        // A date in 2020 shows as yyyy-MM-dd, while today's row shows HH:mm.
        long old = new GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis();
        long now = System.currentTimeMillis();
        row("today", -3, now);
        // Dates old+5 down to old+1 put these rows after today's in the order wait, pause, err,
        // run, done, at positions 1 to 5.
        row("wait", 1, old + 5);
        row("pause", -2, old + 4);
        row("err", -4, old + 3);
        DownloadHistory running = row("run", 3, old + 2);
        // Both speed strings appear in the running row's text, average first, then the increase.
        running.setAverageSpeed("3 kB/s");
        running.setIncreaseSpeed("1 kB/s");
        db().update(running);
        row("done", -3, old + 1);
        open();

        DownloadViewHolder wait = holder(1), pause = holder(2), err = holder(3), run = holder(4), done = holder(5);
        assertEquals(DateUtil.formatDate(now, "HH:mm"), text(holder(0).dateText));
        assertEquals(app.getString(R.string.waiting), text(wait.speedText));
        assertEquals(VISIBLE, wait.pauseIcon.getVisibility());
        assertEquals(app.getString(R.string.paused), text(pause.speedText));
        assertEquals(VISIBLE, pause.startIcon.getVisibility());
        assertEquals(VISIBLE, err.errorIcon.getVisibility());
        assertEquals(GONE, err.speedText.getVisibility());
        assertEquals("3 kB/s + 1 kB/s " + app.getString(R.string.acceleration), text(run.speedText));
        // 1000 of 4000 bytes is 25%.
        assertEquals(25, run.progressBar.getProgress());
        assertEquals(Formatter.formatFileSize(app, 1000) + " / " + Formatter.formatFileSize(app, 4000),
                text(run.fileSizeText));
        // A finished row shows the size of its 5-byte file on disk, not the 4000 bytes noted in
        // the record.
        assertEquals(Formatter.formatFileSize(app, 5), text(done.fileSizeText));
        assertEquals("2020-01-02", text(done.dateText));
        assertEquals(GONE, done.speedText.getVisibility());
    }

    @Test
    public void pauseAndResumeButtons() throws Exception {
        File videos = Files.createTempDirectory("videos").toFile();
        byte[] bytes = new byte[300_000];
        // Seed 1 gives the same 300,000 bytes on every run, so the downloaded copy can be compared
        // byte for byte.
        new Random(1).nextBytes(bytes);
        Files.write(new File(videos, "77.mp4").toPath(), bytes);
        // FacebookServer serves the videos folder, which holds 77.mp4.
        FacebookServer facebook = TestSupport.startFacebook(videos);
        try (ServerSocket silent = new ServerSocket(0)) { // accepts, never answers
            // Row 77 is paused with a url on video.facebook.com; row 88 points at the silent
            // socket's local port.
            DownloadHistory paused = row("77", -2, 2, "http://video.facebook.com/v/77.mp4");
            row("88", -1, 1, "http://127.0.0.1:" + silent.getLocalPort() + "/v/88.mp4");
            open();

            holder(0).startIcon.performClick();
            // Tapping start resumes row 77, which must reach -3 within 20 seconds with a file
            // equal to the served bytes.
            assertTrue(TestSupport.runUntil(() -> status("77") == -3, 20_000));
            assertArrayEquals(bytes, Files.readAllBytes(file(paused).toPath()));
            // The row's size now shows the full 300,000 bytes.
            assertEquals(Formatter.formatFileSize(app, bytes.length), text(holder(0).fileSizeText));

            holder(1).startIcon.performClick();
            // Row 88's connection never gets an answer, so its download stays at 6 (started) and
            // can be paused.
            assertTrue(TestSupport.runUntil(() -> status("88") == 6, 10_000));
            holder(1).pauseIcon.performClick();
            assertTrue(TestSupport.runUntil(() -> status("88") == -2, 10_000));
            // Pausing moves the record to -2 and sets the row's text to paused.
            assertEquals(app.getString(R.string.paused), text(holder(1).speedText));
        } finally {
            facebook.stop();
        }
    }

    @Test
    public void tapOnFinishedRowPlaysItsFile() throws Exception {
        // Row gone is finished but its file is deleted; with date 2 it comes first.
        file(row("gone", -3, 2)).delete();
        DownloadHistory done = row("done", -3, 1);
        open();
        holder(0).rootCard.performClick();
        // Tapping a finished row whose file is missing starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        holder(1).rootCard.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The VideoView is the only child of the content frame, so index 0 finds it.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The file exists, so the player received its path on disk rather than the download url.
        assertEquals(file(done).getPath(), shadowOf(video).getVideoPath());
    }

    /**
     * Opens the row's options dialog, clicks the entry only when it is shown, and returns it so
     * the caller can check whether it was offered.
     */
    private View menu(int position, int item) {
        holder(position).moreIcon.performClick();
        idle();
        View entry = ShadowDialog.getLatestDialog().findViewById(item);
        if (entry.getVisibility() == VISIBLE) entry.performClick();
        idle();
        return entry;
    }

    @Test
    public void rowMenuCopiesSharesRepostsAndDeletes() throws Exception {
        // The storage permissions are granted so that delete is offered; without them delete opens
        // no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadHistory h = row("55", -3, 1);
        open();
        menu(0, R.id.tv_copy_url);
        ClipData clip = app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // Copy puts the row's page link on the clipboard, not its download url.
        assertEquals(h.getCopyLink(), clip.getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());

        menu(0, R.id.tv_share);
        // Share opens a chooser wrapping an ACTION_SEND that carries the file as a stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(0, R.id.tv_repost);
        Intent repost = shadowOf(activity).getNextStartedActivity();
        // Either the Facebook app receives the video or, when it is not installed, its store page
        // opens; both outcomes pass.
        assertTrue("com.facebook.katana".equals(repost.getPackage())
                || String.valueOf(repost.getData()).endsWith("id=com.facebook.katana"));

        menu(0, R.id.tv_del);
        // Confirming the dialog removes the file, the list row and the database record, and the
        // empty view comes back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file(h).exists());
        assertEquals(0, count());
        assertTrue(db().queryByHistoryId("55").isEmpty());
        assertEquals(VISIBLE, shown(R.id.emptyLl));
    }

    @Test
    public void rowMenuOffersShareOnlyForFilesAndDeleteOnlyWithPermission() throws Exception {
        // Row lost is finished but its file is deleted; row part is paused and never had a file.
        file(row("lost", -3, 3)).delete();
        row("part", -2, 2);
        open();
        for (int i = 0; i < 2; i++) {
            // Neither row offers share or repost, since neither has a file to send.
            assertEquals(GONE, menu(i, R.id.tv_share).getVisibility());
            assertEquals(GONE, menu(i, R.id.tv_repost).getVisibility());
        }
        // Without the storage permissions, delete opens no dialog and both rows remain.
        menu(1, R.id.tv_del);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, count());
    }

    @Test
    public void multiSelectDeletesCheckedRows() throws Exception {
        // Dates 3, 2 and 1 put a, b and c at positions 0, 1 and 2.
        DownloadHistory a = row("a", -3, 3), c = row("c", -3, 1);
        row("b", -3, 2);
        open();
        // The delete icon enters selection mode and shows a checkbox on every row.
        click(R.id.delAllImg);
        assertEquals(VISIBLE, shown(R.id.delAllLl));
        assertEquals(VISIBLE, holder(0).deleteCheckBox.getVisibility());
        // Select-all toggles: the first click checks all three rows and the second unchecks them.
        click(R.id.selectAllImg);
        for (int i = 0; i < 3; i++) assertTrue(holder(i).deleteCheckBox.isChecked());
        click(R.id.selectAllImg);
        for (int i = 0; i < 3; i++) assertFalse(holder(i).deleteCheckBox.isChecked());
        // With nothing checked, delete opens no confirm dialog.
        click(R.id.bottomLl_delTv);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Checking positions 0 and 2 marks a and c and leaves b.
        holder(0).deleteCheckBox.performClick();
        holder(2).deleteCheckBox.performClick();
        click(R.id.bottomLl_delTv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.runUntil(() -> count() == 1, 10_000)); // deleted on background threads
        assertEquals("b.mp4", text(holder(0).fileNameText));
        assertFalse(file(a).exists() || file(c).exists());
        // The database keeps only b, so its first page holds one record.
        assertEquals(1, db().queryPage(0).size());

        // Cancel leaves selection mode and hides the checkboxes.
        click(R.id.bottomLl_cancelTv);
        assertEquals(GONE, shown(R.id.delAllLl));
        assertEquals(GONE, holder(0).deleteCheckBox.getVisibility());
        click(R.id.delAllImg);
        // In selection mode, back only leaves the mode, so the activity keeps running.
        activity.onBackPressed();
        idle();
        assertEquals(GONE, shown(R.id.delAllLl));
        assertEquals(VISIBLE, shown(R.id.delAllImg));
        assertFalse(activity.isFinishing());
    }
}
