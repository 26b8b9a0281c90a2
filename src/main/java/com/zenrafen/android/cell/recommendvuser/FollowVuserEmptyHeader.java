/*
 * List header that inflates its layout into itself and shows or hides the root container depending
 * on whether the adapter supplied an item. The container starts hidden. bindItem shows it for any
 * non-null item and hides it for null, without reading the item's contents. The icon, title,
 * divider and content views are only looked up.
 */
package com.zenrafen.android.cell.recommendvuser;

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

public class FollowVuserEmptyHeader extends LinearLayout implements
        ListCell {
    public FollowVuserEmptyHeader(Context context) {
        super(context);
        // init runs in the constructor, so the child views exist before any adapter calls
        // bindItem.
        init();
    }

    public ViewGroup emptyContainer;
    private RelativeLayout contentLayout;
    private ImageView iconView;
    private TextView titleView;
    private View dividerTop;
    private View dividerBottom;

    private void initViews() {
        // These ids must be in follow_vuser_empty_header_cell; a missing root id leaves
        // emptyContainer null, and init then throws.
        emptyContainer = (ViewGroup) findViewById(R.id.empty_vuser_cell_root);
        iconView = (ImageView) findViewById(R.id.empty_vuser_cell_icon);
        titleView = (TextView) findViewById(R.id.empty_vuser_cell_title);
        dividerTop = findViewById(R.id.empty_vuser_cell_divider_top);
        dividerBottom = findViewById(R.id.empty_vuser_cell_divider_bottom);
        contentLayout = (RelativeLayout) findViewById(R.id.empty_vuser_cell_content_layout);
    }

    public void init() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.follow_vuser_empty_header_cell, this);
        initViews();
        // Hidden from the start, so the header takes no space until an item is bound.
        emptyContainer.setVisibility(View.GONE);
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        // Only nullness matters: an object of any type makes the header visible.
        if (item == null) {
            emptyContainer.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }
}
