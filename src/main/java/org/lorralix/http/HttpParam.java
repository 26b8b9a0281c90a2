package org.lorralix.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入顺序编码成 a=1&b=2
 *
 */
public class HttpParam {

    /**
     * Auth parameters: sent with the request but left out of the cache key.
     */
    static final String[] AUTH_KEYS = {"AUTH_UD", "UD"};

    final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    /**
     * A null value removes the key, so it is not sent.
     */
    public void put(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, String.valueOf(value));
        }
    }

    /**
     * application/x-www-form-urlencoded form, UTF-8. withoutAuth leaves the auth keys out.
     */
    String encode(boolean withoutAuth) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (withoutAuth && isAuthKey(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(urlEncode(e.getKey())).append('=').append(urlEncode(e.getValue()));
        }
        return sb.toString();
    }

    static boolean isAuthKey(String key) {
        for (String k : AUTH_KEYS) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return encode(false);
    }
}
