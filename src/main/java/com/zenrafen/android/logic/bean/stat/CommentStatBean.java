/*
 * Reads upCount from JSON, using 0 when the key is missing; null input leaves it unchanged.
 */
package com.zenrafen.android.logic.bean.stat;

import org.json.JSONObject;

public class CommentStatBean {

    public int upCount;

    public CommentStatBean parse(final JSONObject jo) {
        try {
            upCount = jo.optInt("upCount");
        } catch (Exception e) {
        }
        return this;
    }

}
