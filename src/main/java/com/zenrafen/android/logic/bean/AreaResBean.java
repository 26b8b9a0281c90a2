/*
 * A JsonParser whose fromJson reads nothing from the JSON and returns the same instance unchanged.
 */
package com.zenrafen.android.logic.bean;

import org.json.JSONObject;

/**
 * 分区资源
 * 
 */
public class AreaResBean extends JsonParser {

	@Override
	public JsonParser parseJson(JSONObject jObj) {
		return fromJson(jObj);
	}

	public AreaResBean fromJson(JSONObject jObj) {
		return this;
	}
}
