/*
 * Thin wrappers over android.util.Log at debug, info, warn and error level; String.valueOf makes a
 * null message log as "null" rather than make Log throw. Statistics events only go to the info log
 * under EVENT_TAG.
 */
package org.lorralix.log;

import android.util.Log;

/**
 * 日志和运营统计事件(统计事件只写日志)
 *
 */
public class DLOG {

    static final String EVENT_TAG = "UMEvent";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void onEvent(UMConstant event) {
        Log.i(EVENT_TAG, String.valueOf(event));
    }

    /**
     * label tells apart the cases of one event, e.g. ShareTo "Wechat".
     */
    public static void onEvent(UMConstant event, String label) {
        Log.i(EVENT_TAG, event + " " + label);
    }
}
