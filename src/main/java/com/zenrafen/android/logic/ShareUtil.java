package com.zenrafen.android.logic;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

/**
 * 分享到微信、朋友圈、QQ、QQ空间、微博。image为图片网址或本地路径
 */
public class ShareUtil {

    static final String TAG = "ShareUtil";

    public static void shareToWechat(String title, String text, String image, String url) {
        share(Wechat.NAME, title, text, image, url);
    }

    public static void shareToWechatMoments(String title, String text, String image, String url) {
        share(WechatMoments.NAME, title, text, image, url);
    }

    public static void shareToQQ(String title, String text, String image, String url) {
        share(QQ.NAME, title, text, image, url);
    }

    public static void shareToQZone(String title, String text, String image, String url) {
        share(QZone.NAME, title, text, image, url);
    }

    /**
     * 微博没有单独的链接，链接放在文字后面
     */
    public static void shareToSinaWeibo(String title, String text, String image, String url) {
        // Example: text "Hi" and url U give "Hi U"; if the text already contains U it is left
        // alone, and the url is still passed in the params.
        String content = StringUtil.emptyIfNull(text);
        if (!StringUtil.isEmpty(url) && !content.contains(url)) {
            content = content + " " + url;
        }
        share(SinaWeibo.NAME, title, content, image, url);
    }

    /**
     * 只分享一张图片
     */
    public static void shareImageToWechat(String image) {
        // Title, text and link are null, so only the image is shared.
        share(Wechat.NAME, null, null, image, null);
    }

    public static void shareImageToWechatMoments(String image) {
        share(WechatMoments.NAME, null, null, image, null);
    }

    public static void shareImageToQQ(String image) {
        share(QQ.NAME, null, null, image, null);
    }

    static void share(String platformName, String title, String text, String image, String url) {
        // initSDK runs before every share, so no separate setup call is needed before the first
        // one.
        ShareSDK.initSDK(RT.appContext);
        Platform platform = ShareSDK.getPlatform(platformName);
        // An unknown platform name ends here with a failure toast, and the listener is not
        // involved.
        if (platform == null) {
            ToastHelper.show("分享失败");
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.title = title;
        params.text = text;
        // A null image goes to imageUrl as null, so no image is attached.
        if (image != null && !image.startsWith("http://") && !image.startsWith("https://")) {
            params.imagePath = image;
        } else {
            params.imageUrl = image;
        }
        params.url = url;
        // The same listener is set on every platform, so the result toasts look the same whichever
        // platform was used.
        platform.setPlatformActionListener(shareListener);
        platform.share(params);
    }

    /**
     * Holds no per-share state; onError logs the platform name and error, and all three results
     * only show a toast.
     */
    static PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> results) {
            ToastHelper.show("分享成功");
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            DLOG.warn(TAG, "share to " + platform.getName() + " failed: " + t);
            ToastHelper.show("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            ToastHelper.show("分享已取消");
        }
    };
}
