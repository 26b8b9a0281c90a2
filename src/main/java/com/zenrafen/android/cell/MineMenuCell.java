/*
 * Menu row for the personal center, inflated from core_cell_menu_a, with an icon, a title, an
 * arrow and a count badge. bindItem unwraps ListStateItem.data as a MineView.MineMenuObj and shows
 * its title, icon resource and count. The count badge is hidden when the count is zero.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.view.main.MineView;

import org.lorralix.util.StringUtil;

/**
 * 个人中心-菜单列表项
 */
public class MineMenuCell extends RelativeLayout implements ListCell {

    private ImageView iconView;
    private TextView titleView;
    private ImageView arrowView;
    private TextView badgeView;

    public MineMenuCell(Context context) {
        super(context);
        init();
    }

    public MineMenuCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.core_cell_menu_a, this);
        findViews();
    }

    public void findViews() {
        iconView = (ImageView) findViewById(R.id.core_cell_entry_b_icon);
        titleView = (TextView) findViewById(R.id.item_title);
        arrowView = (ImageView) findViewById(R.id.core_cell_menu_a_arrow);
        badgeView = (TextView) findViewById(R.id.core_cell_menu_a_count);
    }

    ListStateItem item;
    /**
     * Kept between binds. When new data carries no MineMenuObj, the previous one stays and is
     * shown again.
     */
    MineView.MineMenuObj menuObj;

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        if (data != null && data instanceof ListStateItem) {
            this.item = (ListStateItem) data;

            if (item.data != null && item.data instanceof MineView.MineMenuObj) {
                menuObj = (MineView.MineMenuObj) item.data;
            }
        }

        // Null until the first bind that supplies a MineMenuObj; before that, nothing is set on
        // the views.
        if (menuObj != null) {
            titleView.setText(menuObj.title);
            // iconRes is used directly as a drawable resource id.
            iconView.setImageResource(menuObj.iconRes);
            // A count of zero hides the badge. Any other value is shown as formatted by
            // formatCount.
            if (menuObj.count == 0L) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setText(StringUtil.formatCount(menuObj.count));
                badgeView.setVisibility(View.VISIBLE);
            }
        }
    }

}
