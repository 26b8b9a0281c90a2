/*
 * Shows three users in one row, each in a LineSubUser3in1Cell added through the base class's
 * weighted layout. Binding is left entirely to BaseLineGroupCell. This class overrides
 * updateDividers, which picks the bottom lines to show from the next row's view type and from
 * whether the list sits in a HomeView. A tap on a sub-cell opens that user's profile.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.cell.BaseLineGroupCell;
import com.zenrafen.android.cell.sub.LineSubUser3in1Cell;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.main.HomeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.ViewController;

@NBSInstrumented
public class User3in1Cell extends BaseLineGroupCell {

    public User3in1Cell(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // A 1dp divider separates the three sub-cells, and 3dp of top padding sits above them.
        groupContainer.setDividerDrawable(getResources().getDrawable(R.drawable.shape_divider_f1f1f1_1dp));
        groupContainer.setPadding(0, PhoneUtil.dip2px(3, getContext()), 0, 0);
        // The count is set before the loop, so exactly three sub-cells are created and added.
        maxGroupCount = 3;
        for (int i = 0; i < maxGroupCount; i++) {
            LineSubUser3in1Cell postCell = new LineSubUser3in1Cell(getContext());
            addWeightedView(postCell);
        }
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        super.bindItem(item, position, adapter);
    }

    @Override
    public void updateDividers() {
        try {
            // When getNextItem returns null, this method changes nothing, so the last row keeps
            // whatever lines an earlier bind set.
            Object nextState = getNextItem(adapter, position);
            if (nextState != null) {
                int nextType = adapter.getItemViewType(position + 1);
                // When the next row has the same type, only the group line and the bottom line are
                // shown, with no 10dp or 1dp separator, so the group continues.
                if (nextType == stateItem.viewType) {
                    lastGroupLine.setVisibility(View.VISIBLE);
                    line10.setVisibility(View.GONE);
                    transparentLine.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.VISIBLE);
                } else if (adapter.parentView instanceof HomeView) { // 首页UI
                    if (nextType == ResourceAdapter.ResourceItemType.LISTTAG_A.ordinal() ||
                            nextType == ResourceAdapter.ResourceItemType.LISTTAG_B.ordinal() ||
                            nextType == ResourceAdapter.ResourceItemType.LISTTAG_C.ordinal()) {
                        lastGroupLine.setVisibility(View.VISIBLE);
                        line10.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.GONE);
                        transparentLine.setVisibility(View.GONE);
                        bottomLine.setVisibility(View.VISIBLE);
                    } else {
                        lastGroupLine.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                        transparentLine.setVisibility(View.VISIBLE);
                        line10.setVisibility(View.GONE);
                        bottomLine.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Outside HomeView, any different following type gets line10.
                    lastGroupLine.setVisibility(View.VISIBLE);
                    line10.setVisibility(View.VISIBLE);
                    transparentLine.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null stateItem, is printed, and the visibility changes not
            // yet made are skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // 防止连点
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        // Taps are ignored when the adapter is a ResourceAdapter with showTags false.
        if (adapter != null && adapter instanceof ResourceAdapter) {
            ResourceAdapter resourceAdapter = (ResourceAdapter) adapter;
            if (!resourceAdapter.showTags) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
        }
        // Only sub-cells carry a user. A tap on any other view does nothing apart from the trace
        // calls.
        if (view instanceof LineSubUser3in1Cell) {
            UserBean user = ((LineSubUser3in1Cell) view).user;
            ViewGT.openUserInfo((ViewController) getContext(), user);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
