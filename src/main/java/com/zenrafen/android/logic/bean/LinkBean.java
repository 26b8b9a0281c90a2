/*
 * Parses a link resource: its id, URL, open mode, icon, title and image width-to-height ratio.
 */
package com.zenrafen.android.logic.bean;

import org.json.JSONObject;

public class LinkBean extends JsonParser {

	// 链接id
	public int linkId;
	// 链接地址
	public String linkUrl;
	// 打开方式
	public int openMode;
	// 链接图标
	public String icon;
	// 链接标题
	public String title;
	// 图片宽/高比
	public float ratio;

	@Override
	public JsonParser parseJson(JSONObject jObj) {
		return fromJson(jObj);
	}

	public LinkBean fromJson(JSONObject jObj) {
		try {
			linkId = jObj.optInt("linkId");
			linkUrl = jObj.optString("linkUrl");
			openMode = jObj.optInt("openMode");
			title = jObj.optString("title");
			icon = jObj.optString("icon");
			// A missing ratio defaults to 3.0, an image three times as wide as it is tall. A null
			// jObj throws on the first line of the try, and the catch leaves every field
			// unchanged.
			ratio = (float) jObj.optDouble("ratio", 3.0);
		} catch (Exception e) {
		}
		return this;
	}

}
