/*
 * Fills a product record from one JSON object and returns the same instance, so calls to parse can
 * be chained. Nested data is handed to UserBean.fillFromJson, to list parsing in ProductResBean
 * and ProductBean, and to ProductStatBean. parseJson forwards to parse for generic JsonParser
 * callers. Any exception is swallowed, which keeps only the fields set before it.
 */
package com.zenrafen.android.logic.bean;

import com.zenrafen.android.logic.bean.stat.ProductStatBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductBean extends JsonParser {

	public String productId;
	public String productName;
	public String intro;
	public String coverImage;
	public String content; // 专栏介绍
	/**
	 * Also the value parse falls back to when the JSON has no type key.
	 */
	public int type = 1;
	public double price; // 标价
	public long startValidityDate; // 购买后该专栏的有效期起始时间
	public long endValidityDate; // 购买后该专栏的有效期结束时间
	public int episodeCount; // 总集数
	public boolean deleted; // 专栏是否被删除(true删除/false未删除)
	public boolean published; // 专栏是否发布(true已发布/false未发布)
	public long createTime; // 专栏创建时间
	/**
	 * Filled from the same createTime key as createTime, but read through optInt.
	 */
	public long createTimeInt; // 专栏创建时间(按int读取)
	public ArrayList<ProductResBean> resources;
	public UserBean userInfo = new UserBean();
	public ArrayList<ProductBean> collections;
	public ProductStatBean stat = new ProductStatBean();
    public boolean bought;

	public interface ProductType {
	}

	public static ArrayList<ProductBean> parseList(final JSONArray ja) {
		return JsonParser.parseArray(ProductBean.class, ja);
	}

	public ProductBean parse(final JSONObject jb) {
		try {
			productId = jb.optString("productId");
			productName = jb.optString("name");
			intro = jb.optString("intro");
			coverImage = jb.optString("coverImg");
			content = jb.optString("content");
			type = jb.optInt("type", 1);
			price = jb.optDouble("price");
			startValidityDate = jb.optLong("startValidityDate");
			endValidityDate = jb.optLong("endValidityDate");
			episodeCount = jb.optInt("episodeCount");
			deleted = jb.optBoolean("isDeleted");
			published = jb.optBoolean("isPublish");
			createTimeInt = jb.optInt("createTime");
			createTime = jb.optLong("createTime");
            JSONObject jobjUser = jb.optJSONObject("json");
            // User data sits under the key "json"; a missing or empty object keeps the previous
            // userInfo.
            if (null != jobjUser && jobjUser.length() > 0) {
                if (null == userInfo) {
                    userInfo = new UserBean();
                }
                userInfo.fillFromJson(jobjUser);
            }
			JSONArray jar = jb.optJSONArray("resources");
			// A missing or empty array sets the list to null, not to an empty list, so callers
			// must null-check it.
			if (null != jar && jar.length() > 0) {
				resources = ProductResBean.parseList(jar);
			} else {
				resources = null;
			}
			JSONArray jaCollections = jb.optJSONArray("collections");
			if (null != jaCollections && jaCollections.length() > 0) {
				// Each entry is a full ProductBean, so its own collections are parsed recursively
				// the same way.
				collections = ProductBean.parseList(jaCollections);
			} else {
				collections = null;
			}
			JSONObject jobjStat = jb.optJSONObject("stat");
			// Unlike the lists, a missing stat object keeps the old counts.
			if (null != jobjStat) {
				if (null == stat) {
					stat = new ProductStatBean();
				}
				stat.parse(jobjStat);
			}
			JSONObject jusers = jb.optJSONObject("currentUser");
			// Without currentUser or its isBuy flag, bought ends up false.
			if (jusers != null) {
                bought = jusers.optBoolean("isBuy", false);
			} else
				bought = false;
		} catch (final Exception e) {
		}
		return this;
	}

	@Override
	public JsonParser parseJson(final JSONObject jo) {
		return parse(jo);
	}

}
