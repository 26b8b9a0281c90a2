/*
 * Sends a POST that shows or hides one medal. The URL is the medal base URL plus "show", and the
 * request carries the medal id, an action code and UserMgr's auth parameters.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

public class API_Medal {

    public static String getBaseUrl() {
        return API_Serviceinfo.medalApiUrl;
    }

    public static void showMedal(int medalId, boolean isShow, JSONResponse cb) {
        String callurl = getBaseUrl() + "show";
        HttpParam param = new HttpParam();
        param.put("medalId", medalId);
        // The boolean becomes a numeric action: true sends 1 (show) and false sends 2 (hide).
        param.put("action", (isShow == true ? 1 : 2));
        UserMgr.addAuthParam(param);
        HttpUtil.post(callurl, param, cb, false, false);
    }
    
}
