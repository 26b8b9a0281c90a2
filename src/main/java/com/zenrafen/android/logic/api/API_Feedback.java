/*
 * Posts one feedback entry with its content and contact text and adds auth params through
 * UserMgr.addAuthParam; both values are sent as given, with no check for empty input.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * 意见反馈
 */
public class API_Feedback {

    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "feedback/";
    }

    public static void create(String content, String contact, JSONResponse cb) {
        String url = getBaseUrl() + "create";
        HttpParam param = new HttpParam();
        param.put("content", content);
        param.put("contact", contact);
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }
}
