/*
 * Builds and sends the article requests. Each static method appends an endpoint name to
 * getBaseUrl, puts its arguments into a fresh HttpParam, passes it to UserMgr.addAuthParam and
 * hands url, params and callback to HttpUtil. Reads go through HttpUtil.get; markRead, reportRead,
 * the favorite calls, praise, vote, report, delete and create go through HttpUtil.post. No state
 * is kept here: the base url is rebuilt from API_Serviceinfo.baseUrl on every call, so a later
 * API_Serviceinfo.init changes where later requests go.
 */
package com.zenrafen.android.logic.api;

import android.text.TextUtils;

import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.TopicBean;

import java.util.Collection;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.StringUtil;

/**
 * 文章接口：详情、评论、收藏、赞、表态、举报、发布、搜索
 */
public class API_Article {

    /**
     * Concatenates at call time rather than caching, so the host follows API_Serviceinfo.init;
     * because that host ends in a slash, endpoint names can be appended directly.
     */
    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "article/";
    }

    /**
     * 文章详情，data为文章
     */
    public static void getInfo(String articleId, JSONResponse cb, boolean cache) {
        String url = getBaseUrl() + "getInfo";
        HttpParam param = new HttpParam();
        param.put("articleId", articleId);
        // Auth params are added last, after all request fields, in every method of this class.
        UserMgr.addAuthParam(param);
        // The last HttpUtil flag is fixed to true here, while list reads such as getComments let
        // the caller choose it.
        HttpUtil.get(url, param, cb, cache, true);
    }

    /**
     * 标记已读
     */
    public static void markRead(String articleId, JSONResponse cb) {
        String url = getBaseUrl() + "markRead";
        HttpParam param = new HttpParam();
        param.put("articleId", articleId);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    /**
     * 上报列表里看过的文章，id以逗号分隔
     */
    public static void reportRead(Collection<String> articleIds, JSONResponse cb) {
        String url = getBaseUrl() + "reportRead";
        HttpParam param = new HttpParam();
        // Ids are joined with commas, so {"12", "34"} is sent as "12,34"; an empty collection
        // sends an empty string.
        param.put("articleIds", TextUtils.join(",", articleIds));
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    /**
     * 文章的评论，data里有total、comments
     *
     * @param type 1-最新; 2-最热
     */
    public static void getComments(String articleId, int type, int page, int pageSize,
            JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getComments";
        HttpParam param = new HttpParam();
        param.put("articleId", articleId);
        // type is passed through unchecked; only 1 and 2 are documented.
        param.put("type", type);
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }

    /**
     * 两个用户在一篇文章下的对话，data里有total、comments
     */
    public static void getCommentDialog(String articleId, String userId, String toUserId,
            int page, int pageSize, JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getCommentDialog";
        HttpParam param = new HttpParam();
        param.put("articleId", articleId);
        param.put("userId", userId);
        param.put("toUserId", toUserId);
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }

    public static void addFavorite(String articleId, JSONResponse cb) {
        String url = getBaseUrl() + "addFavorite";
        HttpParam param = new HttpParam();
        param.put("articleId", articleId);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    public static void deleteFavorite(String articleId, JSONResponse cb) {
        String url = getBaseUrl() + "deleteFavorite";
        HttpParam param = new HttpParam();
        param.put("articleId", articleId);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    /**
     * 赞或取消赞；action 1赞，2取消
     */
    public static void praise(String articleId, boolean up, JSONResponse cb) {
        String url = getBaseUrl() + "praise";
        HttpParam param = new HttpParam();
        param.put("articleId", articleId);
        // Maps the boolean to the server's action code: true sends 1, false sends 2.
        param.put("action", up ? 1 : 2);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    /**
     * 表态投票
     */
    public static void vote(String voteId, long optionId, JSONResponse cb) {
        String url = getBaseUrl() + "vote";
        HttpParam param = new HttpParam();
        param.put("voteId", voteId);
        // optionId goes as a long, while voteId stays a string.
        param.put("optionId", optionId);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    public static void report(String articleId, JSONResponse cb) {
        String url = getBaseUrl() + "report";
        HttpParam param = new HttpParam();
        param.put("articleId", articleId);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    public static void delete(String articleId, JSONResponse cb) {
        String url = getBaseUrl() + "delete";
        HttpParam param = new HttpParam();
        param.put("articleId", articleId);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    /**
     * 发布帖子；话题id以逗号分隔，配图为JSON数组
     */
    public static void create(ArticleBean article, JSONResponse cb) {
        String url = getBaseUrl() + "create";
        HttpParam param = new HttpParam();
        param.put("title", article.title);
        param.put("content", article.content);
        // Scalar fields are sent as they are, with no null checks on them; article itself must be
        // non-null because its fields are read directly.
        param.put("contentType", article.contentType);
        param.put("listType", article.listType);
        param.put("source", article.source);
        param.put("extraText", article.extraText);
        // With topics null no topicIds key is sent at all; with a non-null list whose entries are
        // all skipped, topicIds is sent as an empty string.
        if (article.topics != null) {
            StringBuilder ids = new StringBuilder();
            for (TopicBean topic : article.topics) {
                if (topic != null && !StringUtil.isEmpty(topic.topicId)) {
                    // A comma is prepended only once ids is non-empty, so skipped entries leave no
                    // stray separators: topics A, null, one with an empty id, B give "A,B".
                    ids.append(ids.length() > 0 ? "," : "").append(topic.topicId);
                }
            }
            param.put("topicIds", ids.toString());
        }
        if (article.pictures != null) {
            // Pictures are serialized by ArticlePictureBean.toJsonArray and sent as the array's
            // JSON text in a single form field.
            param.put("pictures", ArticlePictureBean.toJsonArray(article.pictures).toString());
        }
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    /**
     * 综合搜索，data里有total、articles、users、topics
     */
    public static void search(String keyword, int page, int pageSize, JSONResponse cb) {
        String url = getBaseUrl() + "search";
        HttpParam param = new HttpParam();
        param.put("keyword", keyword);
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        // Uses the short get form with no cache or sync flags, unlike the list reads above.
        HttpUtil.get(url, param, cb);
    }

    /**
     * 按类型搜索，data里有total、list
     *
     * @param type 1-文章; 2-用户; 3-话题
     */
    public static void searchByType(String keyword, int type, int page, int pageSize, JSONResponse cb) {
        String url = getBaseUrl() + "searchByType";
        HttpParam param = new HttpParam();
        param.put("keyword", keyword);
        // type selects which list the server fills; 1 to 3 are documented, and other values are
        // passed through unchecked.
        param.put("type", type);
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb);
    }
}
