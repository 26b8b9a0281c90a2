/*
 * Posts a tipoff with its report id, content and optional media list. The media beans are
 * converted into a single JSON array text before the request is sent through HttpUtil.post with
 * auth params added.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.bean.TipoffBean;
import com.zenrafen.android.logic.bean.TipoffMideasBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

/**
 * 爆料
 */
public class API_Tipoff {

    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "tipoff/";
    }

    /**
     * 发布爆料；medias为JSON数组 [{url, type}]
     */
    public static void create(TipoffBean tipoff, JSONResponse cb) {
        String url = getBaseUrl() + "create";
        HttpParam param = new HttpParam();
        param.put("reportId", tipoff.reportId);
        param.put("content", tipoff.content);
        // When medias is null no medias key is sent; an empty list sends "[]".
        if (tipoff.medias != null) {
            JSONArray medias = new JSONArray();
            for (TipoffMideasBean media : tipoff.medias) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("url", media.url);
                    o.put("type", media.type);
                    medias.put(o);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            param.put("medias", medias.toString());
        }
        UserMgr.addAuthParam(param);
        HttpUtil.post(url, param, cb);
    }
}
