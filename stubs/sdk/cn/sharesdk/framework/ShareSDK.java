// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves. The platforms are
// Wechat, WechatMoments, QQ, QZone and SinaWeibo. A sign-in answers with the account the run gives
// setAccount (only a test or the start calls it); shares are recorded and read back through getShared.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
    private static final HashMap<String, HashMap<String, Object>> accounts = new HashMap<String, HashMap<String, Object>>();
    private static final ArrayList<Platform.ShareParams> shared = new ArrayList<Platform.ShareParams>();

    public static synchronized void initSDK(Context context) {
        if (platforms.isEmpty()) {
            add(new Wechat());
            add(new WechatMoments());
            add(new QQ());
            add(new QZone());
            add(new SinaWeibo());
        }
    }

    private static void add(Platform platform) {
        platforms.put(platform.getName(), platform);
    }

    /**
     * null for a name that is not one of the platforms, or before initSDK.
     */
    public static synchronized Platform getPlatform(String name) {
        return platforms.get(name);
    }

    /**
     * The account a sign-in on that platform answers with. Keys the app reads: "userId",
     * "nickname", "icon", "gender" ("m"/"f"), "token", and per platform e.g. "pf" (QQ) or
     * "unionid" (WeChat). null removes it, so the sign-in fails.
     */
    public static synchronized void setAccount(String platform, HashMap<String, Object> account) {
        if (account == null) {
            accounts.remove(platform);
        } else {
            accounts.put(platform, new HashMap<String, Object>(account));
        }
    }

    static synchronized HashMap<String, Object> getAccount(String platform) {
        return accounts.get(platform);
    }

    static synchronized void record(Platform.ShareParams params) {
        shared.add(params);
    }

    /**
     * Everything shared so far, oldest first.
     */
    public static synchronized List<Platform.ShareParams> getShared() {
        return new ArrayList<Platform.ShareParams>(shared);
    }
}
