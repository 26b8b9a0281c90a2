/*
 * A JsonParser whose fromJson reads nothing from the JSON and returns the same instance unchanged.
 */
package com.zenrafen.android.logic.bean;

import org.json.JSONObject;

public class FeedBackBean extends JsonParser {

	public FeedBackBean fromJson(JSONObject jObj) {
		return this;
	}

	@Override
	public JsonParser parseJson(JSONObject jObj) {
		return fromJson(jObj);
	}

}
