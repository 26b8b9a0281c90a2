/*
 * Reads a user's follow and fan counts from JSON, keeping the current counts (initially 0) when a
 * key is missing and ignoring null input.
 */
package com.zenrafen.android.logic.bean;

import org.json.JSONObject;

/**
 * 用户关注/粉丝数实体
 */
public class UserFollowBean extends JsonParser {

	public String userId;
	public long followCount = 0;
	public long fanCount = 0;
	
	public UserFollowBean parse(JSONObject jO) {
		if (null != jO) {
			userId = jO.optString("userId");
			followCount = jO.optLong("followCount", followCount);
			fanCount = jO.optLong("fanCount", fanCount);
		}
		return this;
	}

	@Override
	public JsonParser parseJson(JSONObject jo) {
		return parse(jo);
	}

}
