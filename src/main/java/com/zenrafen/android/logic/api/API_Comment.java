/*
 * Sends comment requests: create, the two list reads, vote and report. Each method builds a fresh
 * HttpParam, adds auth params through UserMgr.addAuthParam and calls HttpUtil, using get for lists
 * with caller-chosen cache and sync flags and post for writes. getComments addresses comments by
 * an objectType and objectKey pair rather than by an article id.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.CommentBean;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * 评论接口：发表、列表、精选、赞、举报
 */
public class API_Comment {

    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "comment/";
    }

    /**
     * 发表评论或回复（有originComment时），data.commentId为新评论的id
     */
    public static void create(CommentBean comment, JSONResponse cb) {
        String url = getBaseUrl() + "create";
        HttpParam param = new HttpParam();
        // articleId is sent only when the comment has an article; a comment with neither article
        // nor originComment sends just content and auth params.
        if (comment.article != null) {
            param.put("articleId", comment.article.articleId);
        }
        param.put("content", comment.content);
        // Sending originCommentId is what makes the request a reply; without originComment the key
        // is left out.
        if (comment.originComment != null) {
            param.put("originCommentId", comment.originComment.commentId);
        }
        if (comment.pictures != null) {
            // Pictures go as JSON array text, in the same format API_Article.create uses.
            param.put("pictures", ArticlePictureBean.toJsonArray(comment.pictures).toString());
        }
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    /**
     * 某个对象的评论，data里有total、comments
     *
     * @param type 1-最新; 2-最热
     */
    public static void getComments(int objectType, String objectKey, int type, int page, int pageSize,
            JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getComments";
        HttpParam param = new HttpParam();
        // objectType and objectKey are sent as given; the server decides which values are valid.
        param.put("objectType", objectType);
        param.put("objectKey", objectKey);
        param.put("type", type);
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }

    /**
     * 精选评论，data里有total、comments
     */
    public static void getEliteComments(int page, int pageSize, JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getEliteComments";
        HttpParam param = new HttpParam();
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }

    /**
     * 赞或取消赞；action 1赞，2取消
     */
    public static void vote(String commentId, boolean up, JSONResponse cb) {
        String url = getBaseUrl() + "vote";
        HttpParam param = new HttpParam();
        param.put("commentId", commentId);
        // true sends action 1 and false sends 2, matching API_Article.praise.
        param.put("action", up ? 1 : 2);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }

    public static void report(String commentId, JSONResponse cb) {
        String url = getBaseUrl() + "report";
        HttpParam param = new HttpParam();
        param.put("commentId", commentId);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }
}
