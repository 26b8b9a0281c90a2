/*
 * Holds an article tag's id and name read from JSON; the print-and-swallow handler means a null
 * json returns the bean unchanged.
 */
package com.zenrafen.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleTagBean extends JsonParser {
	public String tagId;//tag id
	public String name;//名字
	
	public static ArrayList<ArticleTagBean> parseList(JSONArray jarr){
		return parseArray(ArticleTagBean.class, jarr);
	}
	
	public ArticleTagBean fillFromJson(JSONObject json){
		try {
			this.tagId = json.optString("tagId");
			this.name = json.optString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	@Override
	public JsonParser parseJson(JSONObject json) {
		return this.fillFromJson(json);
	}

}
