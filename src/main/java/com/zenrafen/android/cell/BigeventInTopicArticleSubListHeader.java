/*
 * Shows a topic's big event in a list header: the topic icon as cover, the event content as title
 * and its formatted show time. bindItem keeps the bound TopicBean in topic, and clickListener
 * reads it to open the big-events screen and log an event. When there is no event content, or
 * binding throws, bindItem hides ratioLayout and clears topic.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.RatioRelativeLayout;

/**
 * 帖子详情页的大事件
 */
public class BigeventInTopicArticleSubListHeader extends LinearLayout implements ListCell {

    private FrescoImageView coverImage;
    private ImageView icon;
    private TextView titleView;
    private TextView timeView;
    private RatioRelativeLayout ratioLayout;

    public BigeventInTopicArticleSubListHeader(Context context) {
        super(context);
        initView();
    }

    private void findViews() {
        coverImage = (FrescoImageView) findViewById(R.id.item_coverimage);
        icon = (ImageView) findViewById(R.id.item_icon);
        titleView = (TextView) findViewById(R.id.item_title);
        timeView = (TextView) findViewById(R.id.item_time);
        ratioLayout = (RatioRelativeLayout) findViewById(R.id.item_layout);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_stream_topic_item, this);
        findViews();
        setOnClickListener(clickListener);
    }

    /**
     * Holds the TopicBean from the last successful bindItem and is null otherwise; clickListener
     * reads it when the whole cell is tapped.
     */
    TopicBean topic;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is opened or logged when ClickUtil.isFastClick reports a fast repeat tap.
            if (!ClickUtil.isFastClick()) {
                // The cell's Context is cast to ViewController, so this cell only works inside a
                // context of that type.
                ViewGT.openTopicBigEvents((ViewController) getContext(), topic);
                DLOG.onEvent(UMConstant.BigEventFromTopic, topic.topicId);
            }
        }
    };

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        if (data != null && data instanceof TopicBean) {
            try {
                topic = (TopicBean) data;
                // A big event counts as viewable only when bigEvent exists and its content is
                // non-empty; an event with empty content is hidden like a missing one.
                if (topic.bigEvent != null && !StringUtil.isEmpty(topic.bigEvent.content)) {
                    //具有可看的大事件
                    FrescoImageHelper.getImage(topic.icon, FrescoParam.QiniuParam.Z_MAX_L, coverImage);

                    titleView.setText(topic.bigEvent.content);
                    String time = TimeUtil.formatTime(topic.bigEvent.showTime);
                    timeView.setText(time);

                    ratioLayout.setVisibility(View.VISIBLE);
                    // Returning here skips the hiding code at the end, which every other path
                    // reaches.
                    return; //正常结束
                }
            } catch (Exception e) {
            }
        }
        //不具备可看的大事件
        ratioLayout.setVisibility(View.GONE);
        // Clearing topic keeps a recycled cell from holding the topic of an earlier bind.
        topic = null;
    }
}
