/*
 * Sends each non-null text as message 0 to one handler on the main looper, created on first use;
 * null text is dropped.
 */
package org.lorralix.widget;

import android.os.Looper;
import android.widget.Toast;

/**
 * 显示Toast，任何线程都可调用，在主线程显示(见ToastHandler)
 *
 */
public class ToastHelper {

    /** 共用的Toast，由ToastHandler创建 */
    static Toast toast;

    static ToastHandler handler;

    public static void show(String text) {
        if (text == null) {
            return;
        }
        // The lock makes callers racing on the first call share a single handler; the send itself
        // runs outside the lock.
        synchronized (ToastHelper.class) {
            if (handler == null) {
                handler = new ToastHandler(Looper.getMainLooper());
            }
        }
        handler.obtainMessage(0, text).sendToTarget();
    }
}
