/*
 * Fetches the home page's recommended content: a focus-image list and a paged resource list. Both
 * are GET requests under index/ with auth params from UserMgr.addAuthParam.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * 首页推荐接口
 */
public class API_Index {

    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "index/";
    }

    /**
     * 焦点图，data里有ratio、focuses
     */
    public static void getFocusList(JSONResponse cb, boolean cache) {
        String url = getBaseUrl() + "getFocusList";
        HttpParam param = new HttpParam();
        // The focus request carries no fields of its own, only the auth params, and it fixes the
        // last HttpUtil flag to true.
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, true);
    }

    /**
     * 推荐列表，data里有total、resources[{type, resource}]
     */
    public static void getResourceList(int page, int pageSize, JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getResourceList";
        HttpParam param = new HttpParam();
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }
}
