/*
 * Maps picture metadata between JSON and fields in both directions. parse and parseList read it,
 * while toJson and toJsonArray write the same keys back. parseList drops entries that have neither
 * a url nor a local path, and isAllowed gates display on prohibitLevel.
 */
package com.zenrafen.android.logic.bean.media;

import com.zenrafen.android.logic.bean.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.util.StringUtil;

/**
 * 图片实体类
 */
public class GbPictureBean extends JsonParser {
	
	public String url;
	public int width;
	public int height;
	/**
	 * Defaults to 2, so a picture is not allowed until the JSON explicitly sends 0.
	 */
	public int prohibitLevel = 2; // 0-允许显示
	public String description; // 描述
	public String localPath; // 手机本地保存路径

	/**
	 * 将JSON解析成实体列表，跳过url和本地路径都为空的图片<br>
	 * @return list<GbPictureBean>
	 */
	public static ArrayList<GbPictureBean> parseList(final JSONArray ja) {
		final ArrayList<GbPictureBean> datas = JsonParser.parseArray(GbPictureBean.class, ja);
		// Stays null when parseArray yields null, so callers see null rather than an empty list in
		// that case.
		ArrayList<GbPictureBean> result = null;
		if(datas != null){
			result = new ArrayList<>();
			for(final GbPictureBean data : datas){
				try {
                    if (null != data) {
                        // A picture is kept if either source is non-empty, for example a local
                        // file that has no url.
                        if (!StringUtil.isEmpty(data.url) || !StringUtil.isEmpty(data.localPath)) {
                            result.add(data);
                        }
                    }
				} catch (final Exception e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * 将对象转换成JSONArray
	 */
	public static JSONArray toJsonArray(final ArrayList<GbPictureBean> list) {
		final JSONArray result = new JSONArray();
		try {
			// A null or empty list gives an empty JSONArray, never null.
			if (null != list && list.size() > 0) {
				for (final GbPictureBean page : list) {
					result.put(page.toJson());
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public GbPictureBean parse(JSONObject jO) {
		try {
			url = jO.optString("url");
			width = jO.optInt("width");
			height = jO.optInt("height");
			prohibitLevel = jO.optInt("prohibitLevel", 2);
			description = jO.optString("desc");
			localPath = jO.optString("local_path");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * 是否允许显示
	 * @return true允许显示/false不允许显示
	 */
	public boolean isAllowed() {
		return prohibitLevel == 0;
	}

	@Override
	public JsonParser parseJson(JSONObject jo) {
		return parse(jo);
	}
	
	/**
	 * prohibitLevel is written, so parsing this output back keeps it and isAllowed() returns the
	 * same result.
	 */
	public JSONObject toJson() {
		JSONObject jbOut = new JSONObject();
		try {
			jbOut.put("url", url);
			jbOut.put("width", width);
			jbOut.put("height", height);
			jbOut.put("prohibitLevel", prohibitLevel);
			// The description is written only when non-empty. Parsing the output back then gives
			// an empty string from optString instead of null.
			if (! StringUtil.isEmpty(description)) {
				jbOut.put("desc", description);
			}
			jbOut.put("local_path", localPath);
		} catch (Exception e) {
		}
		return jbOut;
	}

}
