/*
 * Describes a topic parsed from JSON and provides helpers for showing it. `fillFromJson`, reached
 * through `parseJson` and `parseList`, uses each field's current value as the fallback, so a
 * partial object updates only the keys it carries. Two fields are exceptions: `favorite` and
 * `bigEvent` are reset whenever their key is absent. `pickPlaceholderIcon` chooses a default
 * avatar from the bean's hash code. `TopicClickableSpan` opens the topic page when its text is
 * tapped.
 */
package com.zenrafen.android.logic.bean;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenrafen.android.R;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;

public class TopicBean extends JsonParser {

    public String          topicId;

    public String          title;

    public String          icon;

    public String          intro;

    public boolean         close;

    public int             articleCount;

    public int             joinCount; // 参与人数

    public boolean         favorite;

    public BigEventBean    bigEvent;

    public static ArrayList<TopicBean> parseList(JSONArray data) {

        return parseArray(TopicBean.class, data);
    }

    /** Picks one of the placeholder icons from the topic's hash code. */
    public static int pickPlaceholderIcon(final TopicBean topic) {

        int[] icons = new int[] { R.drawable.topic_avatar_placeholder4_icon,
                R.drawable.topic_avatar_placeholder1_icon,
                R.drawable.topic_avatar_placeholder2_icon,
                R.drawable.topic_avatar_placeholder3_icon
        };
        // Takes the remainder of the hash code divided by the array length (4) to pick a slot. For
        // example, a hash of 10 gives 2, which is the `placeholder2` icon; the same instance keeps
        // getting the same icon.
        int pos = topic.hashCode() % icons.length;
        return icons[pos];
    }
    public TopicBean fillFromJson(JSONObject obj) {

        try {
            // Passing the current value as the fallback means a missing "topicId" keeps the id
            // already set, so a topic can be refreshed from a partial JSON object.
            topicId = obj.optString("topicId", topicId);
            title = obj.optString("title", title);
            icon = obj.optString("icon", icon);
            intro = obj.optString("intro", intro);
            close = obj.optBoolean("isClose", close);
            articleCount = obj.optInt("articleCount", articleCount);
            joinCount = obj.optInt("joinCount", joinCount);
            // Unlike the fields above, this falls back to false rather than the current value, so
            // an object without "isFavorite" clears the flag.
            favorite = obj.optBoolean("isFavorite", false);
            JSONObject bigEventObj = obj.optJSONObject("bigEvent");
            // A missing or empty "bigEvent" object sets `bigEvent` to null rather than keeping the
            // old one.
            if (bigEventObj != null && bigEventObj.length() > 0) {
                bigEvent = new BigEventBean().fillFromJson(bigEventObj);
            } else {
                bigEvent = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public JsonParser parseJson(JSONObject obj) {

        return fillFromJson(obj);
    }

    /**
     * Opens the topic page on tap, but only when `topic` has a non-empty `topicId` and the
     * widget's context is a `ViewController`. `topic` has no setter here and must be assigned
     * before use.
     */
    static class TopicClickableSpan extends ClickableSpan {

        TopicBean topic;

        @Override
        public void onClick(View widget) {

            DLOG.log("cccmax", "TopicClickableSpan " + topic.title);

            if (topic != null && !StringUtil.isEmpty(topic.topicId) && widget != null
                    && widget.getContext() instanceof ViewController) {
                ViewGT.openTopic((ViewController)widget.getContext(), topic);
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {

            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
