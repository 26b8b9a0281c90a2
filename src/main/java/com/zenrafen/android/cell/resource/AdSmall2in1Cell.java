/*
 * Renders a list row with up to two ad images in a group container and opens the tapped ad. init
 * creates both image slots once. bindItem fills them from the list of ADBean in the item's data
 * and tags each slot with its bean. onClick reads that tag back, skipping rapid repeat taps and,
 * under a ResourceAdapter, every tap while showTags is false.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.cell.BaseLineGroupCell;
import com.zenrafen.android.logic.bean.ADBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.ViewController;

@NBSInstrumented
public class AdSmall2in1Cell extends BaseLineGroupCell {

    public AdSmall2in1Cell(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        groupContainer.setDividerDrawable(getResources().getDrawable(
                R.drawable.shape_divider_transparent_3dp));
        groupContainer.setPadding(0, 0, 0,
                PhoneUtil.dip2px(3f, getContext()));
        // Fixes the slot count at two. The loop below and bindItem both run up to it, and bindItem
        // expects child i of groupContainer to be the i-th view created here.
        maxGroupCount = 2;
        for(int i=0; i<maxGroupCount;i++) {
            SimpleDraweeView v = FrescoImageHelper.createView(getContext());
            // Full width and a fixed 125dp height, so the row height does not depend on how many
            // ads are bound.
            addSizedView(v, LayoutParams.MATCH_PARENT,
                    PhoneUtil.dip2px(125f, getContext()));
        }
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        this.adapter = (RDBaseAdapter) adapter;
        this.position = position;
        try {
            stateItem = (ListStateItem) item;
            groupItems = (ArrayList) stateItem.data;
        } catch (Exception e) {
        }
        for (int i = 0; i < maxGroupCount; i++) {
            SimpleDraweeView gv = (SimpleDraweeView) groupContainer.getChildAt(i);
            ADBean adItem = null;
            // Slots past the end of the list get no ad; with one ad, slot 0 shows it and slot 1 is
            // emptied.
            if (groupItems != null && i < groupItems.size()) {
                adItem = (ADBean) groupItems.get(i);
            }
            if (adItem != null) {
                FrescoImageHelper.getImage(adItem.icon,
                        FrescoParam.QiniuParam.Z_MAX_M, gv);
                gv.setTag(adItem);
                gv.setVisibility(View.VISIBLE);
                gv.setOnClickListener(this);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space. Clearing the tag and
                // listener stops a reused view from opening the ad it showed before.
                gv.setTag(null);
                gv.setVisibility(View.INVISIBLE);
                gv.setOnClickListener(null);
            }
        }
        updateDividers();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        // Only a ResourceAdapter can block taps; any other adapter, or none, lets them through.
        if (adapter != null && adapter instanceof ResourceAdapter
                && !((ResourceAdapter) adapter).showTags) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        try {
            ADBean item = (ADBean) v.getTag();
            ResourceAdapter.openItem(item, ((ViewController) this.getContext()));
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
