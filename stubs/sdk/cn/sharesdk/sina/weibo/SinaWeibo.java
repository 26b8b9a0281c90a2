// Stand-in for ShareSDK's Weibo platform (cn.sharesdk.sina.weibo), which no registry serves; see
// cn.sharesdk.framework.ShareSDK for what the stand-in does.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
