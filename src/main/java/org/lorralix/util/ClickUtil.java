package org.lorralix.util;

import android.os.SystemClock;

/**
 * 防止快速连击：全局共用一个点击时间
 *
 */
public class ClickUtil {

    static final long DEFAULT_INTERVAL = 500;

    /** 上次有效点击的时间，0表示没有 */
    static long lastClickTime = 0;

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    /**
     * True when the previous accepted click was less than interval ms ago; the click is then
     * dropped and the window is not moved. Otherwise this click is recorded and false returned.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Forgets the last click, so the next isFastClick passes.
     */
    public static synchronized void resetClick() {
        lastClickTime = 0;
    }
}
