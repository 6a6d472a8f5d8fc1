/*
 * Fetches a page at a native base URL plus pageUrl and pulls a video link and an audio link out of
 * its HTML. run chains fetchPage, parseVideos and the callback: a null body or an empty result
 * list ends in onFailure. Otherwise onResult gets the last type 0 (video) and last type 1 (audio)
 * result found. parseVideos takes the title and publisher from the page, then reads the JSON after
 * "videoData:", using the DASH manifest for audio and hd_src for video. The callback is called on
 * whatever thread calls run.
 */
package com.velterix.facebookdownloader.task;

import android.content.Context;
import android.text.TextUtils;

import com.velterix.facebookdownloader.base.ParseResult;
import com.velterix.facebookdownloader.listener.VideoFetchCallback;
import com.velterix.facebookdownloader.jni.JniString;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFetchTask extends TimerTask {
    private String pageUrl;
    private VideoFetchCallback callback;

    public VideoFetchTask(Context context, String pageUrl, VideoFetchCallback callback) {
        this.pageUrl = pageUrl;
        this.callback = callback;
    }

    /**
     * Returns the content attribute of the first element whose property attribute equals property,
     * or "" when there is none or the lookup throws.
     */
    private String getMetaContent(Document document, String property) {
        String content = "";
        try {
            Elements elements = document.getElementsByAttributeValue("property", property);
            if (elements.size() > 0) {
                Element metaElement = elements.get(0);
                if (metaElement.hasAttr("content")) {
                    content = metaElement.attr("content");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private String fetchPage() {
        try {
            String baseUrl = JniString.getmultipVideoUrl();
            String finalUrl = baseUrl + pageUrl;
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(finalUrl);
            requestBuilder.removeHeader("User-Agent");
            requestBuilder.addHeader("User-Agent", JniString.getWindowUserAgent());
            // The cookie asks for the en_US locale; the desktop User-Agent above replaces the
            // default one.
            requestBuilder.addHeader("Cookie", "locale=en_US");
            Request request = requestBuilder.build();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Connect and read are each capped at 20 seconds; a timeout throws, is caught, and the
            // method returns null.
            clientBuilder.connectTimeout(20L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
            Response response = clientBuilder.build().newCall(request).execute();
            // A non-2xx response is closed and gives null; a successful body is read fully as
            // text, which also closes it.
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ParseResult> parseVideos(String html) {
        List<ParseResult> results = new ArrayList<>();
        try {
            Document document = Jsoup.parse(html);
            String description = document.title();
            String publisher = "";
            // The publisher is the text before the first '-' in the page title, e.g. "Some Page -
            // Video" gives "Some Page"; a title without '-' leaves it "".
            if (description.contains("-")) {
                publisher = description.split("-")[0].trim();
            }
            String title = getMetaContent(document, "og:title");
            // A missing or empty og:title falls back to "facebook".
            if (TextUtils.isEmpty(title)) {
                title = "facebook";
            }
            // Non-greedy capture from "videoData:" up to the first ",minQuality" after it; the
            // capture must parse as a JSON array, and only its first object is read.
            Matcher matcher = Pattern.compile("videoData:(.*?),minQuality").matcher(html);
            if (matcher.find()) {
                String videoData = matcher.group(1);
                JSONObject videoJson = new JSONArray(videoData).getJSONObject(0);
                // optString gives "" for a missing key, so a page with no manifest skips the audio
                // step and still tries hd_src.
                String dashManifest = videoJson.optString("dash_manifest");
                if (!TextUtils.isEmpty(dashManifest)) {
                    // the manifest arrives with '<' escaped as "x3C"
                    dashManifest = dashManifest.replace("x3C", "<");
                    // The first audio mimeType, then the first BaseURL after it, give the audio
                    // link; '.' does not match line breaks, so both must be on the same line of
                    // the manifest.
                    Matcher audioMatcher = Pattern.compile("mimeType=\"(audio/[^\"]*)\".*?<BaseURL>(.*?)</BaseURL>").matcher(dashManifest);
                    if (audioMatcher.find()) {
                        // Dropping "amp;" turns each "&amp;" in the query into "&".
                        String audioUrl = audioMatcher.group(2).replace("amp;", "");
                        ParseResult audioResult = new ParseResult(title, audioUrl, 1, publisher);
                        results.add(audioResult);
                    }
                }
                String hdSrc = videoJson.optString("hd_src");
                // Video is added only when hd_src is non-empty and contains ".mp4"; any JSON or
                // regex error is caught and returns the results added up to that point.
                if (!TextUtils.isEmpty(hdSrc) && hdSrc.contains(".mp4")) {
                    ParseResult videoResult = new ParseResult(title, hdSrc, 0, publisher);
                    results.add(videoResult);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    public void run() {
        String html = fetchPage();
        if (html != null) {
            List<ParseResult> results = parseVideos(html);
            // An empty list, e.g. when no videoData match was found, falls through to onFailure.
            if (results != null && results.size() >= 1) {
                ParseResult videoResult = null;
                ParseResult audioResult = null;
                Iterator<ParseResult> resultIter = results.iterator();
                while (resultIter.hasNext()) {
                    ParseResult parseResult = resultIter.next();
                    // type 1 is the audio track, type 0 the video
                    if (parseResult.getType() == 1) {
                        audioResult = parseResult;
                    }
                    if (parseResult.getType() == 0) {
                        videoResult = parseResult;
                    }
                }
                // Either argument may be null when only one kind was found; each result from
                // parseVideos has type 0 or 1, so at least one is set.
                callback.onResult(videoResult, audioResult);
                return;
            }
        }
        callback.onFailure();
    }
}
