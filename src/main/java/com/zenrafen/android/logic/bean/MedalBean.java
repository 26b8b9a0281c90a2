/*
 * Maps a medal to and from JSON. fromJson reads the id, name, icon, intro, visibility and two
 * timestamps, and toJson writes the same seven keys back. A bean can therefore be serialised and
 * parsed again under identical key names.
 */
package com.zenrafen.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalBean extends JsonParser{

    // 勋章主键
    public int medalId;
    // 勋章名称
    public String medalName;
    // 勋章图标url
    public String icon;
    // 勋章简介
    public String intro;
    // 是否展示，false-不展示，true-展示
    public boolean isShow;
    // 勋章创建时间
	public long createTime;
	public long getTime;

	public static ArrayList<MedalBean> parseList(JSONArray arr) {
		return JsonParser.parseArray(MedalBean.class, arr);
	}
	
	@Override
	public JsonParser parseJson(JSONObject jObj) {
		return fromJson(jObj);
	}

	/**
	 * A null jObj throws inside the try; the stack trace is printed and the bean is returned
	 * unchanged.
	 */
	public MedalBean fromJson(JSONObject jObj) {
		try {
			medalId = jObj.optInt("medalId");
            medalName = jObj.optString("medalName");
            icon = jObj.optString("icon");
            intro = jObj.optString("intro");
			isShow = jObj.optBoolean("isShow");
			createTime = jObj.optLong("createTime");
		    getTime = jObj.optLong("getTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public JSONObject toJson() {
        // If any put throws, the result is null rather than a partly filled object. A null String
        // field is left out, since JSONObject.put removes a key for a null value.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("medalId", medalId);
            json.put("medalName", medalName);
            json.put("icon", icon);
            json.put("intro", intro);
            json.put("isShow", isShow);
            json.put("createTime", createTime);
            json.put("getTime", getTime);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }
	
}
