/*
 * Reads buyCount and commentCount for ProductBean.stat, with 0 for missing keys and no change on
 * null input.
 */
package com.zenrafen.android.logic.bean.stat;

import org.json.JSONObject;

public class ProductStatBean {

	public int buyCount;
	public int commentCount;
	
	public ProductStatBean parse(final JSONObject jo) {
		try {
			buyCount = jo.optInt("buyCount");
			commentCount = jo.optInt("commentCount");
		} catch (final Exception e) {
		}
		return this;
	}
	
}
