package com.zenrafen.android.mine;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What a user meets in 我的 that Host leaves out: a push arriving, and the badges the user reads. */
public final class Ui {

    private Ui() {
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
}
