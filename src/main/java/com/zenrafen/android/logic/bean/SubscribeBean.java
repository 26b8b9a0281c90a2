/*
 * Parses a subscription record whose resource object is built by AreaBean.parseResource according
 * to resourceType. parseJson and parseList route generic JsonParser calls here.
 */
package com.zenrafen.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订阅实体类
 */
public class SubscribeBean extends JsonParser {
	
	public long expireTime; // 订阅过期时间
	public long createTime; // 订阅创建时间
	public String userId;
	public int resourceType; // 资源类型
	public Object resource; // 订阅的资源对象

	/**
	 * 解析列表JSON
	 */
	public static ArrayList<SubscribeBean> parseList(final JSONArray ja) {
		return JsonParser.parseArray(SubscribeBean.class, ja);
	}
	
	public SubscribeBean parse(JSONObject jb) {
		if (null != jb) {
			expireTime = jb.optLong("expireTime");
			createTime = jb.optLong("createTime");
			userId = jb.optString("userId");
			resourceType = jb.optInt("resourceType");
			JSONObject jbResource = jb.optJSONObject("resource");
			// resourceType is read first because it selects the parser. A missing or empty
			// resource sets the field to null, which clears any earlier value.
			if (null != jbResource && jbResource.length() > 0) {
				resource = AreaBean.parseResource(resourceType, jbResource);
			} else {
				resource = null;
			}
		}
		return this;
	}

	@Override
	public JsonParser parseJson(JSONObject jo) {
		return parse(jo);
	}

}
