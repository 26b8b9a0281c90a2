/*
 * Fetches the hot search words page by page through HttpUtil.get, with auth params added and the
 * cache and sync flags chosen by the caller.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * 热门搜索词
 */
public class API_HotWord {

    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "hotword/";
    }

    /**
     * data.list里每项有word
     */
    public static void getHotWords(JSONResponse cb, int page, int pageSize, boolean cache, boolean sync) {
        // The callback comes first here, unlike the other list reads, where it follows pageSize.
        String url = getBaseUrl() + "getHotWords";
        HttpParam param = new HttpParam();
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }
}
