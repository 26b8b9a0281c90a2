package com.zenrafen.android;

import android.preference.PreferenceManager;

import com.zenrafen.standin.StandInServer;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The Robolectric host's side of the start: a new process for every test (the program's singletons
 * start empty, as after a real start), the stand-in server with its seed data, the api_host setting
 * pointing at it, and a native library folder, which Robolectric leaves unset and Fresco needs.
 */
public class TestApplication extends ZenrafenApplication {

    private static final String[] SINGLETONS = {"org.lorralix.runtime.event.EventManager",
            "org.lorralix.runtime.PreferenceHelper", "org.lorralix.runtime.RT",
            "org.lorralix.view.manager.ActivityRecord", "org.lorralix.view.manager.IntentParams",
            "com.zenrafen.android.logic.PayMgr", "com.zenrafen.android.logic.AudioPlayer",
            "com.zenrafen.android.logic.CacheMgr", "com.zenrafen.android.logic.UserMgr",
            "com.zenrafen.android.logic.MsgMgr", "com.zenrafen.android.logic.ADSplashMgr"};

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) {
            try {
                Field f = Class.forName(name).getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(name, e);
            }
        }
        // click debounces remember the last tap of the previous process
        org.lorralix.util.ClickUtil.resetClick();
        try {
            Field f = Class.forName("com.zenrafen.android.view.ViewGT").getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.set(null, 0L);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        org.lorralix.runtime.RT.schemeLink = null;
        org.lorralix.runtime.RT.linkIsUrl = false;
        File lib = new File(getCacheDir(), "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();

        StandInServer server = StandInServer.get();
        server.reset();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("api_host", server.baseUrl()).commit();
        super.onCreate();
    }
}
