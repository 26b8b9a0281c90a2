package com.zenrafen.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in backend's handlers: one per path the app sends, each computing its answer from the
 * store (db: collections of JSON objects, as in seed.json).
 */
class Api {

    static final long DAY = 24L * 3600 * 1000;

    /** One HTTP answer. */
    static class Answer {
        final int status;
        final String type;
        final byte[] body;
        final String note;

        Answer(int status, String type, byte[] body, String note) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.note = note;
        }

        static Answer json(int status, String json, String note) {
            return new Answer(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), note);
        }
    }

    /** An answer with a non-zero code. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer written as it is, not inside the envelope. */
    static class Raw {
        final JSONObject json;

        Raw(JSONObject json) {
            this.json = json;
        }
    }

    /** A request: its parameters and the caller named by AUTH_UD (or UD), null when not logged in. */
    static class Req {
        final Map<String, String> p;
        final Map<String, byte[]> files;
        JSONObject user;

        Req(Map<String, String> p, Map<String, byte[]> files) {
            this.p = p;
            this.files = files;
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            return (int) num(s(k), def);
        }

        JSONObject me() {
            if (user == null) {
                throw new Fail(306, "请先登录");
            }
            return user;
        }

        String meId() {
            return user == null ? "0" : user.optString("userId");
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    interface Fn {
        Object map(JSONObject o) throws Exception;
    }

    final StandInServer server;
    final Map<String, Handler> routes = new HashMap<String, Handler>();
    JSONObject db = new JSONObject();
    final Map<String, String> lastVcode = new HashMap<String, String>();
    final Map<String, Long> vcodeTime = new HashMap<String, Long>();
    final Map<String, Long> sentTime = new HashMap<String, Long>();
    final Set<String> upTokens = new HashSet<String>();
    final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
    final Map<String, List<String>> hotSnapshots = new HashMap<String, List<String>>();
    final Random random = new Random();
    int seq;

    Api(StandInServer server) {
        this.server = server;
        userRoutes();
        articleRoutes();
        listRoutes();
        otherRoutes();
    }

    /** Loads the seed: {host} becomes the server's address, "{now-2d}" a time in ms relative to now. */
    void load(String seed) throws Exception {
        String text = seed.replace("{host}", server.baseUrl());
        Matcher m = Pattern.compile("\"\\{now([+-]\\d+)([smhd])\\}\"").matcher(text);
        StringBuffer sb = new StringBuffer();
        long now = System.currentTimeMillis();
        while (m.find()) {
            long unit = "s".equals(m.group(2)) ? 1000 : "m".equals(m.group(2)) ? 60000 : "h".equals(m.group(2)) ? 3600000 : DAY;
            m.appendReplacement(sb, String.valueOf(now + Long.parseLong(m.group(1)) * unit));
        }
        m.appendTail(sb);
        db = new JSONObject(sb.toString());
        lastVcode.clear();
        vcodeTime.clear();
        sentTime.clear();
        upTokens.clear();
        blobs.clear();
        hotSnapshots.clear();
    }

    Answer handle(String method, String path, Map<String, String> params, Map<String, byte[]> files) {
        Req r = new Req(params, files);
        r.user = caller(params.containsKey("AUTH_UD") ? params.get("AUTH_UD") : params.get("UD"));
        String who = " user=" + r.meId();
        try {
            if (path.isEmpty() && "POST".equals(method)) {
                return upload(r);
            }
            if (path.startsWith("qn/")) {
                byte[] b = blobs.get(path.substring(3));
                JSONObject f = find("files", "key", path.substring(3));
                return b == null ? Answer.json(404, "{\"error\":\"no such file\"}", "404")
                        : new Answer(200, f.optString("mimeType"), b, "file");
            }
            if (path.startsWith("app/download/")) { // the package that a version's downloadUrl names
                JSONObject v = find("versions", "downloadUrl", server.baseUrl() + path);
                return v == null ? Answer.json(404, "{\"error\":\"no such file\"}", "404")
                        : new Answer(200, "application/vnd.android.package-archive",
                        ("stand-in package " + v.optString("versionName")).getBytes(StandardCharsets.UTF_8), "file");
            }
            Handler h = routes.get(path);
            if (h == null) {
                Answer page = Web.page(this, path, r);
                return page != null ? page : Answer.json(404, envelope(404, "no such path", null), "code=404");
            }
            Object data = h.handle(r);
            if (data instanceof Raw) {
                return Answer.json(200, ((Raw) data).json.toString(), "code=0" + who);
            }
            return Answer.json(200, envelope(0, "ok", data), "code=0" + who);
        } catch (Fail f) {
            return Answer.json(200, envelope(f.code, f.getMessage(), null), "code=" + f.code + " " + f.getMessage() + who);
        } catch (Exception e) {
            e.printStackTrace();
            return Answer.json(500, envelope(500, String.valueOf(e), null), "code=500 " + e + who);
        }
    }

    static String envelope(int code, String msg, Object data) {
        try {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("msg", msg);
            o.put("data", data == null ? JSONObject.NULL : data);
            return o.toString();
        } catch (Exception e) {
            return "{\"code\":500}";
        }
    }

    /** AUTH_UD = Base64 of "pf=android&dv=..&cv=..&source=3&token=..&userId=.." */
    JSONObject caller(String ud) {
        if (ud == null || ud.isEmpty()) {
            return null;
        }
        try {
            String text = new String(Base64.getMimeDecoder().decode(ud.replace(' ', '+')), StandardCharsets.UTF_8);
            Map<String, String> m = StandInServer.parseForm(text);
            JSONObject u = find("users", "userId", m.get("userId"));
            String token = m.get("token");
            return u != null && token != null && !token.isEmpty() && token.equals(u.optString("token")) ? u : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- store helpers

    JSONArray arr(String name) throws Exception {
        JSONArray a = db.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    List<JSONObject> all(String name) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray a = db.optJSONArray(name);
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i) != null) {
                list.add(a.optJSONObject(i));
            }
        }
        return list;
    }

    /** Objects of a collection whose fields equal the given values: where("follows", "userId", "1002"). */
    List<JSONObject> where(String name, Object... kv) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        outer:
        for (JSONObject o : all(name)) {
            for (int i = 0; i < kv.length; i += 2) {
                if (!o.optString((String) kv[i]).equals(String.valueOf(kv[i + 1]))) {
                    continue outer;
                }
            }
            list.add(o);
        }
        return list;
    }

    JSONObject find(String name, String key, Object id) {
        if (id == null) {
            return null;
        }
        List<JSONObject> l = where(name, key, id);
        return l.isEmpty() ? null : l.get(0);
    }

    void remove(String name, JSONObject o) throws Exception {
        JSONArray a = arr(name), b = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) != o) {
                b.put(a.opt(i));
            }
        }
        db.put(name, b);
    }

    JSONObject add(String name, JSONObject o) throws Exception {
        arr(name).put(o);
        return o;
    }

    String nextId(String name, String key, long first) {
        long max = first - 1;
        for (JSONObject o : all(name)) {
            max = Math.max(max, num(o.optString(key), 0));
        }
        return String.valueOf(max + 1);
    }

    static long num(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static JSONObject o(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put((String) kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    static JSONObject copy(JSONObject from, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.put(k, from.get(k));
            }
        }
        return o;
    }

    static Comparator<JSONObject> desc(final String key) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong(key), a.optLong(key));
            }
        };
    }

    static Comparator<JSONObject> byId(final String key) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(num(a.optString(key), 0), num(b.optString(key), 0));
            }
        };
    }

    static <T> List<T> sorted(List<T> list, Comparator<? super T> c) {
        Collections.sort(list, c);
        return list;
    }

    /** One page (page/pageSize) of items as {total, key: [...]}, each item mapped by fn. */
    static JSONObject page(List<JSONObject> items, Req r, String key, Fn fn) throws Exception {
        int page = Math.max(1, r.i("page", 1));
        int size = r.i("pageSize", 20);
        size = size <= 0 ? 20 : size;
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            list.put(fn.map(items.get(i)));
        }
        return o("total", items.size(), key, list);
    }

    static JSONObject res(int type, Object resource) throws Exception {
        return o("type", type, "resource", resource);
    }

    JSONObject user(String id) {
        return find("users", "userId", id);
    }

    /** An article that exists and is not deleted, or null. */
    JSONObject article(String id) {
        JSONObject a = find("articles", "articleId", id);
        return a == null || a.optBoolean("deleted") ? null : a;
    }

    JSONObject liveArticle(String id) {
        JSONObject a = article(id);
        if (a == null) {
            throw new Fail(501, "内容不存在或已删除");
        }
        return a;
    }

    List<JSONObject> articles() {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject a : all("articles")) {
            if (!a.optBoolean("deleted")) {
                l.add(a);
            }
        }
        return sorted(l, desc("publishTime"));
    }

    List<JSONObject> comments(String articleId) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : articleId == null ? all("comments") : where("comments", "articleId", articleId)) {
            if (article(c.optString("articleId")) != null) {
                l.add(c);
            }
        }
        return sorted(l, desc("createTime"));
    }

    static boolean hasTopic(JSONObject a, String topicId) {
        JSONArray t = a.optJSONArray("topicIds");
        for (int i = 0; t != null && i < t.length(); i++) {
            if (topicId.equals(t.optString(i))) {
                return true;
            }
        }
        return false;
    }

    static int hot(JSONObject a) {
        JSONObject s = a.optJSONObject("stat");
        return s == null ? 0 : s.optInt("upCount") * 2 + s.optInt("commentCount") * 3 + s.optInt("viewCount") / 100;
    }

    static final Comparator<JSONObject> HOT = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            int c = Integer.compare(hot(b), hot(a));
            return c != 0 ? c : Long.compare(b.optLong("publishTime"), a.optLong("publishTime"));
        }
    };

    static void count(JSONObject o, String key, int delta) throws Exception {
        JSONObject s = o.optJSONObject("stat");
        if (s == null) {
            s = new JSONObject();
            o.put("stat", s);
        }
        s.put(key, Math.max(0, s.optInt(key) + delta));
    }

    static String text(JSONObject a) {
        String t = a.optString("title");
        return t.isEmpty() ? a.optString("content") : t;
    }

    void message(String toUserId, String type, JSONObject me, Object... kv) throws Exception {
        if (toUserId.equals(me.optString("userId"))) {
            return;
        }
        JSONObject m = o(kv);
        m.put("messageId", nextId("messages", "messageId", 6101));
        m.put("toUserId", toUserId);
        m.put("type", type);
        m.put("fromUserId", me.optString("userId"));
        m.put("createTime", now());
        add("messages", m);
    }

    // ---------------------------------------------------------------- views

    JSONObject userJson(JSONObject u, JSONObject me, boolean self, boolean withArticle) throws Exception {
        JSONObject j = copy(u, "userId", "userName", "userType", "nickname", "avatar", "gender", "signture", "birthday",
                "address", "platform", "createTime", "lastLoginTime", "isBan", "systemRole", "pgcRole", "backgroundImg");
        String id = u.optString("userId");
        if (self) {
            j.put("phoneNumber", u.optString("phoneNumber"));
            j.put("openId", u.optString("openId"));
            j.put("uniqueId", u.optString("uniqueId"));
        }
        j.put("isFollowed", me != null && find2("follows", "userId", me.optString("userId"), "targetId", id) != null);
        j.put("userFollow", o("userId", id, "followCount", where("follows", "userId", id).size(),
                "fanCount", where("follows", "targetId", id).size()));
        if (!u.optString("authInfo").isEmpty()) {
            j.put("userVInfo", o("authInfo", u.optString("authInfo")));
        }
        JSONArray medals = new JSONArray();
        JSONArray owned = u.optJSONArray("medals");
        for (int i = 0; owned != null && i < owned.length(); i++) {
            JSONObject m = find("medals", "medalId", owned.optJSONObject(i).optString("medalId"));
            if (m != null) {
                JSONObject mj = new JSONObject(m.toString());
                mj.put("isShow", owned.optJSONObject(i).optBoolean("isShow"));
                mj.put("getTime", owned.optJSONObject(i).optLong("getTime"));
                medals.put(mj);
            }
        }
        j.put("medals", medals);
        if (withArticle) {
            for (JSONObject a : articles()) {
                if (id.equals(a.optString("userId"))) {
                    j.put("article", articleJson(a, me, 1));
                    break;
                }
            }
        }
        return j;
    }

    JSONObject find2(String name, String k1, Object v1, String k2, Object v2) {
        List<JSONObject> l = where(name, k1, v1, k2, v2);
        return l.isEmpty() ? null : l.get(0);
    }

    JSONObject brief(String userId, JSONObject me) throws Exception {
        JSONObject u = user(userId);
        return u == null ? new JSONObject() : userJson(u, me, false, false);
    }

    Object userList(JSONObject u, JSONObject me) throws Exception {
        return userJson(u, me, false, true);
    }

    /** depth 0: with the quoted article and the latest comments; depth 1: without. */
    JSONObject articleJson(JSONObject a, JSONObject me, int depth) throws Exception {
        JSONObject j = copy(a, "articleId", "title", "summary", "content", "contentType", "source", "coverImg", "listType",
                "isPgcTop", "isCommunityTop", "isCommunityElite", "publishTime", "lastCommentTime", "extraText",
                "pictures", "tags", "audio", "video", "stat");
        j.put("lastCommentTime", Math.max(a.optLong("lastCommentTime"), a.optLong("publishTime"))); // a post without replies: its publishing time, as the lists sort it
        String id = a.optString("articleId");
        String meId = me == null ? "0" : me.optString("userId");
        j.put("user", brief(a.optString("userId"), me));
        j.put("isUp", find2("articleUps", "userId", meId, "articleId", id) != null);
        j.put("isFavorite", !where("favorites", "userId", meId, "type", 1, "id", id).isEmpty());
        JSONArray topics = new JSONArray();
        JSONArray ids = a.optJSONArray("topicIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject t = find("topics", "topicId", ids.optString(i));
            if (t != null) {
                topics.put(topicJson(t, me, false));
            }
        }
        j.put("topics", topics);
        if (depth == 0) {
            JSONObject ref = article(a.optString("refArticleId"));
            if (ref != null) {
                j.put("refArticle", articleJson(ref, me, 1));
            }
            if (a.optInt("source") == 2) {
                JSONArray cs = new JSONArray();
                for (JSONObject c : comments(id)) {
                    if (cs.length() < 2) {
                        cs.put(commentJson(c, me, true, false));
                    }
                }
                j.put("comments", cs);
            }
        }
        return j;
    }

    JSONObject topicJson(JSONObject t, JSONObject me, boolean withEvent) throws Exception {
        JSONObject j = copy(t, "topicId", "title", "icon", "intro", "isClose", "createTime");
        String id = t.optString("topicId");
        Set<String> authors = new HashSet<String>();
        int n = 0;
        for (JSONObject a : articles()) {
            if (hasTopic(a, id)) {
                n++;
                authors.add(a.optString("userId"));
            }
        }
        j.put("articleCount", n);
        j.put("joinCount", authors.size());
        j.put("isFavorite", me != null && !where("favorites", "userId", me.optString("userId"), "type", 2, "id", id).isEmpty());
        if (withEvent) {
            List<JSONObject> events = sorted(where("bigEvents", "topicId", id), desc("showTime"));
            if (!events.isEmpty()) {
                j.put("bigEvent", bigEventJson(events.get(0), me));
            }
        }
        return j;
    }

    JSONObject bigEventJson(JSONObject e, JSONObject me) throws Exception {
        JSONObject j = copy(e, "bigEventId", "content", "eventType", "userId", "topicId", "showTime", "isDisplayMinute", "pictures");
        JSONObject a = article(e.optString("articleId"));
        if (a != null) {
            j.put("article", articleJson(a, me, 1));
        }
        return j;
    }

    JSONObject commentJson(JSONObject c, JSONObject me, boolean withOrigin, boolean withArticle) throws Exception {
        JSONObject j = copy(c, "commentId", "content", "pictures", "isElite", "createTime", "stat");
        String id = c.optString("commentId");
        j.put("commentType", c.optString("originCommentId").isEmpty() ? 1 : 2);
        j.put("status", 0);
        j.put("user", brief(c.optString("userId"), me));
        j.put("isUp", me != null && find2("commentUps", "userId", me.optString("userId"), "commentId", id) != null);
        JSONObject a = find("articles", "articleId", c.optString("articleId"));
        if (withArticle && a != null) {
            j.put("article", articleJson(a, me, 1));
        }
        JSONObject origin = find("comments", "commentId", c.optString("originCommentId"));
        if (withOrigin && origin != null) {
            j.put("originComment", commentJson(origin, me, false, false));
        }
        return j;
    }

    JSONObject albumJson(JSONObject al, JSONObject me) throws Exception {
        JSONObject j = copy(al, "albumId", "title", "intro", "coverImg", "userId", "publishStatus", "publishTime", "createTime",
                "stat", "prices", "shareMasterTitle", "shareSlaveTitle", "shareQuota", "sharePeriodType");
        JSONObject sub = me == null ? null : find2("subscriptions", "userId", me.optString("userId"), "resourceId", al.optString("albumId"));
        j.put("currentUser", o("isSubscribe", sub != null && sub.optLong("expireTime") > now()));
        List<JSONObject> comics = sorted(where("comics", "albumId", al.optString("albumId")), desc("publishTime"));
        if (!comics.isEmpty()) {
            j.put("newestComic", copy(comics.get(0), "comicId", "episode", "title", "publishTime"));
        }
        return j;
    }

    JSONObject orderJson(JSONObject or, JSONObject me) throws Exception {
        JSONObject j = copy(or, "orderNo", "userId", "price", "status", "voucher", "payChannel", "createTime", "description",
                "resourceType", "periodType");
        JSONObject al = find("albums", "albumId", or.optString("resourceId"));
        if (al != null) {
            j.put("resource", albumJson(al, me));
        }
        return j;
    }

    JSONObject voteJson(JSONObject v, JSONObject me) throws Exception {
        JSONObject j = copy(v, "voteId", "title", "isShowResult", "isClosed", "isFinished", "createTime", "closeTime",
                "finishTime", "options");
        j.put("currentUser", o("isVoted", me != null && voted(v, me)));
        return j;
    }

    static boolean voted(JSONObject v, JSONObject me) {
        JSONArray voters = v.optJSONArray("voters");
        for (int i = 0; voters != null && i < voters.length(); i++) {
            if (me.optString("userId").equals(voters.optJSONObject(i).optString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** A resource of a list: 1 article, 2 topic, 4 comment, 5 user, 9 vote, 10 album; null when gone. */
    JSONObject resolve(int type, String id, JSONObject me) throws Exception {
        JSONObject x;
        switch (type) {
            case 1:
                x = article(id);
                return x == null ? null : res(1, articleJson(x, me, 0));
            case 2:
                x = find("topics", "topicId", id);
                return x == null ? null : res(2, topicJson(x, me, true));
            case 4:
                x = find("comments", "commentId", id);
                return x == null ? null : res(4, commentJson(x, me, true, true));
            case 5:
                x = user(id);
                return x == null ? null : res(5, userJson(x, me, false, true));
            case 9:
                x = find("votes", "voteId", id);
                return x == null ? null : res(9, voteJson(x, me));
            case 10:
                x = find("albums", "albumId", id);
                return x == null ? null : res(10, albumJson(x, me));
            default:
                return null;
        }
    }

    JSONObject messageJson(JSONObject m, JSONObject me) throws Exception {
        String type = m.optString("type");
        Object msg;
        JSONObject from = user(m.optString("fromUserId"));
        String name = from == null ? "" : from.optString("nickname");
        if ("COMMENT".equals(type) || "COMMENT_REPLY".equals(type)) {
            JSONObject c = find("comments", "commentId", m.optString("commentId"));
            if (c == null) {
                return null;
            }
            msg = commentJson(c, me, true, true);
        } else if ("ARTICLE_UP".equals(type)) {
            JSONObject a = article(m.optString("articleId"));
            if (a == null) {
                return null;
            }
            msg = o("title", name + " 赞了你的帖子", "content", text(a), "user", brief(m.optString("fromUserId"), me),
                    "article", articleJson(a, me, 1), "upTime", m.optLong("createTime"));
        } else if ("COMMENT_UP".equals(type)) {
            JSONObject c = find("comments", "commentId", m.optString("commentId"));
            if (c == null) {
                return null;
            }
            msg = o("title", name + " 赞了你的评论", "content", c.optString("content"), "user", brief(m.optString("fromUserId"), me),
                    "comment", commentJson(c, me, false, true), "upTime", m.optLong("createTime"));
        } else {
            msg = m.optJSONObject("message");
        }
        return o("messageId", m.optString("messageId"), "type", type, "createTime", m.optLong("createTime"),
                "showNotify", false, "message", msg);
    }

    // ---------------------------------------------------------------- user/

    void userRoutes() {
        routes.put("user/getRecommendVList", r -> {
            long last = num(r.s("lastId"), 0);
            List<JSONObject> vs = new ArrayList<JSONObject>();
            for (JSONObject u : sorted(where("users", "userType", 4), byId("userId"))) {
                if (num(u.optString("userId"), 0) > last && !u.optString("userId").equals(r.meId())) {
                    vs.add(u);
                }
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < Math.min(vs.size(), Math.max(1, r.i("pageSize", 20))); i++) {
                list.put(userList(vs.get(i), r.user));
            }
            return o("total", vs.size(), "list", list);
        });
        routes.put("user/getVUserList", r -> page(sorted(where("users", "userType", 4), byId("userId")), r, "list",
                u -> userList(u, r.user)));
        routes.put("user/getColumnList", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject u : sorted(all("users"), byId("userId"))) {
                if (u.optInt("pgcRole") > 0) {
                    l.add(u);
                }
            }
            return page(l, r, "list", u -> userList(u, r.user));
        });
        routes.put("user/loginByThirdpartNew", r -> {
            if (r.s("openId").isEmpty()) {
                throw new Fail(1, "登录信息不完整");
            }
            JSONObject u = find2("users", "platform", r.i("platform", 0), "openId", r.s("openId"));
            boolean created = u == null;
            if (created) {
                u = newUser(r.s("nickname"), r.s("avatar"));
                u.put("gender", r.i("gender", 0));
                u.put("platform", r.i("platform", 0));
                u.put("openId", r.s("openId"));
                u.put("uniqueId", r.s("uniqueId"));
            }
            return login(u, created);
        });
        routes.put("user/getVcode", r -> {
            String phone = phone(r);
            Long last = sentTime.get(phone);
            if (last != null && now() - last < 60000) {
                throw new Fail(321, "验证码获取太频繁，请稍后再试");
            }
            sentTime.put(phone, now());
            String code = String.format("%06d", random.nextInt(1000000));
            lastVcode.put(phone, code);
            vcodeTime.put(phone, now());
            System.out.println("[standin] SMS to " + phone + ": 您的验证码是 " + code + "，10分钟内有效");
            return null;
        });
        routes.put("user/loginByPhone", r -> {
            String phone = phone(r);
            checkVcode(phone, r.s("vcode"));
            JSONObject u = find("users", "phoneNumber", phone);
            boolean created = u == null;
            if (created) {
                u = newUser("手机用户" + phone.substring(7), "");
                u.put("phoneNumber", phone);
            }
            return login(u, created);
        });
        routes.put("user/checkLogin", r -> {
            if (r.user == null) {
                throw new Fail(306, "登录已失效，请重新登录");
            }
            return null;
        });
        routes.put("user/getInfo", r -> {
            JSONObject u = user(r.s("userId"));
            if (u == null) {
                throw new Fail(501, "用户不存在");
            }
            return userJson(u, r.user, u == r.user, false);
        });
        routes.put("user/edit", r -> {
            JSONObject me = r.me();
            if (r.has("userId") && !r.s("userId").equals(me.optString("userId"))) {
                throw new Fail(307, "只能修改自己的资料");
            }
            if (r.has("nickname") && r.s("nickname").isEmpty()) {
                throw new Fail(1, "昵称不能为空");
            }
            for (String k : new String[] { "nickname", "avatar", "address", "signture" }) {
                if (r.has(k)) {
                    me.put(k, r.s(k));
                }
            }
            if (r.has("birthday")) {
                me.put("birthday", num(r.s("birthday"), 0));
            }
            if (r.has("gender")) {
                me.put("gender", r.i("gender", 0));
            }
            return userJson(me, me, true, false);
        });
        routes.put("user/follow", r -> {
            JSONObject me = r.me();
            JSONObject u = user(r.s("userId"));
            if (u == null) {
                throw new Fail(501, "用户不存在");
            }
            if (u == me) {
                throw new Fail(1, "不能关注自己");
            }
            JSONObject f = find2("follows", "userId", me.optString("userId"), "targetId", u.optString("userId"));
            if (r.i("action", 1) == 1 && f == null) {
                add("follows", o("userId", me.optString("userId"), "targetId", u.optString("userId"), "createTime", now()));
            } else if (r.i("action", 1) == 2 && f != null) {
                remove("follows", f);
            }
            return o("isFollowed", r.i("action", 1) == 1, "fanCount", where("follows", "targetId", u.optString("userId")).size());
        });
        routes.put("user/getFollowList", r -> page(sorted(where("follows", "userId", r.s("userId")), desc("createTime")), r, "list",
                f -> userList(user(f.optString("targetId")), r.user)));
        routes.put("user/getFanList", r -> page(sorted(where("follows", "targetId", r.s("userId")), desc("createTime")), r, "list",
                f -> userList(user(f.optString("userId")), r.user)));
        routes.put("user/follow/resource/list", r -> {
            Set<String> followed = new HashSet<String>();
            for (JSONObject f : where("follows", "userId", r.me().optString("userId"))) {
                followed.add(f.optString("targetId"));
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject a : articles()) {
                if (followed.contains(a.optString("userId"))) {
                    l.add(a);
                }
            }
            return page(l, r, "resources", a -> res(1, articleJson(a, r.user, 0)));
        });
        routes.put("user/bindPhone", r -> {
            JSONObject me = r.me();
            String phone = phone(r);
            checkVcode(phone, r.s("vcode"));
            for (JSONObject u : where("users", "phoneNumber", phone)) {
                u.remove("phoneNumber");
            }
            me.put("phoneNumber", phone);
            return userJson(me, me, true, false);
        });
        routes.put("user/isRegisteredPhone", r -> {
            JSONObject u = find("users", "phoneNumber", phone(r));
            return u != null && u != r.user;
        });
        routes.put("user/favorite/list", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject f : sorted(where("favorites", "userId", r.me().optString("userId")), desc("createTime"))) {
                if (f.optInt("type") == 1 ? article(f.optString("id")) != null : find("topics", "topicId", f.optString("id")) != null) {
                    l.add(f);
                }
            }
            return page(l, r, "list", f -> resolve(f.optInt("type"), f.optString("id"), r.user));
        });
        routes.put("user/favorite/remove", r -> {
            List<JSONObject> f = where("favorites", "userId", r.me().optString("userId"), "type", r.i("type", 0), "id", r.s("id"));
            if (!f.isEmpty()) {
                remove("favorites", f.get(0));
                JSONObject a = article(r.s("id"));
                if (r.i("type", 0) == 1 && a != null) {
                    count(a, "favoriteCount", -1);
                }
            }
            return null;
        });
        routes.put("user/resource/list", r -> {
            String me = r.me().optString("userId");
            if ("4".equals(r.s("resourceType"))) {
                return page(sorted(where("comments", "userId", me), desc("createTime")), r, "resources",
                        c -> res(4, commentJson(c, r.user, true, true)));
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject a : articles()) {
                if ("1".equals(r.s("resourceType")) && me.equals(a.optString("userId"))
                        && (r.i("kind", 0) <= 0 || a.optInt("source") == r.i("kind", 0))) {
                    l.add(a);
                }
            }
            return page(l, r, "resources", a -> res(1, articleJson(a, r.user, 0)));
        });
        routes.put("user/publish/comment/list", r -> page(comments(null, r.me().optString("userId")), r, "comments",
                c -> commentJson(c, r.user, true, true)));
        routes.put("user/publish/article/list", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject a : articles()) {
                if (r.s("userId").equals(a.optString("userId"))) {
                    l.add(a);
                }
            }
            return page(r.i("type", 1) == 2 ? sorted(l, HOT) : l, r, "articles", a -> articleJson(a, r.user, 0));
        });
        routes.put("user/favorite/article/list", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject f : sorted(where("favorites", "userId", r.s("userId"), "type", 1), desc("createTime"))) {
                if (article(f.optString("id")) != null) {
                    l.add(article(f.optString("id")));
                }
            }
            return page(l, r, "articles", a -> articleJson(a, r.user, 0));
        });
    }

    List<JSONObject> comments(String articleId, String userId) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : comments(articleId)) {
            if (userId.equals(c.optString("userId"))) {
                l.add(c);
            }
        }
        return l;
    }

    JSONObject newUser(String nickname, String avatar) throws Exception {
        return add("users", o("userId", nextId("users", "userId", 1001), "nickname", nickname.isEmpty() ? "新用户" : nickname,
                "avatar", avatar.isEmpty() ? server.baseUrl() + "def_avatar.png" : avatar, "userType", 1,
                "createTime", now(), "medals", new JSONArray()));
    }

    JSONObject login(JSONObject u, boolean created) throws Exception {
        if (u.optBoolean("isBan")) {
            throw new Fail(305, "账号已被封禁");
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(now());
        u.put("token", token);
        u.put("lastLoginTime", now());
        JSONObject j = userJson(u, u, true, false);
        j.put("token", token);
        j.put("isFirstLogin", created);
        return j;
    }

    static String phone(Req r) {
        if (!r.s("phone").matches("1\\d{10}")) {
            throw new Fail(303, "请输入正确的手机号");
        }
        return r.s("phone");
    }

    void checkVcode(String phone, String code) {
        Long t = vcodeTime.get(phone);
        if (code.isEmpty() || !code.equals(lastVcode.get(phone)) || t == null || now() - t > 10 * 60000) {
            throw new Fail(302, "验证码错误或已过期");
        }
        vcodeTime.remove(phone);
    }

    // ---------------------------------------------------------------- article/ comment/

    void articleRoutes() {
        routes.put("article/getInfo", r -> articleJson(liveArticle(r.s("articleId")), r.user, 0));
        routes.put("article/markRead", r -> {
            count(liveArticle(r.s("articleId")), "viewCount", 1);
            return null;
        });
        routes.put("article/reportRead", r -> {
            int n = 0;
            for (String id : r.s("articleIds").split(",")) {
                JSONObject a = article(id.trim());
                if (a != null) {
                    a.put("listViewCount", a.optInt("listViewCount") + 1);
                    n++;
                }
            }
            return o("count", n);
        });
        routes.put("article/getComments", r -> articleComments(r.s("articleId"), r));
        routes.put("comment/getComments", r -> r.i("objectType", 0) == 1 ? articleComments(r.s("objectKey"), r)
                : o("total", 0, "comments", new JSONArray()));
        routes.put("article/getCommentDialog", r -> {
            String a = r.s("userId"), b = r.s("toUserId");
            Set<JSONObject> talk = new LinkedHashSet<JSONObject>();
            for (JSONObject c : comments(r.s("articleId"))) {
                JSONObject origin = find("comments", "commentId", c.optString("originCommentId"));
                String from = c.optString("userId"), to = origin == null ? "" : origin.optString("userId");
                if (origin != null && (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a))) {
                    talk.add(origin);
                    talk.add(c);
                }
            }
            return page(sorted(new ArrayList<JSONObject>(talk), new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject x, JSONObject y) {
                    return Long.compare(x.optLong("createTime"), y.optLong("createTime"));
                }
            }), r, "comments", c -> commentJson(c, r.user, true, true));
        });
        routes.put("article/addFavorite", r -> {
            JSONObject me = r.me(), a = liveArticle(r.s("articleId"));
            if (!where("favorites", "userId", me.optString("userId"), "type", 1, "id", r.s("articleId")).isEmpty()) {
                throw new Fail(530, "已经收藏过了");
            }
            add("favorites", o("userId", me.optString("userId"), "type", 1, "id", r.s("articleId"), "createTime", now()));
            count(a, "favoriteCount", 1);
            return a.optJSONObject("stat");
        });
        routes.put("article/deleteFavorite", r -> {
            JSONObject me = r.me(), a = liveArticle(r.s("articleId"));
            List<JSONObject> f = where("favorites", "userId", me.optString("userId"), "type", 1, "id", r.s("articleId"));
            if (f.isEmpty()) {
                throw new Fail(531, "还没有收藏");
            }
            remove("favorites", f.get(0));
            count(a, "favoriteCount", -1);
            return a.optJSONObject("stat");
        });
        routes.put("article/praise", r -> {
            JSONObject me = r.me(), a = liveArticle(r.s("articleId"));
            JSONObject up = find2("articleUps", "userId", me.optString("userId"), "articleId", r.s("articleId"));
            if (r.i("action", 1) == 1) {
                if (up != null) {
                    throw new Fail(509, "已经赞过了");
                }
                add("articleUps", o("userId", me.optString("userId"), "articleId", r.s("articleId"), "createTime", now()));
                count(a, "upCount", 1);
                message(a.optString("userId"), "ARTICLE_UP", me, "articleId", r.s("articleId"));
            } else {
                if (up == null) {
                    throw new Fail(510, "还没有赞过");
                }
                remove("articleUps", up);
                count(a, "upCount", -1);
            }
            return a.optJSONObject("stat");
        });
        routes.put("article/vote", r -> {
            JSONObject me = r.me(), v = find("votes", "voteId", r.s("voteId"));
            if (v == null) {
                throw new Fail(501, "投票不存在");
            }
            if (v.optBoolean("isClosed") || v.optBoolean("isFinished")) {
                throw new Fail(923, "投票已结束");
            }
            if (voted(v, me)) {
                throw new Fail(922, "已经投过票了");
            }
            JSONObject option = null;
            JSONArray options = v.optJSONArray("options");
            for (int i = 0; options != null && i < options.length(); i++) {
                if (r.s("optionId").equals(options.optJSONObject(i).optString("optionId"))) {
                    option = options.optJSONObject(i);
                }
            }
            if (option == null) {
                throw new Fail(1, "没有这个选项");
            }
            option.put("voteCount", option.optInt("voteCount") + 1);
            v.getJSONArray("voters").put(o("userId", me.optString("userId"), "optionId", r.s("optionId")));
            return voteJson(v, me);
        });
        routes.put("article/report", r -> {
            liveArticle(r.s("articleId"));
            return report("article", r.s("articleId"), r);
        });
        routes.put("comment/report", r -> {
            if (find("comments", "commentId", r.s("commentId")) == null) {
                throw new Fail(501, "评论不存在");
            }
            return report("comment", r.s("commentId"), r);
        });
        routes.put("article/delete", r -> {
            JSONObject me = r.me(), a = find("articles", "articleId", r.s("articleId"));
            if (a == null || a.optBoolean("deleted")) {
                throw new Fail(501, "已经删除了");
            }
            if (!me.optString("userId").equals(a.optString("userId")) && me.optInt("systemRole") <= 0) {
                throw new Fail(502, "只能删除自己的帖子");
            }
            a.put("deleted", true);
            return null;
        });
        routes.put("article/create", r -> {
            JSONObject me = r.me();
            if (me.optBoolean("isBan")) {
                throw new Fail(801, "你的账号暂时不能发布内容");
            }
            JSONArray pictures = r.s("pictures").isEmpty() ? new JSONArray() : new JSONArray(r.s("pictures"));
            if (r.s("content").isEmpty() && r.s("title").isEmpty() && pictures.length() == 0) {
                throw new Fail(1, "内容不能为空");
            }
            JSONArray topicIds = new JSONArray();
            for (String id : r.s("topicIds").split(",")) {
                JSONObject t = find("topics", "topicId", id.trim());
                if (t != null && t.optBoolean("isClose")) {
                    throw new Fail(526, "话题「" + t.optString("title") + "」已关闭");
                }
                if (t != null) {
                    topicIds.put(id.trim());
                }
            }
            String content = r.s("content");
            Matcher ref = Pattern.compile("article/detail/(\\d+)").matcher(r.s("extraText"));
            JSONObject a = o("articleId", nextId("articles", "articleId", 2001), "userId", me.optString("userId"),
                    "title", r.s("title"), "content", content, "summary", content.length() > 100 ? content.substring(0, 100) : content,
                    "contentType", r.i("contentType", 2), "listType", r.i("listType", 0) > 0 ? r.i("listType", 0) : 5,
                    "source", r.i("source", 0) > 0 ? r.i("source", 0) : 2, "extraText", r.s("extraText"),
                    "refArticleId", ref.find() ? ref.group(1) : null, "pictures", pictures, "topicIds", topicIds,
                    "coverImg", pictures.length() > 0 ? pictures.optJSONObject(0).optString("url") : "",
                    "publishTime", now(), "stat", o("viewCount", 0, "upCount", 0, "commentCount", 0, "favoriteCount", 0));
            add("articles", a);
            return articleJson(a, me, 0);
        });
        routes.put("article/search", r -> {
            String[] words = words(r);
            List<JSONObject> articles = matching(articles(), words, "title", "summary", "content");
            JSONObject data = page(articles, r, "articles", a -> articleJson(a, r.user, 0));
            JSONArray users = new JSONArray(), topics = new JSONArray();
            for (JSONObject u : matching(sorted(all("users"), byId("userId")), words, "nickname", "signture")) {
                users.put(userJson(u, r.user, false, false));
            }
            for (JSONObject t : matching(all("topics"), words, "title", "intro")) {
                topics.put(topicJson(t, r.user, false));
            }
            data.put("users", users);
            data.put("topics", topics);
            return data;
        });
        routes.put("article/searchByType", r -> {
            String[] words = words(r);
            switch (r.i("type", 1)) {
                case 2:
                    return page(matching(sorted(all("users"), byId("userId")), words, "nickname", "signture"), r, "list",
                            u -> res(5, userJson(u, r.user, false, true)));
                case 3:
                    return page(matching(all("topics"), words, "title", "intro"), r, "list", t -> res(2, topicJson(t, r.user, true)));
                default:
                    return page(matching(articles(), words, "title", "summary", "content"), r, "list",
                            a -> res(1, articleJson(a, r.user, 0)));
            }
        });
        routes.put("comment/create", r -> {
            JSONObject me = r.me();
            if (me.optBoolean("isBan")) {
                throw new Fail(801, "你已被禁言");
            }
            JSONArray pictures = r.s("pictures").isEmpty() ? new JSONArray() : new JSONArray(r.s("pictures"));
            if (r.s("content").isEmpty() && pictures.length() == 0) {
                throw new Fail(1, "评论内容不能为空");
            }
            JSONObject a = article(r.s("articleId"));
            if (a == null) {
                throw new Fail(301, "帖子已被删除");
            }
            if (a.optBoolean("commentClosed")) {
                throw new Fail(524, "已关闭回复");
            }
            JSONObject origin = null;
            if (!r.s("originCommentId").isEmpty()) {
                origin = find("comments", "commentId", r.s("originCommentId"));
                if (origin == null) {
                    throw new Fail(501, "回复的评论不存在");
                }
            }
            JSONObject c = add("comments", o("commentId", nextId("comments", "commentId", 4001), "articleId", a.optString("articleId"),
                    "userId", me.optString("userId"), "content", r.s("content"), "pictures", pictures,
                    "originCommentId", origin == null ? null : origin.optString("commentId"), "createTime", now(),
                    "stat", o("upCount", 0)));
            count(a, "commentCount", 1);
            a.put("lastCommentTime", now());
            String id = c.optString("commentId");
            if (origin != null) {
                message(origin.optString("userId"), "COMMENT_REPLY", me, "commentId", id);
            }
            if (origin == null || !origin.optString("userId").equals(a.optString("userId"))) {
                message(a.optString("userId"), "COMMENT", me, "commentId", id);
            }
            return commentJson(c, me, true, true);
        });
        routes.put("comment/getEliteComments", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : comments(null)) {
                if (c.optBoolean("isElite")) {
                    l.add(c);
                }
            }
            return page(l, r, "comments", c -> commentJson(c, r.user, true, true));
        });
        routes.put("comment/vote", r -> {
            JSONObject me = r.me(), c = find("comments", "commentId", r.s("commentId"));
            if (c == null) {
                throw new Fail(501, "评论不存在");
            }
            JSONObject up = find2("commentUps", "userId", me.optString("userId"), "commentId", r.s("commentId"));
            if (r.i("action", 1) == 1) {
                if (up != null) {
                    throw new Fail(522, "已经赞过了");
                }
                add("commentUps", o("userId", me.optString("userId"), "commentId", r.s("commentId"), "createTime", now()));
                count(c, "upCount", 1);
                message(c.optString("userId"), "COMMENT_UP", me, "commentId", r.s("commentId"));
            } else {
                if (up == null) {
                    throw new Fail(523, "还没有赞过");
                }
                remove("commentUps", up);
                count(c, "upCount", -1);
            }
            return c.optJSONObject("stat");
        });
    }

    JSONObject articleComments(String articleId, Req r) throws Exception {
        if (find("articles", "articleId", articleId) == null) {
            throw new Fail(501, "内容不存在");
        }
        List<JSONObject> l = comments(articleId);
        if (r.i("type", 1) == 2) {
            sorted(l, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int c = Integer.compare(b.optJSONObject("stat").optInt("upCount"), a.optJSONObject("stat").optInt("upCount"));
                    return c != 0 ? c : Long.compare(b.optLong("createTime"), a.optLong("createTime"));
                }
            });
        }
        return page(l, r, "comments", c -> commentJson(c, r.user, true, true));
    }

    Object report(String type, String id, Req r) throws Exception {
        add("reports", o("reportId", nextId("reports", "reportId", 1), "type", type, "id", id, "userId", r.meId(), "createTime", now()));
        return null;
    }

    static String[] words(Req r) {
        String k = r.s("keyword").toLowerCase();
        if (k.isEmpty()) {
            throw new Fail(1, "请输入搜索内容");
        }
        return k.split("\\s+");
    }

    /** Objects whose fields together hold every word. */
    static List<JSONObject> matching(List<JSONObject> list, String[] words, String... keys) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        outer:
        for (JSONObject o : list) {
            StringBuilder sb = new StringBuilder();
            for (String k : keys) {
                sb.append(o.optString(k).toLowerCase()).append('\n');
            }
            for (String w : words) {
                if (!sb.toString().contains(w)) {
                    continue outer;
                }
            }
            l.add(o);
        }
        return l;
    }

    // ---------------------------------------------------------------- topic/ community/ index/ area/ ...

    void listRoutes() {
        routes.put("topic/getTopicList", r -> page(sorted(all("topics"), desc("createTime")), r, "list", t -> topicJson(t, r.user, true)));
        routes.put("topic/getFavoriteList", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject f : sorted(where("favorites", "userId", r.me().optString("userId"), "type", 2), desc("createTime"))) {
                if (find("topics", "topicId", f.optString("id")) != null) {
                    l.add(find("topics", "topicId", f.optString("id")));
                }
            }
            return page(l, r, "list", t -> topicJson(t, r.user, true));
        });
        routes.put("topic/getInfo", r -> topicJson(topic(r.s("topicId")), r.user, true));
        routes.put("topic/getArticleList", r -> {
            String id = topic(r.s("topicId")).optString("topicId");
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject a : articles()) {
                if (hasTopic(a, id)) {
                    l.add(a);
                }
            }
            return page(r.i("type", 1) == 2 ? sorted(l, HOT) : l, r, "articles", a -> articleJson(a, r.user, 0));
        });
        routes.put("topic/favorite", r -> {
            JSONObject me = r.me(), t = topic(r.s("topicId"));
            List<JSONObject> f = where("favorites", "userId", me.optString("userId"), "type", 2, "id", t.optString("topicId"));
            if (r.i("action", 1) == 1 && f.isEmpty()) {
                add("favorites", o("userId", me.optString("userId"), "type", 2, "id", t.optString("topicId"), "createTime", now()));
            } else if (r.i("action", 1) == 2 && !f.isEmpty()) {
                remove("favorites", f.get(0));
            }
            return o("isFavorite", r.i("action", 1) == 1);
        });
        routes.put("bigevent/getBigEventList", r -> {
            List<JSONObject> l = sorted(where("bigEvents", "topicId", topic(r.s("topicId")).optString("topicId")), desc("showTime"));
            if ("asc".equals(r.s("order"))) {
                Collections.reverse(l);
            }
            return page(l, r, "list", e -> bigEventJson(e, r.user));
        });
        routes.put("community/getResourceList", r -> {
            int type = r.i("type", 1);
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject a : articles()) {
                if (a.optInt("source") == 2) {
                    l.add(a);
                }
            }
            String sn = r.s("sn");
            if (type == 2) {
                if (!hotSnapshots.containsKey(sn)) {
                    // a hot list keeps its order across pages: the first page fixes it under a new sn
                    sn = "hot" + (++seq);
                    List<String> ids = new ArrayList<String>();
                    for (JSONObject a : sorted(l, HOT)) {
                        ids.add(a.optString("articleId"));
                    }
                    hotSnapshots.put(sn, ids);
                }
                l.clear();
                for (String id : hotSnapshots.get(sn)) {
                    if (article(id) != null) {
                        l.add(article(id));
                    }
                }
            } else {
                final String key = type == 1 ? "lastCommentTime" : "publishTime";
                sorted(l, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        int c = Boolean.compare(b.optBoolean("isCommunityTop"), a.optBoolean("isCommunityTop"));
                        return c != 0 ? c : Long.compare(Math.max(b.optLong(key), b.optLong("publishTime")),
                                Math.max(a.optLong(key), a.optLong("publishTime")));
                    }
                });
            }
            JSONObject data = page(l, r, "resources", a -> res(1, articleJson(a, r.user, 0)));
            if (type == 2) {
                data.put("sn", sn);
            }
            return data;
        });
        routes.put("community/getEliteResourceList", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject a : articles()) {
                if (a.optBoolean("isCommunityElite")) {
                    l.add(a);
                }
            }
            return page(l, r, "resources", a -> res(1, articleJson(a, r.user, 0)));
        });
        routes.put("community/getFocusList", r -> o("focuses", focuses(r.i("position", 0))));
        routes.put("index/getFocusList", r -> o("ratio", db.optJSONObject("settings") == null ? 2.0
                : db.optJSONObject("settings").optDouble("indexFocusRatio", 2.0), "focuses", focuses(1)));
        routes.put("index/getResourceList", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject a : articles()) {
                if (a.optInt("source") == 1 || a.optBoolean("isCommunityElite")) {
                    l.add(a);
                }
            }
            sorted(l, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Boolean.compare(b.optBoolean("isPgcTop"), a.optBoolean("isPgcTop"));
                }
            });
            JSONObject data = page(l, r, "resources", a -> res(1, articleJson(a, r.user, 0)));
            data.put("list", data.get("resources")); // HomeView reads the same list as data.list
            return data;
        });
        routes.put("area/getAreaList", r -> page(sorted(where("areas", "source", r.i("source", 0)), byId("areaId")), r, "list", ar -> {
            JSONObject j = copy(ar, "areaId", "title", "areaLayout", "moreLink", "source", "createTime");
            JSONArray list = new JSONArray(), refs = ar.optJSONArray("resources");
            for (int i = 0; refs != null && i < refs.length(); i++) {
                JSONObject x = resolve(refs.optJSONObject(i).optInt("type"), refs.optJSONObject(i).optString("id"), r.user);
                if (x != null) {
                    list.put(x);
                }
            }
            j.put("resources", list);
            return j;
        }));
        routes.put("hotword/getHotWords", r -> page(all("hotWords"), r, "list", w -> copy(w, "word")));
        routes.put("message/getList", r -> {
            String me = r.me().optString("userId");
            int type = r.i("type", 1);
            List<String> kinds = java.util.Arrays.asList(type == 1 ? new String[] { "COMMENT", "COMMENT_REPLY" }
                    : type == 2 ? new String[] { "ARTICLE_UP", "COMMENT_UP" } : new String[] { "SYS_MESSAGE", "BROADCAST" });
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject m : sorted(all("messages"), desc("createTime"))) {
                boolean mine = me.equals(m.optString("toUserId")) || type == 3 && "0".equals(m.optString("toUserId"));
                if (mine && kinds.contains(m.optString("type")) && messageJson(m, r.user) != null) {
                    l.add(m);
                }
            }
            return page(l, r, "messages", m -> messageJson(m, r.user));
        });
    }

    JSONObject topic(String id) {
        JSONObject t = find("topics", "topicId", id);
        if (t == null) {
            throw new Fail(501, "话题不存在");
        }
        return t;
    }

    JSONArray focuses(int position) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject f : where("focuses", "position", position)) {
            a.put(copy(f, "focusId", "title", "linkUrl", "picture", "startMode"));
        }
        return a;
    }

    // ---------------------------------------------------------------- medal/ order/ subscribe/ tipoff/ feedback/ app/ ad/ qiniu/

    void otherRoutes() {
        routes.put("medal/show", r -> {
            JSONArray medals = r.me().optJSONArray("medals");
            JSONObject m = null;
            for (int i = 0; medals != null && i < medals.length(); i++) {
                if (r.s("medalId").equals(medals.optJSONObject(i).optString("medalId"))) {
                    m = medals.optJSONObject(i);
                }
            }
            if (m == null) {
                throw new Fail(1, "还没有获得这枚勋章");
            }
            for (int i = 0; r.i("action", 1) == 1 && i < medals.length(); i++) {
                medals.optJSONObject(i).put("isShow", false);
            }
            m.put("isShow", r.i("action", 1) == 1);
            return null;
        });
        routes.put("order/createAlbumOrder", r -> {
            JSONObject me = r.me(), al = find("albums", "albumId", r.s("albumId"));
            if (al == null) {
                throw new Fail(501, "漫画集不存在");
            }
            JSONArray prices = al.optJSONArray("prices");
            Double price = null;
            for (int i = 0; prices != null && i < prices.length(); i++) {
                if (prices.optJSONObject(i).optInt("periodType") == r.i("periodType", 0)) {
                    price = prices.optJSONObject(i).optDouble("price");
                }
            }
            if (price == null) {
                throw new Fail(1, "没有这个订阅期限");
            }
            String[] period = { "", "1个月", "1季", "半年", "1年" };
            JSONObject or = add("orders", o("orderNo", nextId("orders", "orderNo", 201700000001L), "userId", me.optString("userId"),
                    "resourceType", 10, "resourceId", al.optString("albumId"), "periodType", r.i("periodType", 0), "price", price,
                    "status", 1, "payChannel", r.i("payChannel", 0), "createTime", now(),
                    "description", "订阅《" + al.optString("title") + "》" + period[Math.min(4, Math.max(0, r.i("periodType", 0)))]));
            return orderJson(or, me);
        });
        routes.put("order/check", r -> {
            JSONObject me = r.me(), or = find2("orders", "orderNo", r.s("orderNo"), "userId", me.optString("userId"));
            if (or == null) {
                throw new Fail(501, "订单不存在");
            }
            if (!r.s("voucher").isEmpty()) {
                or.put("voucher", r.s("voucher"));
            }
            // the billing service's proof for this order (stubs/sdk BillingService) marks it paid
            if (or.optInt("status") == 1 && ("voucher-" + or.optString("orderNo")).equals(r.s("voucher"))) {
                or.put("status", 2);
            }
            // paid only when the order was marked paid (status 2) in the store
            if (or.optInt("status") != 2) {
                throw new Fail(601, "订单未支付");
            }
            if (!or.optBoolean("applied")) {
                subscribe(or);
            }
            return orderJson(or, me);
        });
        // the trade records: paid orders only
        routes.put("order/getUserOrders", r -> page(byType(sorted(where("orders", "userId", r.me().optString("userId"), "status", 2),
                desc("createTime")), r), r, "list", or -> orderJson(or, r.user)));
        routes.put("subscribe/getUserSubscibes", r -> page(byType(sorted(where("subscriptions", "userId", r.me().optString("userId")),
                desc("createTime")), r), r, "list", s -> {
            JSONObject j = copy(s, "expireTime", "createTime", "userId", "resourceType");
            JSONObject al = find("albums", "albumId", s.optString("resourceId"));
            j.put("resource", al == null ? null : albumJson(al, r.user));
            return j;
        }));
        routes.put("tipoff/create", r -> {
            JSONObject me = r.me();
            if (me.optBoolean("isBan")) {
                throw new Fail(801, "你的账号暂时不能发布内容");
            }
            if (r.s("reportId").isEmpty() || r.s("content").isEmpty()) {
                throw new Fail(1, "请填写标题和内容");
            }
            JSONObject t = add("tipoffs", o("tipOffId", nextId("tipoffs", "tipOffId", 9101), "userId", me.optString("userId"),
                    "title", r.s("reportId"), "content", r.s("content"),
                    "medias", r.s("medias").isEmpty() ? new JSONArray() : new JSONArray(r.s("medias")), "createTime", now()));
            return o("tipOffId", t.optString("tipOffId"));
        });
        routes.put("admin/tipoff/getTipOffList", r -> page(sorted(all("tipoffs"), desc("createTime")), r, "list", t -> {
            JSONObject j = copy(t, "tipOffId", "title", "content", "createTime", "medias");
            j.put("user", brief(t.optString("userId"), r.user));
            return j;
        }));
        routes.put("feedback/create", r -> {
            if (r.s("content").isEmpty()) {
                throw new Fail(1, "请填写反馈内容");
            }
            add("feedbacks", o("feedbackId", nextId("feedbacks", "feedbackId", 1), "userId", r.meId(), "content", r.s("content"),
                    "contact", r.s("contact"), "createTime", now()));
            return null;
        });
        routes.put("app/checkUpdate", r -> {
            int current = r.i("versionCode", 0);
            JSONObject last = null, cur = null;
            boolean force = false;
            for (JSONObject v : sorted(all("versions"), byId("versionCode"))) {
                last = v;
                cur = v.optInt("versionCode") == current ? v : cur;
                force |= v.optInt("versionCode") > current && v.optBoolean("force");
            }
            if (last == null) {
                throw new Fail(1, "没有版本信息");
            }
            return o("currentVersion", cur == null ? "" : cur.optString("versionName"), "currentVersionCode", current,
                    "lastVersion", last.optString("versionName"), "lastVersionCode", last.optInt("versionCode"),
                    "needUpgrade", last.optInt("versionCode") > current, "isForceUpgrade", force,
                    "description", last.optString("description"), "imageUrl", last.optString("imageUrl"),
                    "downloadUrl", last.optString("downloadUrl"));
        });
        routes.put("ad/getSplashList", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject ad : all("splashAds")) {
                if (ad.optBoolean("isPublish") && ad.optLong("endDate") >= now()) {
                    list.put(new JSONObject(ad.toString()));
                }
            }
            return o("list", list);
        });
        // Qiniu's upload token is the access key, then the URL-safe Base64 of an HMAC-SHA1 of the
        // encoded policy under the secret key, then the encoded policy. Here the access key is
        // fixed and the middle part is a plain SHA-1 of the policy plus a counter, cut to 27
        // characters. Qiniu can verify its tokens from the signature alone, but this one is only
        // accepted because it was added to upTokens.
        routes.put("qiniu/uptoken", r -> {
            JSONObject me = r.me();
            String policy = b64(o("scope", bucket(), "deadline", now() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
            String token = "standin:" + b64(sha1((policy + seq).getBytes(StandardCharsets.UTF_8))).substring(0, 27) + ":" + policy;
            upTokens.add(token);
            String key = (r.i("type", 1) == 2 ? "video/" : "image/") + new SimpleDateFormat("yyyyMMdd").format(new Date())
                    + "/" + me.optString("userId") + "-" + (++seq);
            return o("token", token, "domain", server.baseUrl() + "qn/", "key", key);
        });
        routes.put("qiniu/list", r -> {
            List<JSONObject> files = sorted(where("files", "bucket", r.s("bucket")), new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return a.optString("key").compareTo(b.optString("key"));
                }
            });
            // Qiniu's list marker is an opaque string, and limit is capped at 1000. Here the
            // marker is a plain numeric offset into the key-sorted files, larger limits are not
            // capped, and the prefix and delimiter parameters that Qiniu filters by are ignored.
            int from = (int) num(r.s("marker"), 0), to = Math.min(files.size(), from + Math.max(1, r.i("limit", 1000)));
            JSONArray items = new JSONArray();
            for (int i = from; i < to; i++) {
                items.put(copy(files.get(i), "key", "hash", "fsize", "mimeType", "putTime"));
            }
            return new Raw(o("code", 0, "marker", to < files.size() ? String.valueOf(to) : "", "items", items));
        });
    }

    List<JSONObject> byType(List<JSONObject> l, Req r) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject x : l) {
            if (!r.has("resourceType") || x.optInt("resourceType") == r.i("resourceType", 0)) {
                out.add(x);
            }
        }
        return out;
    }

    /** A paid order's subscription starts now, or extends one still running. */
    void subscribe(JSONObject or) throws Exception {
        long[] days = { 0, 30, 91, 182, 365 };
        JSONObject s = find2("subscriptions", "userId", or.optString("userId"), "resourceId", or.optString("resourceId"));
        if (s == null) {
            s = add("subscriptions", o("userId", or.optString("userId"), "resourceType", or.optInt("resourceType"),
                    "resourceId", or.optString("resourceId"), "createTime", now(), "expireTime", now()));
            JSONObject al = find("albums", "albumId", or.optString("resourceId"));
            if (al != null) {
                count(al, "subscribeCount", 1);
            }
        }
        s.put("expireTime", Math.max(now(), s.optLong("expireTime")) + days[Math.min(4, Math.max(0, or.optInt("periodType")))] * DAY);
        or.put("applied", true);
    }

    String bucket() {
        JSONObject s = db.optJSONObject("settings");
        return s == null ? "ugcimg" : s.optString("bucket", "ugcimg");
    }

    /** The Qiniu form upload: fields token, key (optional) and file; answers {key, hash}. */
    Answer upload(Req r) throws Exception {
        byte[] data = r.files.get("file");
        String token = r.s("token");
        long deadline = 0;
        try {
            deadline = new JSONObject(new String(Base64.getUrlDecoder().decode(token.substring(token.lastIndexOf(':') + 1)),
                    StandardCharsets.UTF_8)).optLong("deadline");
        } catch (Exception e) {
            // a token not made here
        }
        // Qiniu checks the token's signature and its deadline. This stub checks only that the
        // token is one it issued and that the deadline in its policy has not passed. Because of
        // that, a token becomes useless once load clears upTokens.
        if (!upTokens.contains(token) || deadline * 1000 < now()) {
            return Answer.json(401, o("error", "bad token").toString(), "401 bad token");
        }
        if (data == null) {
            return Answer.json(400, o("error", "file is empty").toString(), "400 no file");
        }
        // Qiniu's etag is 0x16 plus the SHA-1 of the whole file only for files of at most 4 MB.
        // Larger files get 0x96 plus the SHA-1 of the joined SHA-1s of each 4 MB block. This stub
        // always uses the first form, so its hash for a file over 4 MB differs from Qiniu's.
        byte[] sha = sha1(data);
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha, 0, etag, 1, 20);
        String hash = b64(etag);
        String key = r.s("key").isEmpty() ? hash : r.s("key");
        // With a bucket-only scope, Qiniu refuses to store a key that already exists with
        // different content (error 614). This stub instead drops the old record and stores the new
        // bytes under the same key.
        JSONObject old = find2("files", "bucket", bucket(), "key", key);
        if (old != null) {
            remove("files", old);
        }
        String mime = data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' ? "image/png"
                : data.length > 2 && data[0] == (byte) 0xff && data[1] == (byte) 0xd8 ? "image/jpeg"
                : data.length > 3 && data[0] == 'G' && data[1] == 'I' ? "image/gif"
                : data.length > 8 && data[4] == 'f' && data[5] == 't' && data[6] == 'y' ? "video/mp4" : "application/octet-stream";
        add("files", o("bucket", bucket(), "key", key, "hash", hash, "fsize", data.length, "mimeType", mime, "putTime", now() * 10000));
        blobs.put(key, data);
        StandInServer.log("stored " + key + " (" + data.length + " bytes, " + mime + ")");
        return Answer.json(200, o("key", key, "hash", hash).toString(), "uploaded " + key);
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    static byte[] sha1(byte[] b) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(b);
    }
}
