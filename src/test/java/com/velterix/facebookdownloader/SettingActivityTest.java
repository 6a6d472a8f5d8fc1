/*
 * Drives the settings screen under AppTestRunner. open() reaches the screen the way a user does,
 * from the setting entry on the main screen, and then builds SettingActivity from the captured
 * intent. click() presses a view, calls idle() and hands back ShadowDialog's latest dialog. Each
 * test checks what an entry shows, starts, saves or finishes. tearDown clears the app's static
 * singletons after every test, so the next test starts with fresh Preferences and
 * DirectoryProvider state.
 */
package com.velterix.facebookdownloader;

import static com.velterix.facebookdownloader.MainActivityTest.idle;
import static com.velterix.facebookdownloader.MainActivityTest.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velterix.facebookdownloader.activity.MainActivity;
import com.velterix.facebookdownloader.activity.SettingActivity;
import com.velterix.facebookdownloader.download.DirectoryProvider;
import com.velterix.facebookdownloader.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SettingActivityTest {

    /** Opens the settings screen as the drawer's entry does. */
    static SettingActivity open() {
        MainActivity main = launch(false);
        main.findViewById(R.id.setting).performClick();
        // The first intent started after the click is taken as the settings screen, so it must be
        // read before the loop below empties the rest of the queue.
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (shadowOf(main).getNextStartedActivity() != null) { } // the permission request
        // setup() runs create, start, resume and visible, so the views exist and are attached
        // before any test clicks them.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    static Dialog click(SettingActivity s, int id) {
        s.findViewById(id).performClick();
        idle();
        // This is null when no dialog has been shown yet, and the newest dialog when several have
        // been shown, so it reflects whatever the click just opened.
        return ShadowDialog.getLatestDialog();
    }

    static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the ending is checked, so any store address form passes as long as it names this
        // package.
        assertTrue(intent.getDataString().endsWith("details?id=com.velterix.facebookdownloader"));
    }

    @After
    public void tearDown() throws Exception {
        // Without this, Preferences and the other static instances would carry values saved by one
        // test, such as isShowRated or language, into the next.
        TestSupport.resetSingletons();
    }

    @Test
    public void settingsShowValuesAndOpenTheirEntries() {
        SettingActivity s = open();
        assertEquals(DirectoryProvider.getInstance().getDownloadDir(s),
                ((TextView) s.findViewById(R.id.downloadLocTv)).getText().toString());
        assertEquals("English", ((TextView) s.findViewById(R.id.languageTv)).getText().toString());

        Dialog rate = click(s, R.id.give5Stars);
        rate.findViewById(R.id.give5StarBtn).performClick();
        assertStorePage(shadowOf(s).getNextStartedActivity());
        // With the rating left as the dialog opened it, the press opens the store page, stores
        // isShowRated as "1" and dismisses the dialog.
        assertEquals("1", Preferences.getInstance().getString("isShowRated", "0"));
        assertFalse(rate.isShowing());
        rate = click(s, R.id.give5Stars);
        ((RatingBar) rate.findViewById(R.id.simpleRatingBar)).setRating(4);
        rate.findViewById(R.id.give5StarBtn).performClick();
        assertEquals(s.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        click(s, R.id.share);
        // Sharing goes through a chooser rather than straight to one app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(s).getNextStartedActivity().getAction());

        Dialog about = click(s, R.id.about);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.versionTv)).getText().toString());
        about.findViewById(R.id.checkUpdateBtn).performClick();
        assertStorePage(shadowOf(s).getNextStartedActivity());

        s.findViewById(R.id.backIv).performClick();
        // isFinishing is enough here, because it becomes true once finish() is called, without
        // driving the lifecycle on to destroy.
        assertTrue(s.isFinishing());
    }

    @Test
    public void languageChoiceIsSavedAndRestartsTheApp() {
        SettingActivity s = open();
        ListView list = ((AlertDialog) click(s, R.id.language_options)).getListView();
        // Eight languages are offered, so adding or removing one means updating this count.
        assertEquals(8, list.getAdapter().getCount());
        // Position 5 is the sixth entry, and the preference expected below is that same index
        // written as the string "5".
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        idle();
        assertEquals("5", Preferences.getInstance().getString("language", "0"));
        Intent restart = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(s.isFinishing());
    }
}
