/*
 * Static helpers that pull video data out of page HTML with regular expressions and Jsoup: the
 * inline video JSON, the thumbnail, the publisher name, and the src and videoID fields of a JSON
 * string. The lookups return "" when nothing matches or parsing fails, so callers test for empty
 * strings rather than catching exceptions.
 */
package com.velterix.facebookdownloader.util;

import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HtmlParser {
    /**
     * Content of the first element with the given property attribute, or "" when it is absent or
     * the lookup throws.
     */
    private static String getMetaContent(Document document, String property) {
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

    public static String extractInlineVideo(String html) {
        String inlineVideo = "";
        // Captures the quoted value just before data-sigil="inlineVideo"; [^"]+ stops at a quote,
        // so the value still holds HTML entities.
        Matcher matcher = Pattern.compile("\"([^\"]+)\" data-sigil=\"inlineVideo\"").matcher(html);
        try {
            if (matcher.find()) {
                inlineVideo = matcher.group(1);
            }
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(inlineVideo)) {
            // Unescapes a fixed set of entities, e.g. "&#123;&quot;src&quot;&#125;" becomes
            // {"src"}; other entities stay as they are.
            inlineVideo = inlineVideo.replaceAll("&#123;", "{")
                    .replaceAll("&#125;", "}")
                    .replaceAll("&amp;", "&")
                    .replaceAll("&gt;", ">")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&quot;", "\"")
                    .replaceAll("&apos;", "'");
        }
        return inlineVideo;
    }

    /**
     * Returns group 1 of the first match, or "" when there is none; a regex without a capturing
     * group throws inside the try and also gives "".
     */
    public static String findFirstGroup(String html, String regex) {
        String result = "";
        Matcher matcher = Pattern.compile(regex).matcher(html);
        try {
            if (matcher.find()) {
                result = matcher.group(1);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Tries the _3chq image tag first, then og:image. Both paths turn "&amp;" into "&".
     */
    public static String extractThumbnail(String html) {
        String thumbnail = "";
        Matcher matcher = Pattern.compile("<img class=\"_3chq\" src=\"(.*?)\" /><div class=").matcher(html);
        if (matcher.find()) {
            thumbnail = matcher.group(1);
            if (thumbnail.contains("amp;")) {
                thumbnail = thumbnail.replace("amp;", "");
            }
        }
        if (TextUtils.isEmpty(thumbnail)) {
            // Jsoup parsing runs only when the _3chq tag is missing or its src is empty.
            Document document = Jsoup.parse(html);
            thumbnail = getMetaContent(document, "og:image");
            if (!TextUtils.isEmpty(thumbnail) && thumbnail.contains("amp;")) {
                thumbnail = thumbnail.replace("amp;", "");
            }
        }
        return thumbnail;
    }

    public static String parseVideoSource(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String src = jsonObject.getString("src");
            // URL-decodes src as UTF-8, turning "+" into a space and "a%2Fb" into "a/b", then
            // removes every backslash; bad JSON or a missing src gives "".
            return URLDecoder.decode(src, "UTF-8").replace("\\", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Drops the tags from the capture and keeps their text. For example, a capture of
     * "<a href=\"x\"><span>Page</span>" gives "Page", and "<a href=\"x\">" gives "".
     */
    public static String extractPublisher(String html) {
        // The capture runs from <span><strong> to the first "</a></strong></span></h3>" after it,
        // so it holds the opening link tag plus its text.
        String publisher = findFirstGroup(html, "<span><strong>(.*?)</a></strong></span></h3>");
        Logger.log("publisher  1：" + publisher);
        if (!TextUtils.isEmpty(publisher) && publisher.contains(">")) {
            publisher = publisher.replaceAll("<[^>]*>", "");
        }
        // A capture with no '>' skips the tag strip; e.g. "Name</a" is trimmed here to "Name".
        if (!TextUtils.isEmpty(publisher) && publisher.contains("</a")) {
            publisher = publisher.replace("</a", "");
        }
        Logger.log("publisher  2：" + publisher);
        return publisher;
    }

    public static String parseVideoId(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Returns the videoID field, or "" for bad JSON or a missing key.
            return jsonObject.getString("videoID");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
