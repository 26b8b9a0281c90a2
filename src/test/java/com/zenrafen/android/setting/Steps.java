package com.zenrafen.android.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zenrafen.android.Host;

import java.lang.reflect.Field;

import org.lorralix.runtime.RT;
import org.robolectric.RuntimeEnvironment;

/** What a user does on the way to the settings and developer screens, beyond Host's taps. */
public class Steps {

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

    /** Starts the program and opens 我的 -> 设置. */
    public static void openSettings(Host h) {
        h.startMain();
        h.tapText("我的");
        h.tapRow("设置");
        h.waitForText("清除缓存");
    }
}
