package com.zenrafen.android.topic;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrafen.android.Host;

/** What a user does on the topic screens' long lists that Host has no step for: finding, scrolling. */
public class Rows {

    /** The view with this id next to the text (on the screen on top): in the smallest group around the text that has one. */
    public static View near(Host h, String text, int id) {
        View v = Host.first(h.screen(), text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /**
     * Scrolls the list of the screen on top row by row until a row shows the text (or to its end,
     * where a list asks for its next page); the view that shows the text, or null.
     */
    public static View scrollTo(Host h, String text) {
        ListView list = list(h.screen());
        for (int i = 0; i < list.getCount() && Host.first(list, text) == null; i++) {
            list.setSelection(i);
            h.settle();
        }
        return Host.first(list, text);
    }

    /** The first shown list inside the view. */
    public static ListView list(View v) {
        if (v instanceof ListView && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView f = list(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
