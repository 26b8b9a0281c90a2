/*
 * Fetches one page of the current user's subscriptions by GET. The URL is the subscribe base URL
 * plus "getUserSubscibes", and the request carries page, page size, UserMgr's auth parameters, and
 * the caller's dialog and cancel flags.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

public class Api_Subscibe {

    public static String getBaseUrl() {
        return API_Serviceinfo.subscribeApiUrl;
    }

    public static void getUserSubscibes(int resourceType, int page, int pageSize,
            JSONResponse cb, boolean showdialog, boolean cancellable) {
        String callurl = getBaseUrl() + "getUserSubscibes";
        HttpParam param = new HttpParam();
        // As in API_Order.getUserOrders, a type of 0 or below is not sent at all.
        if (resourceType > 0) {
            param.put("resourceType", resourceType);
        }

        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        HttpUtil.get(callurl, param, cb, showdialog, cancellable);
    }
    
}
