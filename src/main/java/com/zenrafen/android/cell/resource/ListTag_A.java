/*
 * Header row, inflated from a layout, whose title comes from the item's key. The optional "more"
 * view depends on the item's extra. An OnClickListener is attached directly. A non-empty String is
 * saved in link and opened through LinkScheme by moreClickListener. Anything else hides the view
 * and removes its listener.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.LinkScheme;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;

/**
 * 说明 :标签选项A<br>
 */
public class ListTag_A extends LinearLayout implements ListCell {
    ListStateItem stateItem;

    private TextView titleView;
    private TextView moreView;



    public ListTag_A(Context context) {
        super(context);
        initView();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        moreView = (TextView) findViewById(R.id.tv_more);
    }

    /**
     * 初始化
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_listtag_a, this);
        initViews();
    }


    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter1) {
        // Anything that is not a ListStateItem is ignored, and the previous title and more state
        // stay.
        if (item != null && item instanceof ListStateItem) {
            stateItem = (ListStateItem) item;
            titleView.setText(stateItem.key);
            if (stateItem.extra != null && stateItem.extra instanceof View.OnClickListener) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener((View.OnClickListener) stateItem.extra);
            } else if (stateItem.extra != null && stateItem.extra instanceof String &&
                    !StringUtil.isEmpty((String) stateItem.extra)) {
                // Saved in a field because moreClickListener reads it only when the view is
                // clicked.
                link = (String) stateItem.extra;
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(moreClickListener);
            } else {
                moreView.setVisibility(View.GONE);
                moreView.setOnClickListener(null);
            }
        }
    }

    /**
     * Read only by moreClickListener, which is attached only in the String branch of bindItem.
     */
    String link;
    private OnClickListener moreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (ClickUtil.isFastClick()) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // Checked again at click time; an empty link makes the tap do nothing.
            if (StringUtil.isEmpty(link)) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            LinkScheme.open(getContext(), link, true);
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
