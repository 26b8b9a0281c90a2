/*
 * Carries one local payment: resource type and id, period, price, product id and callback URL, all
 * parsed from JSON. It also has two extra strings and a LocalPayCallback that fromJson does not
 * fill, so callers set them directly.
 */
package com.zenrafen.android.logic.bean;

import org.json.JSONObject;

public class LocalPayinfoBean extends JsonParser {
	
	//资源类型
	public int resourceType;
	public String resourceId;
	//充值时长：1.月 2.季 3.半年 4.年
	public int periodType;
	//价格
	public float price;
	
	public String productId;
	public String callbackUrl;
	
	public String extraString1;
	public String extraString2;
	public LocalPayCallback callback;

	@Override
	public JsonParser parseJson(JSONObject jObj) {
		return fromJson(jObj);
	}

	public LocalPayinfoBean fromJson(JSONObject jObj) {
		if (jObj != null) {
			resourceType = jObj.optInt("resourceType");
			resourceId = jObj.optString("resourceId");
			periodType = jObj.optInt("periodType");
			// A missing price becomes NaN through optDouble, as in the other price fields.
			price = (float) jObj.optDouble("price");
			// These JSON keys are "product_id" and "callbackurl", not the camel-case field names.
			productId = jObj.optString("product_id");
			callbackUrl = jObj.optString("callbackurl");
		}
		return this;
	}
	
	public static interface LocalPayCallback{
		public void onPayResult(LocalPayinfoBean bean, int result);
	}
	
}
