package com.zenrafen.android.view.topic;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventManager;

class TopicView$3 implements JSONResponse {

    TopicView$3(TopicView topicview) {
        super();
        this.topicView = topicview;
    }

    @Override
    public void onResponse(JSONObject jsonResp, int ret, String retmsg, boolean isCache) {
        // Cached and fresh responses are handled the same way; only ret 0 with a data object is
        // applied.
        if (jsonResp != null && ret == 0) {
            JSONObject jsonData = jsonResp.optJSONObject("data");
            if (jsonData != null) {
                // Updates the shared topic bean in place, so the sub lists holding it see the new
                // fields.
                topicView.topic.fillFromJson(jsonData);
                topicView.bindTopic();
                EventManager.getInstance().sendEvent(8197, 0, 0, null);
            }
        }
    }

    final TopicView topicView;
}
