/*
 * Group-title row inflated from core_cell_titie_b. bindItem reads a ListStateItem: the key becomes
 * the title, state gives the icon and extra can supply the action's click handler. Data that is
 * not a ListStateItem leaves the row unchanged.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;

/**
 * 用于展示列表中的分组标题
 */
public class ListSubTitle_B extends LinearLayout implements ListCell {

    public ListSubTitle_B(Context context) {
        super(context);
        initViews();
    }

    /**
     * inflate with this as root attaches the layout to this view and returns that root, so
     * rootView is this cell itself.
     */
    ViewGroup rootView;

    private View divider;
    private ImageView iconView;
    private TextView titleView;
    private TextView actionView;
    private RelativeLayout actionLayout;

    private void findViews() {
        divider = findViewById(R.id.core_cell_entry_b_divider);
        iconView = (ImageView) findViewById(R.id.core_cell_entry_b_icon);
        titleView = (TextView) findViewById(R.id.item_title);
        actionView = (TextView) findViewById(R.id.item_more);
        actionLayout = (RelativeLayout) findViewById(R.id.core_cell_entry_b_layout);
    }

    public void initViews() {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.core_cell_titie_b, this);

        findViews();
    }

    ListStateItem item;

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        if (data != null && data instanceof ListStateItem) {
            this.item = (ListStateItem) data;

            titleView.setText(item.key);
            // state is a drawable resource id. A value of 0 clears the image shown in iconView.
            if (item.state != 0) {
                iconView.setImageResource(item.state);
            } else {
                iconView.setImageDrawable(null);
            }

            // Only an extra that implements View.OnClickListener shows the action view and
            // receives the taps. Any other extra, including null, hides the action view but does
            // not remove a listener set by an earlier bind.
            if (item.extra != null && item.extra instanceof OnClickListener) {
                OnClickListener l = (OnClickListener) item.extra;
                actionView.setOnClickListener(l);
                actionView.setVisibility(View.VISIBLE);
            } else {
                actionView.setVisibility(View.GONE);
            }
        }
    }
}
