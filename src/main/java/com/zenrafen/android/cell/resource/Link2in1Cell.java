/*
 * Shows up to two link images in one list row. init adds two SimpleDraweeView children, each 125dp
 * high, to groupContainer. bindItem pairs child i with entry i of the item's data, shows the
 * link's icon and stores the LinkBean as the view's tag. onClick reads that tag back and opens the
 * link through ResourceAdapter.openItem.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.cell.BaseLineGroupCell;
import com.zenrafen.android.logic.bean.LinkBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.ViewController;

/**
 * 说明 :资源流两张图片的条目<br>
 */
@NBSInstrumented
public class Link2in1Cell extends BaseLineGroupCell {
    public Link2in1Cell(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // A 3dp transparent divider between the images, plus 3dp of bottom padding below them.
        groupContainer.setDividerDrawable(getResources().getDrawable(R.drawable.shape_divider_transparent_3dp));
        groupContainer.setPadding(0, 0, 0, PhoneUtil.dip2px(3, getContext()));
        // Must be set before the loop. bindItem walks the same count and expects child i to be a
        // SimpleDraweeView.
        maxGroupCount = 2;
        // maxGroupCount is set just above, so exactly two image children exist for bindItem to
        // fetch by index.
        for (int i = 0; i < maxGroupCount; i++) {
            SimpleDraweeView img = FrescoImageHelper.createView(getContext());
            addSizedView(img, ViewGroup.LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(125f, getContext()));
        }
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        this.adapter = (RDBaseAdapter) adapter;
        this.position = position;
        try {
            stateItem = (ListStateItem) item;
            // If the cast fails, groupItems keeps the list from the last successful bind.
            groupItems = (ArrayList<Object>) stateItem.data;
        } catch (Exception e) {
        }
        LinkBean link = null;
        for (int i = 0; i < maxGroupCount; i++) {
            SimpleDraweeView img = (SimpleDraweeView) groupContainer.getChildAt(i);
            // A short or missing list yields null. For example, one link shows child 0 and makes
            // child 1 INVISIBLE, which keeps its space in the row.
            Object obj = groupItems != null && i < groupItems.size() ? groupItems.get(i) : null;
            if (obj != null) {
                // Non-null entries must be LinkBean, because this cast is outside any try block.
                link = (LinkBean) obj;
                FrescoImageHelper.getImage(link.icon, FrescoParam.QiniuParam.Z_MAX_M, img);
                // The tag carries the LinkBean to onClick; empty slots get a null tag and no
                // listener.
                img.setTag(link);
                img.setVisibility(View.VISIBLE);
                img.setOnClickListener(this);
            } else {
                img.setTag(null);
                img.setVisibility(View.INVISIBLE);
                img.setOnClickListener(null);
            }
        }
        // Runs after every child's visibility has been set for this item.
        updateDividers();
    }


    @Override
    public void onClick(View v) {
        // Every return path below calls onClickEventExit, so each enter has a matching exit.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        if (adapter != null && adapter instanceof ResourceAdapter) {
            // When the adapter is a ResourceAdapter with showTags false, the tap is ignored.
            if (!((ResourceAdapter) adapter).showTags) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
        }
        try {
            LinkBean link = (LinkBean) v.getTag();
            ResourceAdapter.openItem(link, (ViewController) getContext());
        } catch (Exception e) {

        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
