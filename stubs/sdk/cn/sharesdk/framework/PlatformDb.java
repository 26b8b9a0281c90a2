// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves: the account a
// Platform holds after a sign-in, as key/value pairs (see ShareSDK.setAccount for the keys).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final HashMap<String, String> values = new HashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return get("userId");
    }

    public String getToken() {
        return get("token");
    }

    /**
     * "m" for a man, "f" for a woman.
     */
    public String getUserGender() {
        return get("gender");
    }

    public String getUserIcon() {
        return get("icon");
    }

    void fill(Map<String, Object> account) {
        values.clear();
        if (account != null) {
            for (Map.Entry<String, Object> e : account.entrySet()) {
                values.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
            }
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
