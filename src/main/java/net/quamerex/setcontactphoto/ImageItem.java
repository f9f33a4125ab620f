/*
 * Holds one image search result as five strings read from a JSON object, and turns a JSON array
 * into a list of them. With apiType 1 it reads a user profile object: the picture serves as both
 * image and thumbnail, and the context link is built from the username. Any other apiType reads
 * the search result keys that SearchResultParser writes.
 */
package net.quamerex.setcontactphoto;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem implements Serializable {
    private String title;
    private String thumbnailUrl;
    private String url;
    private String visibleUrl;
    private String contextUrl;

    /**
     * If any key is missing, the catch clears all five fields, so a partly read object yields an
     * item holding only nulls rather than a mix of values.
     */
    public ImageItem(JSONObject object, int apiType) {
        try {
            if (apiType != 1) {
                url = object.getString("url");
                thumbnailUrl = object.getString("tbUrl");
                visibleUrl = object.getString("visibleUrl");
                title = object.getString("contentNoFormatting");
                contextUrl = object.getString("originalContextUrl");
            } else {
                url = object.getString("profile_picture");
                thumbnailUrl = object.getString("profile_picture");
                visibleUrl = "instagram.com";
                title = object.getString("full_name");
                contextUrl = "https://instagram.com/"+object.getString("username");
            }

        } catch (JSONException e) {
            url = thumbnailUrl = visibleUrl = title = contextUrl = null;
        }
    }

    /**
     * Elements that are not objects are skipped with a printed trace, but items whose fields were
     * nulled by the constructor are still added. A null array throws in length(); that is caught
     * and gives an empty list.
     */
    public static ArrayList<ImageItem> parseList(JSONArray jsonObjects, int apiType) {
        ArrayList<ImageItem> items = new ArrayList<>();

        try {
            for (int i = 0; i < jsonObjects.length(); i++) {
                try {
                    items.add(new ImageItem(jsonObjects.getJSONObject(i), apiType));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {

        }

        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getContextUrl() {
        return contextUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVisibleUrl() {
        return visibleUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return thumbnailUrl;
    }
}
