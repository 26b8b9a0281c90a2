/*
 * Holds an item's view, up, comment and favorite counters. `fillFromJson` copies them from a JSON
 * object, treating absent keys as 0 and swallowing errors.
 */
package com.zenrafen.android.logic.bean;

import org.json.JSONObject;

public class StatBean {

    public int viewCount;

    public int upCount;

    public int commentCount;

    public int favoriteCount;

    public StatBean fillFromJson(JSONObject obj) {
        try {
            viewCount = obj.optInt("viewCount");
            upCount = obj.optInt("upCount");
            commentCount = obj.optInt("commentCount");
            favoriteCount = obj.optInt("favoriteCount");
        } catch (Exception e) {
        }
        return this;
    }
}
