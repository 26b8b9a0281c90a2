/*
 * Header row built in code, not from a layout. It is a white vertical LinearLayout holding one
 * 12dp title with a 25dp top margin and 15dp side margins. Unlike the B header, it has no spacer
 * below the title; bindItem only copies the item's key into the title.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;

import org.lorralix.util.PhoneUtil;

/**
 * 说明 :标签选项C<br>
 */
public class ListTag_C extends LinearLayout implements ListCell {
    ListStateItem stateItem;
    private TextView titleView;

    public ListTag_C(Context context) {
        super(context);
        initView();
    }

    /**
     * 初始化
     */
    public void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColor(R.color.cont3));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        LayoutParams lp;
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.topMargin = PhoneUtil.dip2px(25, getContext());
        lp.leftMargin = PhoneUtil.dip2px(15, getContext());
        lp.rightMargin = lp.leftMargin;
        addView(titleView, lp);
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        // Anything that is not a ListStateItem is ignored, and the previous title stays.
        if (item != null && item instanceof ListStateItem) {
            stateItem = (ListStateItem) item;
            titleView.setText(stateItem.key);
        }
    }
}
