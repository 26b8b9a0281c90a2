/*
 * Row of two LineSubTopic2in1Cell children added to groupContainer with addWeightedView, separated
 * by a 3dp transparent divider and 3dp of bottom padding. Binding is left entirely to
 * BaseLineGroupCell.bindItem. onClick ignores fast repeats, and ignores all taps when the adapter
 * is a ResourceAdapter with showTags off. When the clicked view is a LineSubTopic2in1Cell with a
 * topic, it opens that topic through ViewGT.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.cell.BaseLineGroupCell;
import com.zenrafen.android.cell.sub.LineSubTopic2in1Cell;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.ViewController;

/**
 * 说明 :资源流2in1的条目<br>
 */
@NBSInstrumented
public class Topic2in1Cell extends BaseLineGroupCell {
    public Topic2in1Cell(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        groupContainer.setDividerDrawable(getResources().getDrawable(R.drawable.shape_divider_transparent_3dp));
        groupContainer.setPadding(0, 0, 0, PhoneUtil.dip2px(3, getContext()));
        // Set before the loop so that exactly two sub-cells are created.
        maxGroupCount = 2;
        for (int i = 0; i < maxGroupCount; i++) {
            addWeightedView(new LineSubTopic2in1Cell(getContext()));
        }
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        // Adds nothing to the base binding; filling the sub-cells is entirely up to
        // BaseLineGroupCell.
        super.bindItem(item, position, adapter);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        if (adapter != null && adapter instanceof ResourceAdapter) {
            if (!((ResourceAdapter) adapter).showTags) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
        }
        // Clicks from any other view fall through without action, and a sub-cell with a null topic
        // opens nothing.
        if (v instanceof LineSubTopic2in1Cell) {
            LineSubTopic2in1Cell item = (LineSubTopic2in1Cell) v;
            if (item.topic != null) {
                ViewGT.openTopic((ViewController) getContext(), item.topic);
            }

        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
