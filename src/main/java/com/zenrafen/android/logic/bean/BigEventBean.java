/*
 * Represents a timeline event that may carry an article and pictures. fillFromJson reads the
 * scalar fields with defaults, then builds the nested article and picture list only when their
 * keys hold non-null values. Parse errors are swallowed and the bean is returned as filled so far.
 */
package com.zenrafen.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BigEventBean extends JsonParser {
	
	public String bigEventId;//大事件id
	public String content;//大事件内容
	public int eventType;//大事件类型，默认1
	public String userId;//用户id
	public String topicId;
	public long showTime;//显示时间，时间戳
	public boolean isDisplayMinute;//是否显示分钟
	public ArticleBean article;//文章
	public ArrayList<ArticlePictureBean> pictures;//图片
	public String unusedText;// 扩展备用字段
	
	public static ArrayList<BigEventBean> parseList(JSONArray jarr){
		return parseArray(BigEventBean.class, jarr);
	}
	
	public BigEventBean fillFromJson(JSONObject json){
		try {
			if (json!=null) {
				this.bigEventId = json.optString("bigEventId");
				this.content = json.optString("content");
				// A missing eventType becomes 1, and a missing isDisplayMinute becomes true, so
				// minutes are shown unless the server says otherwise.
				this.eventType = json.optInt("eventType",1);
				this.userId = json.optString("userId");
				this.topicId = json.optString("topicId");
				this.showTime = json.optLong("showTime");
				this.isDisplayMinute = json.optBoolean("isDisplayMinute", true);
				// Both has and isNull are checked, so a missing key and an explicit JSON null both
				// leave article and pictures unset.
				if (json.has("article")&&!json.isNull("article")) {
					this.article = new ArticleBean().fillFromJson(json.optJSONObject("article"));
				}
				if (json.has("pictures")&&!json.isNull("pictures")) {
					this.pictures = ArticlePictureBean.parseList(json.optJSONArray("pictures"));
				}
			}
		} catch (Exception e) {
		}
		return this;
	}

	@Override
	public JsonParser parseJson(JSONObject json) {
		return this.fillFromJson(json);
	}

}
