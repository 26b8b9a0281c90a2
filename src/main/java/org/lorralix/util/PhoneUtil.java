/*
 * Device helpers: pixel conversion and screen metrics from the context's display metrics, the
 * app's version code, opening a store page, and API-level or RAM checks that decide rendering
 * choices.
 */
package org.lorralix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import org.lorralix.runtime.RT;

/**
 * 设备相关的工具
 *
 */
public class PhoneUtil {

    public static int dip2px(float dip, Context context) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 25dip at density 2.75
        // is 68.75 + 0.5 = 69.25, giving 69.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the system dimension isn't found, the height falls back to 25dip.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(25, context);
    }

    /**
     * 当前应用的versionCode，取不到时为0
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        try {
            Context c = RT.appContext;
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 打开应用市场的详情页去评分，没有应用市场时用浏览器打开
     */
    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent, flags included, is retried with a web URL; if nothing handles that
            // either, the failure is ignored.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
            }
        }
    }

    /**
     * 低内存设备
     */
    public static boolean isLowEndDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null ActivityManager counts as not low-end.
        return am != null && am.isLowRamDevice();
    }

    /**
     * Before API 28 hardware acceleration draws lines without their path effect (dashes), so
     * views that draw dashed lines need a software layer.
     */
    public static boolean needSoftwareLayer() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }
}
