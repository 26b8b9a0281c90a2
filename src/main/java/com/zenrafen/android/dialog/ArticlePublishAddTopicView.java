/*
 * Lists topics to pick for a post and reports each tap to listener. loadData fetches page 1 with
 * 20 topics and turns an empty or failed answer into a content state. setTopics instead fills the
 * list from the caller without a request and hides the title. The checked row is selectedTopic
 * once the user has tapped one, otherwise the preset topic, matched by topicId.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.api.API_Topic;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

/**
 * 发布时选话题：列出话题（第一页20个，或者setTopics给的），点一个就选中它并告诉listener。
 * 当前的话题topic显示为选中
 */
public class ArticlePublishAddTopicView extends BaseView implements AdapterView.OnItemClickListener {

    public interface AddTopicListener {
        void onAddTopic(TopicBean topic);
    }

    /**
     * Told of every tap, including a tap on the topic that is already checked.
     */
    public AddTopicListener listener;
    /**
     * 已经选了的话题
     */
    public TopicBean topic;
    /**
     * 在这里点选的话题
     */
    public TopicBean selectedTopic;

    private TextView titleView;
    private ListView listView;
    /**
     * Holds the rows from whichever of setTopics or loadData ran last.
     */
    TopicAdapter adapter;

    public ArticlePublishAddTopicView(Context context, ViewParam param) {
        super(context, param);
        // 放在对话框里用，没有控制器来调init，所以内容在这里建好
        setContentView(R.layout.dialog_article_publis_add_topic);
        titleView = (TextView) findViewById(R.id.add_topic_title);
        listView = (ListView) findViewById(R.id.add_topic_list);
        adapter = new TopicAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public String getViewName() {
        return "ArticlePublishAddTopicView";
    }

    /**
     * 直接给出可选的话题，不再加载（发布确认框里用，它有自己的标题）
     */
    public void setTopics(ArrayList<TopicBean> topics) {
        titleView.setVisibility(View.GONE);
        adapter.clearItems();
        if (topics != null) {
            adapter.addItems(topics);
        }
        adapter.notifyDataSetChanged();
        // Goes to the base loadData without starting this class's request.
        super.loadData();
    }

    @Override
    public void loadData() {
        // The loading state shows until the first non-empty answer or an error state replaces it.
        showContentState(ContentStateType.Loading, 0, null);
        API_Topic.getTopicList(1, 20, new JSONResponse() {
            @Override
            public void onResponse(JSONObject data, int errorCode, String msg, boolean fromCache) {
                ArrayList<TopicBean> topics = null;
                if (data != null && errorCode == 0 && data.optJSONObject("data") != null) {
                    topics = TopicBean.parseList(data.optJSONObject("data").optJSONArray("list"));
                }
                // Any non-empty list replaces the rows, so a cached answer can be replaced by the
                // network one.
                if (topics != null && topics.size() > 0) {
                    adapter.clearItems();
                    adapter.addItems(topics);
                    adapter.notifyDataSetChanged();
                    hideContentState();
                } else if (fromCache) {
                    // the network answer follows
                } else if (adapter.getCount() == 0) {
                    // Error states only show while the list is still empty, so a failure after a
                    // good load keeps the old rows. Code -2 shows the network error, and 0 with no
                    // topics shows the empty state.
                    if (errorCode == -2) {
                        showContentState(ContentStateType.NetErr, 0, null);
                    } else if (errorCode == 0) {
                        showContentState(ContentStateType.Empty, 0, "还没有话题");
                    } else {
                        showContentState(ContentStateType.LoadErr, 0, null);
                    }
                }
            }
        }, true, true);
        super.loadData();
    }

    @Override
    public void onContentStateChanged(ContentStateType type, View v) {
        // 点击重试
        if (type == ContentStateType.NetErr || type == ContentStateType.LoadErr) {
            // Only the two error states retry on click; the other states do nothing.
            loadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored and changes nothing.
        TopicBean t = adapter.getItem(position);
        if (t == null) {
            return;
        }
        selectedTopic = t;
        // Redraws so that the checked mark moves to the tapped row.
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onAddTopic(t);
        }
    }

    final boolean isChecked(TopicBean t) {
        // A tap wins over the preset topic. With neither set, nothing is checked.
        TopicBean current = selectedTopic != null ? selectedTopic : topic;
        // A topic with a null topicId is never checked.
        return current != null && t.topicId != null && t.topicId.equals(current.topicId);
    }

    class TopicAdapter extends RDBaseAdapter<TopicBean> {
        TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_publish_topic, parent, false);
            }
            TopicBean t = getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.topic_title);
            // Shown as #title#.
            nameView.setText("#" + t.title + "#");
            nameView.setSelected(isChecked(t));
            return convertView;
        }
    }
}
