/*
 * Represents one article image with its size, description and prohibit level, read from JSON and
 * written back to it. parseList drops entries without a URL. toJson and toJsonArray rebuild the
 * JSON used when pictures are sent back.
 */
package com.zenrafen.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.util.StringUtil;

public class ArticlePictureBean extends JsonParser {
	/**
	 * The default level 2 means a bean created without JSON is not prohibited.
	 */
	public ArticlePictureBean(){
		this.prohibitLevel = 2;
	}
	
	public String url;//url
	public int width;//宽
	public int height;//高
	public String desc;//描述
	
	/**
	 * 图片禁用级别，0-禁用，默认2
	 */
	public int prohibitLevel;
	
	// 过滤掉空对象和无url的图片
	public static ArrayList<ArticlePictureBean> parseList(JSONArray jarr){
		ArrayList<ArticlePictureBean> list = parseArray(ArticlePictureBean.class, jarr);
		if (list!=null) {
			ArrayList<ArticlePictureBean> nonNullList = new ArrayList<ArticlePictureBean>();
			for (ArticlePictureBean url : list) {
				try {
					// Drops null elements and pictures whose url is empty; a missing url reads as
					// "" and is dropped.
					if (url!=null&&!StringUtil.isEmpty(url.url)) {
						nonNullList.add(url);					
					}
				} catch (Exception e) {
				}
			}
			list = nonNullList;
		}
		return list;
	}
	
	public static JSONArray toJsonArray(ArrayList<ArticlePictureBean> list){
		JSONArray array = new JSONArray();
		if (list!=null&&list.size()>0) {
			try {
				// If one bean throws, the rest are skipped and the array built so far is returned.
				for (ArticlePictureBean bean : list) {
					array.put(bean.toJson());
				}
			} catch (Exception e) {
			}
		}
		return array;
	}
	
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("url", this.url);
			json.put("width", this.width);
			json.put("height", this.height);
			// desc is written only when non-empty, and prohibitLevel is never written, so a round
			// trip restores it to the default 2.
			if (!StringUtil.isEmpty(this.desc)) {				
				json.put("desc", this.desc);
			}
		} catch (Exception e) {
		}
		return json;
	}
	
	public ArticlePictureBean fillFromJson(JSONObject json){
		try {
			this.url = json.optString("url");
			this.width = json.optInt("width");
			this.height = json.optInt("height");
			// A null json throws here; the error is printed and the bean keeps the constructor
			// default level.
			this.prohibitLevel = json.optInt("prohibitLevel",2);
			this.desc = json.optString("desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	

	@Override
	public JsonParser parseJson(JSONObject json) {
		return this.fillFromJson(json);
	}
	
	/**
	 * 是否禁用
	 */
	public boolean isProhibited() {
		// Only level 0 counts as prohibited; 1, 2 or any other value shows the picture.
		return this.prohibitLevel == 0;
	}

}
