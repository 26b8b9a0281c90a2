package com.zenrafen.android.topic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;

import java.time.Duration;

import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does that Host has no step for: list rows, a dialog's back key, links, toasts. */
public class Rows {

    /** The screen on top of the main activity's view stack. */
    public static BaseView current(Host h) {
        return ((ViewController) h.top()).getCurrentView();
    }

    /** Opens a link of the site as a browser hands it to the program. */
    public static void openLink(Host h, String link) {
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ActivityInfo ai = h.top().getPackageManager().resolveActivity(in, 0).activityInfo;
        h.launch(in.setClassName(ai.packageName, ai.name));
    }

    /** Taps the row of the list on the screen on top that shows this text. */
    public static void tapRow(Host h, String text) {
        press(h, text, false);
    }

    /** Holds a finger on the row of the list on the screen on top that shows this text. */
    public static void longPressRow(Host h, String text) {
        press(h, text, true);
    }

    private static void press(Host h, String text, boolean longPress) {
        View c = first(current(h), text);
        if (c == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + h.texts());
        }
        while (!(c.getParent() instanceof AdapterView)) {
            c = (View) c.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) c.getParent();
        int pos = list.getPositionForView(c);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (longPress) {
            list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
        } else {
            list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
        }
        h.settle();
    }

    /** The view with this id next to the text (on the screen on top): in the smallest group around the text that has one. */
    public static View near(Host h, String text, int id) {
        View v = first(current(h), text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /** The first view on screen, top row first, that displays exactly this text. */
    public static View first(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Scrolls the list of the screen on top row by row until a row shows the text (or to its end,
     * where a list asks for its next page); the view that shows the text, or null.
     */
    public static View scrollTo(Host h, String text) {
        ListView list = list(current(h));
        for (int i = 0; i < list.getCount() && first(list, text) == null; i++) {
            list.setSelection(i);
            h.settle();
        }
        return first(list, text);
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

    /** The back key on the dialog that is shown over the screen. */
    public static void backOnDialog(Host h) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().onBackPressed();
        h.settle();
    }

    /** The text of the last toast (the program's toasts carry a view of their own). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_layout_tv)).getText().toString();
    }
}
