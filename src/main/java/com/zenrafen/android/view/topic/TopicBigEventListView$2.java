package com.zenrafen.android.view.topic;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

class TopicBigEventListView$2 implements JSONResponse {
	final TopicBigEventListView owner;

	TopicBigEventListView$2(TopicBigEventListView topicBigEventListView) {
		this.owner = topicBigEventListView;
	}

	public void onResponse(JSONObject json, int state, String err,
			boolean isHit) {
		// Failures are ignored, and the header keeps whatever the passed bean already held.
		if (json != null && state == 0) {
			JSONObject _js = json.optJSONObject("data");
			if (_js != null) {
				// Fills the same bean in place, so the view and later requests see the new fields.
				this.owner.topic.fillFromJson(_js);
				this.owner.refreshHeader();
			}
		}
	}
}
