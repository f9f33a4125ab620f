/*
 * Feeds small HTML pages to SearchResultParser's two parsers, which return a JSON string, and
 * reads the "results" array back through ImageItem.parseList, so each test checks the parser and
 * the item mapping together. Profile entries skip the parsers and go straight to parseList with
 * type 1.
 */
package net.quamerex.setcontactphoto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

// Result pages parse to {"results":[...]} and into items.
@RunWith(RobolectricTestRunner.class)
public class SearchResultParserTest {

    /**
     * getJSONArray throws if the string has no "results" array, so parser output that is not well
     * formed fails the test instead of giving an empty list.
     */
    private static List<ImageItem> items(String json, int apiType) throws Exception {
        return ImageItem.parseList(new JSONObject(json).getJSONArray("results"), apiType);
    }

    @Test
    public void linkPageGivesItemsPairedWithTheirThumbnails() throws Exception {
        String page = "<div class=\"_gll\"><a href=\"https://www.facebook.com/a?x=1&amp;y=2\">A</a></div><img class=\"img\" src=\"https://t/a.jpg?s=1&amp;t=2\" />";
        List<ImageItem> items = items(SearchResultParser.parseLinkResults(page), 0);
        assertEquals(1, items.size());
        // The expected URL shows two changes: each &amp; is turned back into &, and the www host
        // becomes the m host.
        assertEquals("https://m.facebook.com/a?x=1&y=2", items.get(0).getUrl());
        assertEquals("https://t/a.jpg?s=1&t=2", items.get(0).getThumbnailUrl());
        // An anchor with no img after it gives no item at all, not one that is half filled.
        assertEquals("{\"results\":[]}", SearchResultParser.parseLinkResults("<div class=\"_gll\"><a href=\"x\">"));
    }

    @Test
    public void metadataPageSkipsAttributesWithoutTheKeys() throws Exception {
        String page = "<a m=\"{&quot;turl&quot;:&quot;https://t/1&quot;,&quot;murl&quot;:&quot;https://m/1&quot;,&quot;purl&quot;:&quot;https://p/1&quot;}\">"
                + "<a m=\"{&quot;turl&quot;:&quot;https://t/2&quot;}\">";
        // Only the first attribute carries turl, murl and purl. The second has turl alone and is
        // dropped, so one item remains.
        List<ImageItem> items = items(SearchResultParser.parseMetadataResults(page), 0);
        assertEquals(1, items.size());
        assertEquals("https://m/1", items.get(0).getUrl());
        assertEquals("https://p/1", items.get(0).getVisibleUrl());
        assertEquals("https://t/1", items.get(0).getThumbnailUrl());
        assertEquals("{\"results\":[]}", SearchResultParser.parseMetadataResults("<html></html>"));
    }

    @Test
    public void profileItemsAndItemsMissingAKey() throws Exception {
        JSONArray profiles = new JSONArray("[{\"profile_picture\":\"https://p/u.jpg\",\"full_name\":\"Ayşe\",\"username\":\"ayse\"},{\"full_name\":\"No picture\"}, 3]");
        List<ImageItem> items = ImageItem.parseList(profiles, 1);
        // Three entries give two items: the bare number 3 is skipped, while the object without
        // profile_picture still counts.
        assertEquals(2, items.size());
        assertEquals("https://p/u.jpg", items.get(0).getThumbnailUrl());
        assertEquals("https://instagram.com/ayse", items.get(0).getContextUrl());
        assertNull(items.get(1).getTitle());
        assertEquals(0, ImageItem.parseList(null, 0).size());
    }
}
