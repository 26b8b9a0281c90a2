/*
 * Fills the publish view's recommended topics from the topic list response. It keeps the first
 * four topics, and only when at least four arrived and none were stored before. Any parsing
 * exception is logged and leaves the field unchanged.
 */
package com.zenrafen.android.view.article;

import com.zenrafen.android.logic.bean.TopicBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

class UgcTopicsResponse
    implements JSONResponse
{
    final UgcPublishView owner;

    UgcTopicsResponse(UgcPublishView ugcpublishview)
    {
        owner = ugcpublishview;
    }

    @Override
    public void onResponse(JSONObject data, int errorCode, String errorMessage, boolean emptyData)
    {
        try
        {
            // Once recommendTopics is set, later responses are ignored.
            if (data != null && errorCode == 0 && owner.recommendTopics == null)
            {
                // 加载成功，取前四个话题作为推荐话题
                JSONObject dataObj = data.optJSONObject("data");
                // A missing data object makes these calls throw; the exception is caught below and
                // recommendTopics stays null.
                dataObj.optInt("total");
                ArrayList<TopicBean> topics = TopicBean.parseList(dataObj.optJSONArray("list"));
                // With fewer than four topics the field stays null, so the confirm dialog gets no
                // recommendations.
                if (topics != null && topics.size() >= 4)
                {
                    owner.recommendTopics = new ArrayList<TopicBean>();
                    for (int i = 0; i < 4; i++)
                    {
                        owner.recommendTopics.add(topics.get(i));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
