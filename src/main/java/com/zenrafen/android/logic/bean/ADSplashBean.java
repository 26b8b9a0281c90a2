/*
 * Models a splash advertisement with a display window, a display count and a locally cached image.
 * fillFromJson reads the fields, swaps a reversed date range and keeps the raw JSON. isValid,
 * isActive and isExpired judge the ad from these fields and the current clock. isCachedImageValid
 * checks the file at getCachePath and deletes it if it cannot be decoded. Two ads are equal when
 * their advertisement ids match.
 */
package com.zenrafen.android.logic.bean;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

public class ADSplashBean extends JsonParser {
	public String advertisementId;// id
	public String title;// 标题
	public int putLocation; // 广告投放位置
	public int pgcId; // pgcId
	public long startDate; // 开始投放时间
	public long endDate; // 结束投放时间
	public String icon; // 图标
	public String outLink; // 外链地址
	public String showName; // 广告展示方
	public String intro; // 介绍
	public boolean isPublish; // 默认false
	public long createTime; // 创建时间

	/**
	 * 展示次数，默认1
	 */
	public int showTimes;

	/**
	 * 展示模式，默认1
	 */
	public int startMode;

	public JSONObject rawJson;

	public static ArrayList<ADSplashBean> parseList(JSONArray jarr) {
		return parseArray(ADSplashBean.class, jarr);
	}

	@Override
	public JsonParser parseJson(JSONObject json) {
		return this.fillFromJson(json);
	}

	public ADSplashBean fillFromJson(JSONObject json) {
		// Errors are printed and swallowed, so a partly filled bean is still returned and rawJson
		// is still set.
		try {
			advertisementId = json.optString("advertisementId");
			title = json.optString("title");
			putLocation = json.optInt("putLocation");
			pgcId = json.optInt("pgcId");
			startDate = json.optLong("startDate");
			endDate = json.optLong("endDate");
			icon = json.optString("icon");
			outLink = json.optString("outLink");
			showName = json.optString("showName");
			intro = json.optString("intro");
			isPublish = json.optBoolean("isPublish");
			createTime = json.optLong("createTime");
			showTimes = json.optInt("showTimes", 1);
			startMode = json.optInt("startMode", 1);

			// Ensures startDate <= endDate for isActive: start 200 and end 100 become start 100
			// and end 200.
			if (startDate > endDate) {
				long temp = startDate;
				startDate = endDate;
				endDate = temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		rawJson = json;
		return this;
	}

	public boolean isValid() {
		return !StringUtil.isEmpty(icon) && !StringUtil.isEmpty(outLink)
				&& !StringUtil.isEmpty(advertisementId);
	}

	public boolean isActive() {
		long cur = System.currentTimeMillis();
		// Both ends are inclusive; an ad with no dates reads both as 0 and is active only at that
		// instant.
		return startDate <= cur && cur <= endDate;
	}

	public boolean isExpired() {
		long cur = System.currentTimeMillis();
		return endDate < cur;
	}

	// 缓存图片可解码则有效，否则删除缓存文件
	public boolean isCachedImageValid() {
		boolean b = false;
		try {
			File f = new File(getCachePath());
			if (f.exists()) {
				if (f.isFile()) {
					// inJustDecodeBounds reads only the image header, so validity is checked
					// without loading pixels; an undecodable file leaves non-positive dimensions.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(f.getAbsolutePath(), options);
					int width = options.outWidth;
					int height = options.outHeight;
					if (width > 0 && height > 0) {
						b = true;
					}

					if (!b) {
						f.delete();
					}

				}
			}
		} catch (Exception e) {
			b = false;
		}

		return b;
	}

	public String getCachePath() {
		// An empty icon is replaced with "" so that hashCode can be called. The cache file name is
		// then the icon string's hash, so every ad sharing an icon shares one cache file.
		if (StringUtil.isEmpty(icon)) {
			icon = "";
		}
		return RT.cachePath + icon.hashCode();
	}

	/**
	 * advertisementId 相同即相等。
	 */
	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o != null && o instanceof ADSplashBean) {
			ADSplashBean ad = (ADSplashBean) o;
			// Ids are equal when both are non-empty and equal, or when both are empty.
			if ((!StringUtil.isEmpty(advertisementId) && advertisementId
					.equals(ad.advertisementId)) || // 注意属性对象可能为null；
					(StringUtil.isEmpty(advertisementId) && StringUtil
							.isEmpty(ad.advertisementId))) {
				eq = true;
			}
		}
		return eq;
	}
}
