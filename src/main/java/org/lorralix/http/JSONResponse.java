package org.lorralix.http;

import org.json.JSONObject;

/**
 * 接口请求回调，总是在主线程调用
 *
 */
public interface JSONResponse {

    /**
     * json is the whole answer {code, msg, data}, or null when the network failed or the body
     * was not JSON (code -2 then). fromCache is true for a copy read from the disk cache.
     */
    void onResponse(JSONObject json, int code, String msg, boolean fromCache);
}
