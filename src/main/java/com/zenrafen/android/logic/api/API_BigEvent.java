/*
 * Sends the big-event list request for a topic, built like the other API classes: endpoint under
 * bigevent/, auth params added, then HttpUtil.get with the caller's cache and sync flags.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * 话题大事记
 */
public class API_BigEvent {

    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "bigevent/";
    }

    /**
     * 大事记，data里有total、list
     *
     * @param descending true按时间倒序(order=desc)，false顺序(order=asc)
     */
    public static void getBigEventList(String topicId, boolean descending, int page, int pageSize,
            JSONResponse cb, boolean cache, boolean sync) {
        // getBaseUrl reads API_Serviceinfo.baseUrl on each call, so the url follows any re-run of
        // init.
        String url = getBaseUrl() + "getBigEventList";
        HttpParam param = new HttpParam();
        param.put("topicId", topicId);
        param.put("order", descending ? "desc" : "asc");
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }
}
