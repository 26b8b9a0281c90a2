/*
 * Sends the community list requests: resource list, focus images and elite list. Each adds auth
 * params through UserMgr.addAuthParam and is sent with HttpUtil.get. getResourceList pages with
 * both a page number and the sn token that the previous response returned.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.StringUtil;

/**
 * 社区接口
 */
public class API_Community {

    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "community/";
    }

    /**
     * 社区帖子列表，data里有total、resources[{type, resource}]，还有下一页要带回的sn
     *
     * @param type 1-最新回复; 2-热门; 3-最新发布
     * @param sn 上一页返回的sn，第一页为null
     */
    public static void getResourceList(int type, String sn, int page, int pageSize,
            JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getResourceList";
        HttpParam param = new HttpParam();
        param.put("type", type);
        // sn is omitted when null or empty, so the first page, called with null, sends no sn key,
        // while later pages send the token from the previous reply.
        if (!StringUtil.isEmpty(sn)) {
            param.put("sn", sn);
        }
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }

    /**
     * 焦点图，data.focuses
     *
     * @param position 2-热门; 3-最新; 4-话题
     */
    public static void getFocusList(int position, JSONResponse cb, boolean cache) {
        String url = getBaseUrl() + "getFocusList";
        HttpParam param = new HttpParam();
        param.put("position", position);
        UserMgr.addAuthParam(param);
        // Focus images always request with the last flag set to true; only cache is left to the
        // caller.
        HttpUtil.get(url, param, cb, cache, true);
    }

    /**
     * 精华帖子，data里有total、resources[{type, resource}]
     */
    public static void getEliteResourceList(int page, int pageSize, JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getEliteResourceList";
        HttpParam param = new HttpParam();
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }
}
