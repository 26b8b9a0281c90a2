/*
 * Holds one advertisement read from JSON, including the advertiser shown as a UserBean and the
 * image aspect ratio. parseJson delegates to fillFromJson, which applies defaults for missing
 * fields.
 */
package com.zenrafen.android.logic.bean;

import org.json.JSONObject;
import org.lorralix.util.StringUtil;

/**
 * 广告内容
 */
public class ADBean extends JsonParser {
	public ADBean() {
	}

	public String outLink; // 跳转连接
	public String title; // 标题
	public String intro; // 介绍
	public String icon; // 广告图
	public String advertisementId;
	
	/**
	 * 同 ADSplashBean.startMode
	 */
	public int startMode;

	public UserBean user;

	public float ratio; // 广告图宽高比

	@Override
	public JsonParser parseJson(JSONObject json) {
		return this.fillFromJson(json);
	}

	public ADBean fillFromJson(JSONObject json) {
		// A null json leaves every field unchanged and still returns this.
		if (json != null) {
			advertisementId = json.optString("advertisementId");
			intro = json.optString("intro");
			icon = json.optString("icon");
			outLink = json.optString("outLink");
			title = json.optString("title");
			// A missing startMode becomes 1 and a missing ratio becomes 3.0, so a 900-pixel-wide
			// image is laid out 300 pixels high.
			startMode = json.optInt("startMode", 1);
			ratio = (float) json.optDouble("ratio", 3.0);
			// Any failure while building the advertiser is swallowed, so the ad keeps its other
			// fields.
			try {
				user = new UserBean().fillFromJson(json
						.optJSONObject("user"));
				if (StringUtil.isEmpty(user.nickname)) {
					user.nickname = "广告张大卖";
				}
			} catch (Exception e) {
			}
		}
		return this;
	}
}
