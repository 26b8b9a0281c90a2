package com.zenrafen.android.logic;

import android.content.Context;
import android.net.Uri;

import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.mine.PraiseToMeListView;
import com.zenrafen.android.view.mine.SystemNotifyListView;
import com.zenrafen.android.view.mine.subpage.CommentToMeListView;

import org.lorralix.log.DLOG;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.view.manager.ViewParam;

/**
 * 站内链接：zenrafen://路径 或 网站地址+路径，打开对应的页面。
 * 路径：article/detail/{id}、topic/{id}、topic/timeline/{id}、users/{id}、users/msg?index=0|1|2；
 * 其他网站链接打开网页。
 */
public class LinkScheme {

    public static final String SCHEME = "zenrafen://";

    /**
     * 站内链接的路径（不含网站地址），如 article/detail/123；不是站内链接时返回""
     */
    public static String parseLink(String link) {
        if (StringUtil.isEmpty(link)) {
            return "";
        }
        String path = link.trim();
        if (path.startsWith(SCHEME)) {
            path = path.substring(SCHEME.length());
        }
        String site = API_Serviceinfo.getWebsiteUrl();
        if (!StringUtil.isEmpty(site)) {
            // the site over either protocol
            String host = site.substring(site.indexOf("://") + 3);
            if (path.startsWith("http://" + host)) {
                return path.substring(("http://" + host).length());
            }
            if (path.startsWith("https://" + host)) {
                return path.substring(("https://" + host).length());
            }
        }
        if (path.startsWith("http://") || path.startsWith("https://") || link.trim().equals(path)) {
            return "";
        }
        return path;
    }

    /**
     * 打开链接
     *
     * @param openWeb 不是站内页面的链接用网页打开
     */
    public static void open(Context context, String link, boolean openWeb) {
        // Only a Context that is also a ViewController can push pages; anything else, like an
        // empty link, is ignored without a fallback.
        if (StringUtil.isEmpty(link) || !(context instanceof ViewController)) {
            return;
        }
        DLOG.log("link", "open " + link);
        ViewController vc = (ViewController) context;
        String url = link.trim();
        if (url.startsWith(SCHEME)) {
            url = url.substring(SCHEME.length());
        }
        boolean web = url.startsWith("http://") || url.startsWith("https://");
        // a link without a protocol is a path on the site
        String path = web ? parseLink(url) : url;
        // An empty path covers http(s) links that parseLink() found to be external; those, and
        // paths no page pattern matches, go to the web page only when openWeb is set.
        if (StringUtil.isEmpty(path) || !openPage(vc, path)) {
            if (openWeb) {
                ViewGT.openWebPage(vc, "", web ? url : API_Serviceinfo.getWebsiteUrl() + url);
            }
        }
    }

    /**
     * 路径对应站内页面时打开它
     */
    static boolean openPage(ViewController vc, String path) {
        Uri uri = Uri.parse("link:///" + path);
        java.util.List<String> segments = uri.getPathSegments();
        if (segments.size() == 0) {
            return false;
        }
        String first = segments.get(0);
        String last = segments.get(segments.size() - 1);
        // Each pattern checks both the first segment and the exact segment count, so
        // "article/detail/5/x" matches nothing.
        if ("article".equals(first) && segments.size() == 3 && "detail".equals(segments.get(1))) {
            ArticleBean article = new ArticleBean();
            article.articleId = last;
            ViewGT.openArticleDetails(vc, article);
            return true;
        }
        if ("topic".equals(first) && segments.size() == 2) {
            TopicBean topic = new TopicBean();
            topic.topicId = last;
            ViewGT.openTopic(vc, topic);
            return true;
        }
        // The id is always the last segment; "topic/timeline/9" opens the timeline page of topic
        // 9, while "topic/9" is caught by the two-segment test above.
        if ("topic".equals(first) && segments.size() == 3 && "timeline".equals(segments.get(1))) {
            TopicBean topic = new TopicBean();
            topic.topicId = last;
            ViewGT.openTopicBigEvents(vc, topic);
            return true;
        }
        // This must come before the generic users/{id} test below, otherwise "users/msg" would
        // open the profile of a user whose id is "msg".
        if ("users".equals(first) && segments.size() == 2 && "msg".equals(last)) {
            // 0-回复 1-收到的赞 2-通知
            String index = uri.getQueryParameter("index");
            if ("0".equals(index)) {
                vc.pushView(CommentToMeListView.class, new ViewParam("回复"));
            } else if ("1".equals(index)) {
                vc.pushView(PraiseToMeListView.class, new ViewParam("收到的赞"));
            } else {
                // A missing or unknown index falls through to the notice list, and opening it also
                // clears the notice count in MsgMgr.
                vc.pushView(SystemNotifyListView.class, new ViewParam("通知"));
                MsgMgr.getInstance().clearNotifies();
            }
            return true;
        }
        if ("users".equals(first) && segments.size() == 2) {
            UserBean user = new UserBean();
            user.userId = last;
            ViewGT.openUserInfo(vc, user);
            return true;
        }
        return false;
    }
}
