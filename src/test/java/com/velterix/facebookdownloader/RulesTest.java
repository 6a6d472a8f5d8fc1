/*
 * Checks pure rules through the real application on Robolectric: HTML and page parsing of video
 * data, history paging, the preference key set and its defaults, language indices, the download
 * folder, file naming and hashing, connection counts by size, and link recognition. Each test
 * calls the helper directly and asserts concrete inputs and outputs. Singletons are reset after
 * every test, so stored preferences and history do not carry over.
 */
package com.velterix.facebookdownloader;

import static org.junit.Assert.*;

import android.app.Application;

import com.velterix.facebookdownloader.base.ParseResult;
import com.velterix.facebookdownloader.db.HistoryManager;
import com.velterix.facebookdownloader.download.DirectoryProvider;
import com.velterix.facebookdownloader.history2.FileSizeLevelProvider;
import com.velterix.facebookdownloader.model.DownloadHistory;
import com.velterix.facebookdownloader.task.VideoFetchTask;
import com.velterix.facebookdownloader.util.*;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Rules of parsing, paging, preferences, language, folders, names and links. */
@RunWith(AppTestRunner.class)
public class RulesTest {
    /**
     * Real Robolectric application, passed where a Context is needed.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void htmlParserReadsVideoPublisherAndThumbnail() {
        // The page is HTML-escaped the way a mobile Facebook page is: &quot; inside data-store,
        // escaped slashes in the source URL, and &amp; in attributes.
        String page = "<html><head><meta property=\"og:image\" content=\"http://i/a.jpg?x=1&amp;y=2\"></head><body>"
                + "<h3><span><strong><a href=\"/p1\">Some Page</a></strong></span></h3><div data-store=\""
                + "{&quot;videoID&quot;:&quot;42&quot;,&quot;src&quot;:&quot;http:\\/\\/video.facebook.com"
                + "\\/v\\/42.mp4?a=1&amp;b=%3D&quot;}\" data-sigil=\"inlineVideo\"></div></body></html>";
        String json = HtmlParser.extractInlineVideo(page);
        // Decoding turns &amp; into &, unescapes the slashes and URL-decodes %3D, so "b=%3D"
        // becomes "b==".
        assertEquals("http://video.facebook.com/v/42.mp4?a=1&b==", HtmlParser.parseVideoSource(json));
        assertEquals("42", HtmlParser.parseVideoId(json));
        // The publisher is the text of the link inside h3, span and strong; a nested span is
        // stripped, and an empty link gives "".
        assertEquals("Some Page", HtmlParser.extractPublisher(page));
        assertEquals("Some Page", HtmlParser.extractPublisher(
                "<h3><span><strong><a href=\"/p1\"><span>Some Page</span></a></strong></span></h3>"));
        assertEquals("", HtmlParser.extractPublisher("<h3><span><strong><a href=\"/p1\"></a></strong></span></h3>"));
        assertEquals("http://i/a.jpg?x=1&y=2", HtmlParser.extractThumbnail(page));
        // When an img with class _3chq is present, its src is returned instead of og:image, with
        // &amp; decoded.
        assertEquals("http://t/b.jpg?x=1&y=2", HtmlParser.extractThumbnail(
                "<img class=\"_3chq\" src=\"http://t/b.jpg?x=1&amp;y=2\" /><div class=\"c\">" + page));

        // A page with no video yields "" from every extractor rather than null.
        String none = "<html><body><p>This video isn't available.</p></body></html>";
        assertEquals("", HtmlParser.extractInlineVideo(none));
        assertEquals("", HtmlParser.extractPublisher(none));
        assertEquals("", HtmlParser.extractThumbnail(none));
        // Missing keys and invalid JSON also give "".
        assertEquals("", HtmlParser.parseVideoSource("{}"));
        assertEquals("", HtmlParser.parseVideoId("not json"));
    }

    @Test
    public void parseVideosGivesAudioThenHdVideo() {
        // The task is only used for parseVideos here, so its other arguments are irrelevant.
        VideoFetchTask task = new VideoFetchTask(app, "1", null);
        String page = "<html><head><title>News - Clip</title><meta property=\"og:title\" content=\"Clip\"></head>"
                + "<body><script>videoData:[{\"dash_manifest\":\"x3CRepresentation mimeType=\\\"audio/mp4\\\">"
                + "x3CBaseURL>http://a/1.m4a?p=1&amp;q=2x3C/BaseURL>\",\"hd_src\":\"http://v/1.mp4?s=1\"}],"
                + "minQuality:1</script></body></html>";
        List<ParseResult> results = task.parseVideos(page);
        assertEquals(2, results.size());
        // Audio from the dash manifest comes first as type 1, and the HD video follows as type 0.
        assertEquals(1, results.get(0).getType());
        assertEquals("http://a/1.m4a?p=1&q=2", results.get(0).getUrl());
        assertEquals(0, results.get(1).getType());
        assertEquals("http://v/1.mp4?s=1", results.get(1).getUrl());
        // The title comes from og:title, and the publisher is the part of the page title before "
        // - ".
        assertEquals("Clip", results.get(1).getTitle());
        assertEquals("News", results.get(1).getPublisher());

        assertTrue(task.parseVideos("<html><title>x</title></html>").isEmpty());
        // A page without videoData gives no results, and an hd_src ending in .webm is not
        // accepted.
        assertTrue(task.parseVideos("videoData:[{\"hd_src\":\"http://v/1.webm\"}],minQuality").isEmpty());
    }

    @Test
    public void historyManagerPagesNewestFirstAndFindsById() {
        HistoryManager manager = HistoryManager.getInstance(app);
        // Dates are inserted shuffled to show that ordering comes from the query, not from the
        // insertion order.
        for (long date : new long[]{5, 9, 1, 7, 3, 10, 2, 8, 6, 4}) {
            DownloadHistory h = new DownloadHistory();
            h.setHistoryId("h" + date);
            h.setDate(date);
            // Five billion is beyond the int range, so reading it back proves the total size is
            // stored as a long.
            h.setTotalSize(5_000_000_000L);
            h.setDownloadUrl("http://video.facebook.com/v/" + date + ".mp4");
            manager.insert(h);
        }
        List<DownloadHistory> first = manager.queryPage(0), second = manager.queryPage(1);
        // Pages hold 8 rows, newest date first: page 0 has dates 10 down to 3, page 1 has 2 and 1,
        // and page 2 is empty.
        assertEquals(8, first.size());
        for (int i = 0; i < 8; i++) assertEquals(10 - i, first.get(i).getDate());
        assertEquals(2, second.size());
        assertEquals(1, second.get(1).getDate());
        assertTrue(manager.queryPage(2).isEmpty());

        DownloadHistory found = manager.queryByHistoryId("h7").get(0);
        assertEquals(5_000_000_000L, found.getTotalSize());
        assertEquals("http://video.facebook.com/v/7.mp4", found.getDownloadUrl());
        // An unknown id gives an empty list, not null.
        assertTrue(manager.queryByHistoryId("h11").isEmpty());
    }

    @Test
    public void preferencesKeepOnlyKnownKeysWithTheirDefaults() {
        Preferences prefs = Preferences.getInstance();
        prefs.putString("other", "x");
        // An unknown key is neither stored nor read: "" comes back whatever default is passed.
        assertEquals("", prefs.getString("other", "d"));
        // Unset isFirst and fbCookie return the caller's default, while downloadDir, isShowAd and
        // language have fixed defaults of "", "0" and "0".
        assertEquals("d", prefs.getString("isFirst", "d"));
        assertEquals("d", prefs.getString("fbCookie", "d"));
        assertEquals("", prefs.getString("downloadDir", "d"));
        assertEquals("0", prefs.getString("isShowAd", "d"));
        assertEquals("0", prefs.getString("language", "d"));
        prefs.putString("fbCookie", "c_user=1");
        assertEquals("c_user=1", prefs.getString("fbCookie", ""));
        assertEquals("", prefs.getString("fbCookie", null));
    }

    @Test
    public void localeUtilMapsIndexToLanguage() {
        // Index 1 maps to Taiwan Chinese and 7 to Arabic; -1 falls back to the device default,
        // named by the default_language string.
        assertEquals(Locale.TAIWAN, LocaleUtil.setLocale(app, 1));
        assertEquals("繁體中文", LocaleUtil.getLanguageName(app));
        assertEquals("ar", LocaleUtil.setLocale(app, 7).getLanguage());
        assertEquals("العربية", LocaleUtil.getLanguageName(app));
        assertEquals(Locale.getDefault(), LocaleUtil.setLocale(app, -1));
        assertEquals(app.getString(R.string.default_language), LocaleUtil.getLanguageName(app));
    }

    @Test
    public void directoryProviderStoresAndRecreatesTheFolder() throws Exception {
        // The first call creates the folder and saves its path under downloadDir.
        String dir = DirectoryProvider.getInstance().getDownloadDir(app);
        assertTrue(new File(dir).isDirectory());
        assertEquals(dir, Preferences.getInstance().getString("downloadDir", ""));
        assertTrue(new File(dir).delete());
        // After the folder is deleted and the singletons reset, FileUtil gets the same stored path
        // and creates the folder again.
        TestSupport.resetSingletons();
        assertEquals(dir, FileUtil.getDownloadDir(app));
        assertTrue(new File(dir).isDirectory());
    }

    @Test
    public void fileNamesAndHashes() {
        // The digest is lowercase hex, but an empty input gives "" rather than a hash.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5("abc"));
        assertEquals("", HashUtil.md5(""));
        // Only the number is used: the name is the MD5 of "7" plus .mp4, and the URL plays no
        // part.
        assertEquals(HashUtil.md5("7") + ".mp4", FileUtil.buildFileName("http://video.facebook.com/v/x.mp4?a=1", 7));
    }

    @Test
    public void connectionCountFollowsFileSize() {
        FileSizeLevelProvider levels = new FileSizeLevelProvider();
        // Below 1 MiB gives 1 connection, 1 MiB up to 5 MiB minus one byte gives 2, and 5 MiB or
        // more gives 3; 1048575 bytes is just under the first step.
        assertEquals(1, levels.determineConnectionCount(0, "", "", 1024 * 1024 - 1));
        assertEquals(2, levels.determineConnectionCount(0, "", "", 1024 * 1024));
        assertEquals(2, levels.determineConnectionCount(0, "", "", 5 * 1024 * 1024 - 1));
        assertEquals(3, levels.determineConnectionCount(0, "", "", 5 * 1024 * 1024));
    }

    @Test
    public void facebookUrls() {
        // facebook.com with or without a subdomain, and fb.watch, are accepted over http or https.
        for (String url : new String[]{"https://www.facebook.com/watch/?v=1", "http://m.facebook.com/x",
                "https://facebook.com/", "https://fb.watch/abc/"}) {
            assertTrue(url, AppUtils.isFacebookUrl(url));
        }
        // Hosts that merely contain or start with facebook.com, and text that is not a URL, are
        // rejected.
        for (String url : new String[]{"https://notfacebook.com/", "https://facebook.com.evil.net/x", "hello"}) {
            assertFalse(url, AppUtils.isFacebookUrl(url));
        }
    }
}
