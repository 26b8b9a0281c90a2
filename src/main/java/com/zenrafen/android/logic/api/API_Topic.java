/*
 * Sends topic requests: the topic list, favorites, details, the articles under a topic and setting
 * a favorite. Reads go through HttpUtil.get and setFavorite goes through HttpUtil.post. Each
 * builds a fresh HttpParam and adds auth params with UserMgr.addAuthParam before sending.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.bean.TopicBean;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * 话题接口
 */
public class API_Topic {

    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "topic/";
    }

    /**
     * 话题列表，data里有total、list
     */
    public static void getTopicList(int page, int pageSize, JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getTopicList";
        HttpParam param = new HttpParam();
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }

    /**
     * 我收藏的话题，data里有total、list
     */
    public static void getFavoriteList(int page, int pageSize, JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getFavoriteList";
        HttpParam param = new HttpParam();
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }

    /**
     * 话题详情，data为话题
     */
    public static void getTopic(String topicId, JSONResponse cb, boolean cache) {
        // Details use the getInfo endpoint rather than a name matching the method, and they fix
        // the last HttpUtil flag to true.
        String url = getBaseUrl() + "getInfo";
        HttpParam param = new HttpParam();
        param.put("topicId", topicId);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, true);
    }

    /**
     * 话题下的文章，data里有total、articles
     *
     * @param type 1-最新; 2-最热
     */
    public static void getArticleList(String topicId, int type, int page, int pageSize,
            JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getArticleList";
        HttpParam param = new HttpParam();
        param.put("topicId", topicId);
        // type is passed through unchecked; only 1 and 2 are documented.
        param.put("type", type);
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }

    /**
     * 收藏或取消收藏话题；action 1收藏，2取消
     */
    public static void setFavorite(TopicBean topic, boolean favorite, JSONResponse cb) {
        // The favorite endpoint handles both directions; the action code tells adding from
        // removing.
        String url = getBaseUrl() + "favorite";
        HttpParam param = new HttpParam();
        // topic must be non-null because its topicId is read directly; only the id is sent.
        param.put("topicId", topic.topicId);
        // true sends action 1 and false sends 2, the same mapping the praise calls use.
        param.put("action", favorite ? 1 : 2);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }
}
