/*
 * Fetches the current user's message list under message/ through HttpUtil.get, with auth params
 * added by UserMgr.addAuthParam.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * 消息接口
 */
public class API_Message {

    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "message/";
    }

    /**
     * 我的消息列表，data里有total、messages
     *
     * @param type 1-回复我的; 2-收到的赞; 3-系统通知
     */
    public static void getList(int type, int page, int pageSize, JSONResponse cb, boolean cache, boolean sync) {
        String url = getBaseUrl() + "getList";
        HttpParam param = new HttpParam();
        // type picks the list; only 1 to 3 are documented, and other values are sent unchecked, so
        // the server decides what they return.
        param.put("type", type);
        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(url, param, cb, cache, sync);
    }
}
