/*
 * Asks the server whether a newer app version exists, sending the installed version code from
 * PhoneUtil.getVersionCode with auth params through HttpUtil.get.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.PhoneUtil;

/**
 * 版本更新
 */
public class API_Update {

    public static String getBaseUrl() {
        return API_Serviceinfo.baseUrl + "app/";
    }

    /**
     * data里有currentVersion、currentVersionCode、lastVersion、lastVersionCode、needUpgrade、
     * isForceUpgrade、description、imageUrl、downloadUrl
     */
    public static void checkUpdate(JSONResponse cb) {
        String url = getBaseUrl() + "checkUpdate";
        HttpParam param = new HttpParam();
        param.put("versionCode", PhoneUtil.getVersionCode());
        UserMgr.addAuthParam(param);
        // Uses the short get form, so no cache or sync flag is chosen here.
        HttpUtil.get(url, param, cb);
    }
}
