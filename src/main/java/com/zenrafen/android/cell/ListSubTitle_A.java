/*
 * Builds a group-title row entirely in code: an orange vertical layout with a 10dp divider strip
 * on top and a title TextView below it. bindItem takes a ListStateItem, uses its key as the text
 * and its state as the resource id of a left compound drawable, where 0 means no drawable. Data of
 * any other type leaves the row as it was.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;

import org.lorralix.util.PhoneUtil;

/**
 * 用于展示列表中的分组标题
 */
public class ListSubTitle_A extends LinearLayout implements ListCell {

    public ListSubTitle_A(Context context) {
        super(context);
        initViews();
    }

    public void initViews() {
        setBackgroundResource(R.color.core_color_orange);
        setOrientation(LinearLayout.VERTICAL);

        View headSplit = new View(getContext());
        headSplit.setBackgroundResource(R.color.core_color_divider);
        // The divider spans the full width; 10dp is converted to pixels for its height.
        addView(headSplit, ViewGroup.LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(10f, getContext()));

        // The horizontal padding comes from a dimension resource, the top padding is 12dp and the
        // bottom padding is 0.
        int padding = getResources().getDimensionPixelSize(R.dimen.core_list_time_padding);
        int padding_top = PhoneUtil.dip2px(12f, getContext());

        titleView = new TextView(getContext());
        titleView.setPadding(padding, padding_top, padding, 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.setTextColor(getResources().getColor(R.color.core_color_black));
        // The size is given in pixels because getDimensionPixelSize already returns pixels; the
        // default sp unit would scale the value a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.core_text_size_title));
        titleView.setCompoundDrawablePadding(PhoneUtil.dip2px(5f, getContext()));
        addView(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    TextView titleView;
    ListStateItem item;

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        if (data != null && data instanceof ListStateItem) {
            this.item = (ListStateItem) data;

            titleView.setText(item.key);
            // A state of 0 removes any drawable left by an earlier bind, since the same cell can
            // be rebound to another item.
            if (item.state == 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(item.state, 0, 0, 0);
            }
        }
    }

}
