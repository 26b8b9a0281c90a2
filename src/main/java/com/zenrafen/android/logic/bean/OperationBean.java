/*
 * Parses an operation into an int code, -1 when absent, and a param kept as whatever raw value opt
 * returns, such as a JSONObject, string or number, or null when missing.
 */
package com.zenrafen.android.logic.bean;

import org.json.JSONObject;

public class OperationBean extends JsonParser{

	public int code = -1;
	public Object param;
	
	public OperationBean fromJson(JSONObject jObj) {
		if(jObj != null) {
			try {
				code = jObj.optInt("code",-1);
				param = jObj.opt("param");
			} catch (Exception e) {
			}
		}
		return this;
	}
	@Override
	public JsonParser parseJson(JSONObject jObj) {
		return fromJson(jObj);
	}

}
