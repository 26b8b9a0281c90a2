/*
 * Sends a GET request for one area's list. The URL is the area base URL from API_Serviceinfo plus
 * "getAreaList". The request carries the area source and whatever UserMgr.addAuthParam adds, and
 * the reply goes to the caller's JSONResponse.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * 分区接口
 *
 */
public class API_Area {

    public static String getBaseUrl() {
        return API_Serviceinfo.areaApiUrl;
    }

    /**
     * 获取某个分区的列表信息
     *
     * @param source 分区唯一标识
     */
    public static void getAreaList(int source, JSONResponse cb, boolean cache) {
        String callurl = getBaseUrl() + "getAreaList";
        HttpParam param = new HttpParam();
        param.put("source", source);

        UserMgr.addAuthParam(param);

        // The caller's cache flag and a fixed true fill HttpUtil.get's two trailing boolean
        // arguments.
        HttpUtil.get(callurl, param, cb, cache, true);
    }

}
