/*
 * Holds an article's counters read from JSON. Missing keys become 0, and a null object throws
 * inside the try, so the counts stay as they were.
 */
package com.zenrafen.android.logic.bean.stat;

import org.json.JSONObject;

public class ArticleStatBean {

    public int viewCount;
    public int upCount;
    public int commentCount;
    public int favoriteCount;//收藏数；

    public ArticleStatBean parse(final JSONObject jo) {
        try {
            viewCount = jo.optInt("viewCount");
            upCount = jo.optInt("upCount");
            commentCount = jo.optInt("commentCount");
            favoriteCount = jo.optInt("favoriteCount");
        } catch (final Exception e) {
        }
        return this;
    }

}
