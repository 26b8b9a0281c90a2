/*
 * Shows up to two topics side by side as single-line "#title#" chips inside the groupContainer
 * that BaseLineGroupCell provides. init builds the two TextViews once. bindItem reads the list
 * inside a ListStateItem, fills or hides each chip by child index, then calls updateDividers.
 * onClick opens the topic stored in the tapped chip's tag, so the tags written by bindItem are
 * what clicks act on.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.cell.BaseLineGroupCell;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.ViewController;

@NBSInstrumented
public class Topic2in1SimpleCell extends BaseLineGroupCell {

    public Topic2in1SimpleCell(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // The transparent 15dp divider drawable spaces the chips apart. The 15dp padding on the
        // left, right and bottom frames the row, with no top padding.
        groupContainer.setDividerDrawable(getResources().getDrawable(R.drawable.shape_divider_transparent_15dp));
        int padding = PhoneUtil.dip2px(15, getContext());
        groupContainer.setPadding(padding, 0, padding, padding);
        // Must equal the number of TextViews added below. bindItem casts getChildAt(i) to TextView
        // for every i below this count.
        maxGroupCount = 2;
        for (int i = 0; i < maxGroupCount; i++) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(getResources().getColor(R.color.cont1));
            textView.setBackgroundColor(0xfff1f1f1);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    PhoneUtil.dip2px(30, getContext()));
            // Weight 1 on every chip makes both chips take an equal share of the container's space
            // when both are visible.
            textLayoutParams.weight = 1;
            groupContainer.addView(textView, textLayoutParams);
        }
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter baseAdapter) {
        // Stored so that onClick and updateDividers can read the adapter and row position later.
        this.adapter = (RDBaseAdapter) baseAdapter;
        this.position = position;
        // A failed cast is swallowed, so stateItem and groupItems keep whatever the previous bind
        // left in them.
        try {
            stateItem = (ListStateItem) item;
            this.groupItems = (ArrayList<Object>) stateItem.data;
        } catch (Exception e) {
        }

        for (int i = 0; i < maxGroupCount; i++) {
            TextView textView = (TextView) groupContainer.getChildAt(i);
            Object obj = null;
            // A missing slot hides its chip. For example, with a one-element list chip 0 shows
            // "#title#", and chip 1 is set to GONE with no tag and no listener.
            if (groupItems != null && i < groupItems.size()) {
                obj = groupItems.get(i);
            }
            if (obj != null) {
                TopicBean topic = (TopicBean) obj;
                textView.setText("#" + topic.title + "#");
                textView.setTag(topic);
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(this);
            } else {
                // Text, tag and listener are all cleared because cells are reused, so a hidden
                // chip carries no stale topic from an earlier row.
                textView.setText("");
                textView.setTag(null);
                textView.setVisibility(View.GONE);
                textView.setOnClickListener(null);
            }
        }
        updateDividers();
    }

    @Override
    public void onClick(View view) {
        // Every return path below pairs this enter call with onClickEventExit.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // 防止连点
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        // Taps are ignored when the adapter is a ResourceAdapter whose showTags is false. Any
        // other adapter falls through to opening the topic.
        if (adapter != null && adapter instanceof ResourceAdapter) {
            ResourceAdapter resourceAdapter = (ResourceAdapter) adapter;
            if (!resourceAdapter.showTags) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
        }
        // The tag is the TopicBean set in bindItem. A failed ViewController cast of the context is
        // printed and the tap is dropped.
        try {
            TopicBean topic = (TopicBean) view.getTag();
            if (topic != null) {
                ViewGT.openTopic((ViewController) getContext(), topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
