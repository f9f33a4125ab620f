/*
 * Scrapes image results out of fetched HTML and rewrites them as a JSON string shaped like
 * {"results":[...]}. Each entry carries the url, visibleUrl, tbUrl, contentNoFormatting and
 * originalContextUrl keys that ImageItem reads for non-profile results. Both methods first collect
 * values into index-aligned lists, then write each entry with a leading comma and drop the first
 * character. If an exception escapes while building, including when nothing matched, the untouched
 * prefix is closed and returned as {"results":[]}.
 */
package net.quamerex.setcontactphoto;

import android.os.Build;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SearchResultParser {
    public static String parseLinkResults(String html) {
        String data = "{\"results\":[";

        try {
            List<String> matchList = new ArrayList<>();
            // Group 1 is the whole div and anchor opening. The replace calls strip it down to the
            // href value and switch the host to the mobile site.
            Pattern regex = Pattern.compile("(<div class=\"_gll\"><a href=\"(.*?)\">)");
            Matcher regexMatcher = regex.matcher(html);
            while (regexMatcher.find()) {
                // Strips the wrapper markup from the captured anchor and decodes HTML entities
                // such as &amp; in the link.
                matchList.add(Html.fromHtml(regexMatcher.group(1).replace("www.facebook.com", "m.facebook.com").replace("<div class=\"_gll\"><a href=\"", "").replace("\">", "")).toString());
            }

            List<String> thumbnailList = new ArrayList<>();
            // Thumbnails are paired with links by position, so the i-th img tag goes with the i-th
            // link. With fewer thumbnails than links, get(i) throws and the method returns the
            // empty result.
            Pattern regex2 = Pattern.compile("<img class=\"img\" src=\"([^\"]+)\"");
            Matcher regexMatcher2 = regex2.matcher(html);

            while (regexMatcher2.find()) {
                thumbnailList.add(regexMatcher2.group(1).replace("&amp;", "&"));

            }

            StringBuilder imgs = new StringBuilder();
            for (int i = 0; i < matchList.size(); i++) {
                imgs.append(",{\"url\": \"").append(matchList.get(i)).append("\",");
                imgs.append("\"visibleUrl\": \"").append(matchList.get(i)).append("\",");

                imgs.append("\"tbUrl\": \"").append(thumbnailList.get(i)).append("\",");
                imgs.append("\"contentNoFormatting\": \"").append("").append("\",");
                imgs.append("\"originalContextUrl\": \"").append(matchList.get(i)).append("\"}");
            }

            // With two links imgs is ",{...},{...}", and substring(1) gives "{...},{...}". With no
            // links, substring(1) on the empty builder throws, so data keeps its starting value.
            data = "{\"results\":["+imgs.substring(1);
        } catch (Exception ignored) {

        }

        return data+"]}";
    }

    public static String parseMetadataResults(String html) {
        String data = "{\"results\":[";

        try {
            List<String> thumbnailList =  new ArrayList<>();
            List<String> matchList = new ArrayList<>();
            List<String> visibleUrlList = new ArrayList<>();

            // Each m attribute holds HTML-entity-encoded JSON, which is decoded before parsing;
            // legacy mode is used on API 24 and up.
            Pattern regex = Pattern.compile("m=\"(.*?)\"");
            Matcher regexMatcher = regex.matcher(html);

            while (regexMatcher.find()) {
                // An attribute that is not JSON, or lacks any of turl, murl or purl, is skipped
                // whole, which keeps the three lists the same length.
                try {
                    String raw = regexMatcher.group(1).trim();
                    String json = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(raw, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(raw)).toString();
                    JSONObject jsonObject = new JSONObject(json);

                    String turl = jsonObject.getString("turl");
                    String murl = jsonObject.getString("murl");
                    String purl = jsonObject.getString("purl");
                    thumbnailList.add(turl);
                    matchList.add(murl);
                    visibleUrlList.add(purl);
                } catch (Exception ignored) {

                }
            }

            StringBuilder imgs = new StringBuilder();
            for (int i = 0; i < thumbnailList.size(); i++) {
                // murl becomes both url and originalContextUrl, purl becomes visibleUrl, and turl
                // becomes the thumbnail.
                imgs.append(",{\"url\": \"").append(matchList.get(i)).append("\",");
                imgs.append("\"visibleUrl\": \"").append(visibleUrlList.get(i)).append("\",");

                imgs.append("\"tbUrl\": \"").append(thumbnailList.get(i)).append("\",");
                imgs.append("\"contentNoFormatting\": \"").append("").append("\",");
                imgs.append("\"originalContextUrl\": \"").append(matchList.get(i)).append("\"}");
            }

            data = "{\"results\":["+imgs.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data+"]}";
    }
}
