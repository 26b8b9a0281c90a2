/*
 * Renders one topic cell for a list adapter: a cover image, the title prefixed with "#", and a
 * formatted participant count. The layout is inflated into this view once at construction, and
 * bindItem refills the same views for each item the adapter hands it.
 */
package com.zenrafen.android.cell.sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.bean.TopicBean;

import org.lorralix.util.StringUtil;

public class LineSubTopic2in1Cell extends LinearLayout implements ListCell {

    ViewGroup rootView;

    private FrescoImageView coverImage;
    private TextView nameText;
    private TextView infoText;

    public TopicBean topic;
    BaseAdapter adapter;

    public LineSubTopic2in1Cell(Context context) {
        super(context);
        inflateView();
    }

    private void bindViews() {
        coverImage = (FrescoImageView) findViewById(R.id.fiv_cover);
        nameText = (TextView) findViewById(R.id.tv_name);
        infoText = (TextView) findViewById(R.id.tv_info);
    }

    public void inflateView() {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cell_sub_topic_2in1, this);
        bindViews();
    }

    @Override
    public void bindItem(Object obj, int position, BaseAdapter adapter) {
        this.adapter = adapter;
        // A null item casts to null, and a non-topic item throws ClassCastException, which is
        // caught. Both leave topic null and hide the cell with INVISIBLE, so it still keeps its
        // space in the layout.
        try {
            topic = (TopicBean) obj;
        } catch (Exception e) {
            this.topic = null;
        }
        if (topic != null) {
            FrescoImageHelper.getImage(topic.icon, FrescoParam.QiniuParam.Z_MAX_M, coverImage);
            nameText.setText("#" + topic.title);
            // joinCount is widened to double for StringUtil.formatCount, and the suffix reads
            // "people taking part".
            String infoStr = StringUtil.formatCount((double) topic.joinCount) + "人参与";
            infoText.setText(infoStr);
            rootView.setVisibility(VISIBLE);
        }else{
            rootView.setVisibility(INVISIBLE);
        }
    }
}
