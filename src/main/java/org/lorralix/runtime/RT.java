/*
 * Holds process-wide state in static fields that init fills at start: the application and its
 * context, the directory paths other code builds file names from, version and device name, and
 * three mode switches. loadModes takes the switches from saved preferences first and from the
 * manifest's build config as fallback, and setModes writes new values to both the fields and the
 * preferences. getHandler gives a handler on the main looper for posting work from other threads.
 * Most members read appContext or the paths, so they need init to have run.
 */
package org.lorralix.runtime;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.json.JSONObject;

/**
 * 运行时全局信息：应用上下文、主线程Handler、缓存和存储目录、调试开关
 */
public class RT {

    public static Context appContext;
    public static Application application;

    // 目录，都以"/"结尾
    public static String cachePath;
    public static String tempDir;
    public static String tempImageDir;
    public static String appDir;
    public static String storageDir;
    public static String imageDir;

    // 开关：调试日志、图片日志、正式环境
    public static boolean debug = false;
    public static boolean imageLog = false;
    public static boolean publish = true;

    /**
     * 外链（zenrafen://之后的部分）或要打开的网址，MainActivity显示时打开
     */
    public static String schemeLink;
    /**
     * schemeLink is a web address rather than an app link.
     */
    public static boolean linkIsUrl = false;

    /**
     * Created lazily by getHandler.
     */
    private static Handler handler;
    private static RT instance;

    /**
     * Build config from the manifest, read once; stays null when the metadata has no PUBLISH key
     * or the lookup fails.
     */
    private JSONObject config;
    /**
     * Kept apart from config so a missing config is not looked up again on every call.
     */
    private boolean configRead = false;

    public static class AppInfo {
        public static String versionName = "";
    }

    public static class PhoneInfo {
        public static String deviceName = "";
    }

    /**
     * 应用启动时调用
     */
    public static void init(Application app) {
        application = app;
        appContext = app.getApplicationContext();

        // External cache and files dirs are null when shared storage is not available, and the
        // internal dirs are used then.
        File cache = appContext.getExternalCacheDir();
        if (cache == null) {
            cache = appContext.getCacheDir();
        }
        File files = appContext.getExternalFilesDir(null);
        if (files == null) {
            files = appContext.getFilesDir();
        }
        // Each path gets a trailing slash so callers append names directly, e.g. tempDir is
        // cachePath + "temp/".
        cachePath = cache.getAbsolutePath() + "/";
        tempDir = cachePath + "temp/";
        tempImageDir = tempDir + "images/";
        // appDir always points to internal storage, unlike storageDir, which prefers external.
        appDir = appContext.getFilesDir().getAbsolutePath() + "/";
        storageDir = files.getAbsolutePath() + "/";
        imageDir = storageDir + "images/";
        ensureDirs();

        try {
            // A failed lookup leaves versionName as the empty string.
            AppInfo.versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        PhoneInfo.deviceName = Build.MODEL;

        // Has to come after appContext is set, since both the config and the preferences are read
        // through it.
        getInstance().loadModes();
    }

    public static void ensureDirs() {
        String[] dirs = { cachePath, tempDir, tempImageDir, appDir, storageDir, imageDir };
        for (String dir : dirs) {
            // The paths are null before init, so an early call does nothing.
            if (dir != null) {
                new File(dir).mkdirs();
            }
        }
    }

    public static Handler getHandler() {
        // Also rebuilt when the stored handler runs on another looper, so posted work always runs
        // on the main thread.
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static String getString(int resId) {
        return appContext.getResources().getString(resId);
    }

    public static synchronized RT getInstance() {
        if (instance == null) {
            instance = new RT();
        }
        return instance;
    }

    /**
     * 打包时的配置：manifest里的meta-data DEBUG、IMAGELOG、PUBLISH，没有时为null
     */
    public JSONObject getConfig() {
        if (!configRead) {
            // Set before the lookup, so a failure is not retried.
            configRead = true;
            try {
                ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle meta = ai.metaData;
                // Only metadata with a PUBLISH key counts as a config; DEBUG and IMAGELOG missing
                // from it read as false.
                if (meta != null && meta.containsKey("PUBLISH")) {
                    JSONObject c = new JSONObject();
                    c.put("DEBUG", meta.getBoolean("DEBUG", false));
                    c.put("IMAGELOG", meta.getBoolean("IMAGELOG", false));
                    c.put("PUBLISH", meta.getBoolean("PUBLISH", true));
                    config = c;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    /**
     * The current modes are those of the build's config (no config: a publish build).
     */
    public boolean isDefaultConfig() {
        // Example: with no config and debug false, imageLog false, publish true it returns true;
        // turning debug on makes it false.
        JSONObject c = getConfig();
        boolean d = c != null && c.optBoolean("DEBUG", false);
        boolean i = c != null && c.optBoolean("IMAGELOG", false);
        boolean p = c == null || c.optBoolean("PUBLISH", true);
        return debug == d && imageLog == i && publish == p;
    }

    /**
     * 设置开关并保存，重启后仍然有效
     */
    public void setModes(boolean debug, boolean imageLog, boolean publish) {
        RT.debug = debug;
        RT.imageLog = imageLog;
        RT.publish = publish;
        PreferenceHelper ph = PreferenceHelper.getInstance();
        ph.putBoolean("rt_debug", debug);
        ph.putBoolean("rt_imagelog", imageLog);
        ph.putBoolean("rt_publish", publish);
        // Committed at once so the modes survive a restart.
        ph.commit();
    }

    private void loadModes() {
        JSONObject c = getConfig();
        PreferenceHelper ph = PreferenceHelper.getInstance();
        // A value saved by setModes wins; the build config only gives the default for keys never
        // saved.
        debug = ph.getBoolean("rt_debug", c != null && c.optBoolean("DEBUG", false));
        imageLog = ph.getBoolean("rt_imagelog", c != null && c.optBoolean("IMAGELOG", false));
        publish = ph.getBoolean("rt_publish", c == null || c.optBoolean("PUBLISH", true));
    }
}
