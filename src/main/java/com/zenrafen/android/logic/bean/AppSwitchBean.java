/*
 * Reads the tingyunTest switch from JSON and stores it both in the field and in PreferenceHelper.
 * isTingyunTest reads the stored preference rather than the field, so the last parsed value is
 * visible from any instance, including one that never parsed JSON.
 */
package com.zenrafen.android.logic.bean;

import org.json.JSONObject;
import org.lorralix.runtime.PreferenceHelper;

public class AppSwitchBean extends JsonParser {

    // 是否启用听云测试
    public boolean tingyunTest = false;

    public AppSwitchBean fromJson(JSONObject jObj) {
        if (jObj != null) {
            // A missing key counts as false and overwrites any value stored earlier.
            tingyunTest = jObj.optBoolean("tingyunTest", false);
            PreferenceHelper.getInstance().putBoolean("tingyunTest", tingyunTest);
            PreferenceHelper.getInstance().commit();
        }
        return this;
    }

    public boolean isTingyunTest() {
        return PreferenceHelper.getInstance().getBoolean("tingyunTest", false);
    }

    @Override
    public JsonParser parseJson(JSONObject jObj) {
        return fromJson(jObj);
    }
}
