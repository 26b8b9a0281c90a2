/*
 * Builds the HTML pages the app's web view opens, from records fetched through Api. page matches
 * the path against a fixed set of patterns, looks up the records and builds a body fragment,
 * escaping record text with esc. html then wraps the fragment in a shared head, style and escaped
 * title. A known pattern whose record is absent gets a 404 page from missing, and a path that
 * matches no pattern returns null.
 */
package com.zenrafen.standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The web pages the app opens in its web view, built from the store.
 */
class Web {

    static Api.Answer page(Api api, String path, Api.Req r) throws Exception {
        String[] seg = path.split("/");
        if (path.matches("article/detail/\\d+")) {
            JSONObject a = api.article(seg[2]);
            if (a == null) {
                return missing("内容不存在", "这条内容不存在或已被删除。");
            }
            JSONObject u = api.user(a.optString("userId"));
            StringBuilder b = new StringBuilder("<p class=meta>" + esc(u == null ? "" : u.optString("nickname")) + " · "
                    + time(a.optLong("publishTime")) + "</p>");
            if (!a.optString("coverImg").isEmpty() && a.optJSONArray("pictures") == null) {
                b.append("<img src=\"").append(esc(a.optString("coverImg"))).append("\">");
            }
            for (String para : a.optString("content").split("\n")) {
                b.append("<p>").append(esc(para)).append("</p>");
            }
            JSONArray pics = a.optJSONArray("pictures");
            for (int i = 0; pics != null && i < pics.length(); i++) {
                b.append("<img src=\"").append(esc(pics.optJSONObject(i).optString("url"))).append("\">");
            }
            return html(Api.text(a), b.toString());
        }
        if (path.matches("topic/(timeline/)?\\d+")) {
            JSONObject t = api.find("topics", "topicId", seg[seg.length - 1]);
            if (t == null) {
                return missing("话题不存在", "这个话题不存在。");
            }
            StringBuilder b = new StringBuilder("<p>" + esc(t.optString("intro")) + "</p><ul>");
            if (seg.length == 3) {
                for (JSONObject e : Api.sorted(api.where("bigEvents", "topicId", t.optString("topicId")), Api.desc("showTime"))) {
                    b.append("<li>").append(time(e.optLong("showTime"))).append(" ").append(esc(e.optString("content"))).append("</li>");
                }
            } else {
                for (JSONObject a : api.articles()) {
                    if (Api.hasTopic(a, t.optString("topicId"))) {
                        b.append(link("article/detail/" + a.optString("articleId"), Api.text(a)));
                    }
                }
            }
            return html("#" + t.optString("title") + "#", b.append("</ul>").toString());
        }
        if (path.equals("users/recommend")) {
            StringBuilder b = new StringBuilder("<ul>");
            for (JSONObject u : api.where("users", "userType", 4)) {
                b.append(link("users/" + u.optString("userId"), u.optString("nickname") + "（" + u.optString("authInfo") + "）"));
            }
            return html("推荐大V", b.append("</ul>").toString());
        }
        if (path.matches("users/\\d+")) {
            JSONObject u = api.user(seg[1]);
            return u == null ? missing("用户不存在", "这个用户不存在。")
                    : html(u.optString("nickname"), "<img class=avatar src=\"" + esc(u.optString("avatar")) + "\"><p>"
                    + esc(u.optString("signture")) + "</p>");
        }
        if (path.matches("vip/album/\\d+")) {
            JSONObject al = api.find("albums", "albumId", seg[2]);
            if (al == null) {
                return missing("漫画集不存在", "这个漫画集不存在。");
            }
            JSONObject j = api.albumJson(al, r.user);
            StringBuilder b = new StringBuilder("<img src=\"" + esc(al.optString("coverImg")) + "\"><p>" + esc(al.optString("intro"))
                    + "</p><p>" + (j.optJSONObject("currentUser").optBoolean("isSubscribe") ? "已订阅" : "未订阅") + "</p><ul>");
            JSONArray prices = al.optJSONArray("prices");
            String[] period = { "", "月", "季", "半年", "年" };
            for (int i = 0; prices != null && i < prices.length(); i++) {
                b.append("<li>").append(prices.optJSONObject(i).optDouble("price")).append(" 元/")
                        .append(period[Math.min(4, Math.max(0, prices.optJSONObject(i).optInt("periodType")))]).append("</li>");
            }
            return html(al.optString("title"), b.append("</ul>").toString());
        }
        if (path.matches("vip/comic/\\d+")) {
            JSONObject c = api.find("comics", "comicId", seg[2]);
            if (c == null) {
                return missing("漫画不存在", "这集漫画不存在。");
            }
            JSONObject al = api.find("albums", "albumId", c.optString("albumId"));
            StringBuilder b = new StringBuilder("<p class=meta>" + esc(al == null ? "" : al.optString("title")) + " · 第"
                    + c.optInt("episode") + "集</p>");
            JSONArray pics = c.optJSONArray("content");
            for (int i = 0; pics != null && i < pics.length(); i++) {
                b.append("<img src=\"").append(esc(pics.optJSONObject(i).optJSONObject("data").optString("url"))).append("\">");
            }
            return html(c.optString("title"), b.toString());
        }
        if (path.equals("discover")) {
            StringBuilder b = new StringBuilder("<ul>");
            for (JSONObject t : api.all("topics")) {
                b.append(link("topic/" + t.optString("topicId"), "#" + t.optString("title") + "#"));
            }
            return html("发现", b.append("</ul>").toString());
        }
        if (path.equals("userargeement")) {
            return html("用户协议", "<p>使用本应用即表示你同意遵守本协议。</p><p>你发布的内容由你负责，不得侵犯他人权利，"
                    + "不得发布违法信息。</p><p>我们会保护你的个人信息，仅用于提供服务。</p>");
        }
        if (path.equals("guideline")) {
            return html("社区公约", "<p>文明吃瓜，快乐八卦。</p><ol><li>不造谣、不传谣</li><li>不人身攻击</li>"
                    + "<li>不发广告</li></ol><p>违反公约的内容会被删除，屡次违反的账号会被禁言。</p>");
        }
        if (path.isEmpty()) {
            return html("Stand-in server", "<p>API at " + esc(api.server.baseUrl()) + "</p>");
        }
        return null;
    }

    static Api.Answer missing(String title, String text) {
        Api.Answer a = html(title, "<p>" + text + "</p>");
        return new Api.Answer(404, a.type, a.body, "page 404");
    }

    static Api.Answer html(String title, String body) {
        return new Api.Answer(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}img{max-width:100%;display:block;"
                + "margin:8px 0}.meta{color:#888}.avatar{width:64px}</style></head><body><h2>" + esc(title) + "</h2>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8), "page");
    }

    static String link(String href, String text) {
        return "<li><a href=\"/" + esc(href) + "\">" + esc(text) + "</a></li>";
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
