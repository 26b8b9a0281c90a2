/*
 * Holds the server addresses as static fields that the API classes read on each request. The
 * static initializer runs init once when the class loads. init can be called again later to
 * rebuild every address from the current host.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.R;

import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

/**
 * 服务器地址：所有接口和网页地址都由一个主机地址得出，路径都相对于它。
 * 主机地址在启动时读取：偏好设置 "api_host"（测试或启动时可以指向别的服务器，如 http://127.0.0.1:8080/），
 * 没有时用字符串资源 api_host（正式环境），RT.publish 为 false 时用 api_host_test（测试环境）。
 */
public class API_Serviceinfo {

    /**
     * 偏好设置里主机地址的键
     */
    public static final String KEY_API_HOST = "api_host";

    public static String baseUrl;
    public static String userUrl;
    public static String areaApiUrl;
    public static String medalApiUrl;
    public static String orderApiUrl;
    public static String subscribeApiUrl;

    static {
        init();
    }

    /**
     * 读取主机地址并算出各个地址；启动时调用，改了设置后再调用一次即生效
     */
    public static void init() {
        String host = "";
        // Without an app context nothing is read and host stays empty, so baseUrl is empty and the
        // other addresses become relative paths such as user/.
        if (RT.appContext != null) {
            host = PreferenceHelper.getInstance().getString(KEY_API_HOST, "");
            if (StringUtil.isEmpty(host)) {
                host = RT.getString(RT.publish ? R.string.api_host : R.string.api_host_test);
            }
            // A trailing slash is added when missing, so hosts "x" and "x/" both give baseUrl "x/"
            // and userUrl "x/user/".
            if (!host.endsWith("/")) {
                host += "/";
            }
        }
        baseUrl = host;
        userUrl = host + "user/";
        areaApiUrl = host + "area/";
        medalApiUrl = host + "medal/";
        orderApiUrl = host + "order/";
        subscribeApiUrl = host + "subscribe/";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 网站地址（文章、话题、用户等网页），以"/"结尾
     */
    public static String getWebsiteUrl() {
        return baseUrl;
    }

    public static String getWebBaseUrl() {
        return baseUrl;
    }

    public static String getWebHost() {
        return baseUrl;
    }
}
