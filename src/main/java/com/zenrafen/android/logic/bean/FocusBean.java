/*
 * Describes one banner or focus entry parsed from JSON, reading its id, title, link, picture and
 * start mode. `parseList` turns an array into beans through the inherited `parseArray`, which
 * calls `parseJson` on each item.
 */
package com.zenrafen.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusBean extends JsonParser {

    public String focusId;

    public String title;

    public String linkUrl;

    public String picture;

    public int startMode;

    @Override
    public JsonParser parseJson(JSONObject obj) {

        try {
            this.focusId = obj.optString("focusId");
            this.title = obj.optString("title");
            this.linkUrl = obj.optString("linkUrl");
            this.picture = obj.optString("picture");
            // Defaults to 1 when "startMode" is absent; the other fields default to `optString`'s
            // empty string.
            this.startMode = obj.optInt("startMode", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public static ArrayList<FocusBean> parseList(JSONArray data) {

        return parseArray(FocusBean.class, data);
    }
}
