package com.zenrafen.android.view.topic;

import com.zenrafen.android.R;
import com.zenrafen.android.view.ContentStateLayout;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

class TopicView$2 implements JSONResponse {

    TopicView$2(TopicView topicview, boolean flag) {
        super();
        this.topicView = topicview;
        favorite = flag;
    }

    @Override
    public void onResponse(JSONObject jsonResp, int ret, String retmsg, boolean isCache) {
        // Cleared before the result is checked, so a failed request can be retried.
        topicView.favoriteRequesting = false;
        if (jsonResp == null || ret != 0) {
            String errinfo;
            // The server message is shown when there is one. Otherwise the local error string is
            // used if the network reports OK, else a random entry from the network error array.
            if (StringUtil.isEmpty(retmsg)) {
                if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK)
                    errinfo = RT.getString(R.string.net_error_local);
                else
                    errinfo = ContentStateLayout
                            .getRandomString(R.array.array_net_error);
            } else {
                errinfo = retmsg;
            }
            ToastHelper.show(errinfo);
        } else {
            // Applies the requested state rather than a value read from the response.
            topicView.topic.favorite = favorite;
            topicView.favoriteButton.setText(topicView.topic.favorite ? "\u5DF2\u6536\u85CF" : "\u6536\u85CF");
            topicView.favoriteButton.setSelected(topicView.topic.favorite);
            topicView.favoriteButton.setEnabled(!topicView.topic.favorite);
            // Posts event 8199 with 1 for favorited or 0 otherwise, plus the topic.
            EventManager.getInstance().sendEvent(8199, topicView.topic.favorite ? 1 : 0, 0, topicView.topic);
        }
    }

    final boolean favorite;
    final TopicView topicView;
}
