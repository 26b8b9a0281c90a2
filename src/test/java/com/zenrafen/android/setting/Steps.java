package com.zenrafen.android.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the way to the settings and developer screens, beyond Host's taps. */
public class Steps {

    /** Taps the row of a list that shows the text, as a finger on a list item does. */
    public static void tapRow(Host h, String text) {
        View v = h.findText(text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + h.texts());
        }
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        h.settle();
    }

    /**
     * Makes this run a test build, as if the manifest's PUBLISH meta-data were false (the config
     * that shows the developer screen's publish, storage and admin rows): the application's runtime
     * reads its config again.
     */
    public static void testBuild() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("PUBLISH", false);
        Field f = RT.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        RT.init(app);
    }

    /** A finger's tap (down, up) or long press (down, 700 ms, up) on the view, for views that read gestures. */
    public static void touch(Host h, View v, boolean longPress) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        h.pass(longPress ? 700 : 50);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        h.pass(400);
    }

    /**
     * Starts the program and opens 我的 -> 设置. The click guard's time is static and the clock
     * starts again in every test, so it is forgotten first, as a new process would.
     */
    public static void openSettings(Host h) {
        ClickUtil.resetClick();
        h.startMain();
        h.tapText("我的");
        tapRow(h, "设置");
        h.waitForText("清除缓存");
    }

    /** The text of the last toast shown, or null. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_layout_tv)).getText().toString();
    }

    /** Waits until the last toast shows the text. */
    public static void waitForToast(Host h, String text) {
        h.waitFor("toast \"" + text + "\"", () -> text.equals(toast()));
    }
}
