package com.zenrafen.android.view.dev;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

/**
 * One entry from a bucket listing.
 */
class QNcloudResListView$QnResBean {
	public String hash;
	public String key;
	public String mimeType;
	public long putTime;
	public String formattedTime;
	public String fileSize;

	public static ArrayList<QNcloudResListView$QnResBean> parseList(JSONArray json) {
		ArrayList<QNcloudResListView$QnResBean> list = new ArrayList<QNcloudResListView$QnResBean>();
		// A null or empty array gives an empty list, never null.
		if(json != null && json.length() > 0){
			for(int i = 0; i < json.length(); i++){
				JSONObject j = json.optJSONObject(i);
				if(j != null){
					// An entry that throws while parsing is skipped and does not abort the rest.
					try{
						list.add(new QNcloudResListView$QnResBean().parse(j));
					}catch(Exception e){
						
					}
				}
			}
		}
		return list;
	}

	public QNcloudResListView$QnResBean parse(JSONObject json) {
		try {
			this.hash = json.optString("hash");
			this.key = json.optString("key");
			this.mimeType = json.optString("mimeType");
			final int fsize = json.optInt("fsize");
			// A size of 0 leaves fileSize null, so the row shows blank.
			if(fsize != 0){
				this.fileSize = StringUtil.formatFileSize(fsize);
			}
			this.putTime = json.optLong("putTime");
			// A zero or missing putTime stays 0 with no formattedTime.
			if(this.putTime != 0){
				// putTime is scaled down by 10000 before it is formatted
				this.putTime = this.putTime / 10000;
				this.formattedTime = TimeUtil.formatTime(this.putTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
}
