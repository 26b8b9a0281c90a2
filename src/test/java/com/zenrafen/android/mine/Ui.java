package com.zenrafen.android.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.activity.MainActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.lorralix.view.manager.BaseView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does that Host leaves out: tapping a list row, a push arriving; and what the user reads off badges and toasts. */
public final class Ui {

    private Ui() {
    }

    /** The list row (of the top activity, or a dialog) that shows the text. */
    public static View rowOf(Host h, String text) {
        View c = h.findText(text);
        if (c == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + h.texts());
        }
        while (!(c.getParent() instanceof AdapterView)) {
            c = (View) c.getParent();
        }
        return c;
    }

    /** Taps the list row that shows the text, as a finger on the row does. */
    public static void row(Host h, String text) {
        View r = rowOf(h, text);
        AdapterView<?> list = (AdapterView<?>) r.getParent();
        int pos = list.getPositionForView(r);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
        h.settle();
    }

    /** A message as the server pushes it: the JSON that JpushReceiver finds in the "extra" of EXTRA_EXTRA. */
    public static String msg(String id, String type, boolean notify, JSONObject message) throws Exception {
        return new JSONObject().put("messageId", id).put("type", type).put("createTime", System.currentTimeMillis())
                .put("showNotify", notify).put("message", message != null ? message : new JSONObject().put("user", new JSONObject())
                        .put("comment", new JSONObject()).put("article", new JSONObject())).toString();
    }

    /** Delivers a push message as the push service's client does: its broadcast to the app's receiver. */
    public static void push(Host h, String msg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        i.setPackage(app.getPackageName());
        i.addCategory(app.getPackageName());
        i.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("extra", msg).toString());
        app.sendBroadcast(i);
        h.settle();
    }

    /** The badge beside the text (a 我的 menu row or a main tab), null when hidden. */
    public static String badge(Host h, String text) {
        for (View v = h.findText(text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View b = v.findViewById(R.id.core_cell_menu_a_count);
            b = b != null ? b : v.findViewById(R.id.tab_badge_text);
            if (b != null) {
                return b.getVisibility() == View.VISIBLE ? ((TextView) b).getText().toString() : null;
            }
        }
        throw new AssertionError("no \"" + text + "\" on the screen: " + h.texts());
    }

    /** The text of the last toast, null before any. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_layout_tv)).getText().toString();
    }

    /** The screen on top of the main activity's stack. */
    public static BaseView screen(Host h) {
        return ((MainActivity) h.top()).getCurrentView();
    }
}
