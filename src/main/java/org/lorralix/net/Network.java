/*
 * Reads connectivity from the system ConnectivityManager: getNetworkMode answers connected or not
 * for the application context, and getNetworkType also tells wifi from any other connection. Both
 * go through getActiveInfo, which turns a null context, a missing service or a refused permission
 * into null, and both treat null or a network that is not connected as none.
 */
package org.lorralix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.lorralix.runtime.RT;

/**
 * 网络状态
 *
 */
public class Network {

    public enum NetworkMode {
        NET_WORK_OK, // 有网络
        NET_WORK_NONE, // 无网络
    }

    /** getNetworkType: 无网络 */
    static final int TYPE_NONE = 0;
    /** getNetworkType: 移动网络或其他 */
    static final int TYPE_MOBILE = 1;
    /** getNetworkType: wifi */
    static final int TYPE_WIFI = 6;

    public static NetworkMode getNetworkMode() {
        NetworkInfo info = getActiveInfo(RT.appContext);
        return info != null && info.isConnected() ? NetworkMode.NET_WORK_OK : NetworkMode.NET_WORK_NONE;
    }

    /**
     * 0 no connection, 1 mobile or other, 6 wifi.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected type that is not wifi, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    static NetworkInfo getActiveInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Goes through the application context, so the service is the same whatever context is
            // passed.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE missing
            return null;
        }
    }
}
