package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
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
 * 说明 :标签选项B<br>
 */
public class ListTag_B extends LinearLayout implements ListCell {
    ListStateItem stateItem;

    private TextView titleView;

    private View spacer;

    /**
     * Header row built in code: a 13dp title and a spacer below it whose height comes from the
     * item's state.
     */
    public ListTag_B(Context context) {
        super(context);
        initView();
    }

    /**
     * 设置间隔高度
     *
     * @param paddingHeight
     */
    private void setSpacerHeight(int paddingHeight) {
        // A negative state falls back to 15dp, the same as the initial height. Any other value
        // is taken as dp: state 8 gives 8dp, and 0 collapses the spacer.
        if (stateItem.state < 0) {
            paddingHeight = 15;
        }
        // This cast holds because LinearLayout.LayoutParams extends MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) spacer.getLayoutParams();
        lp.height = PhoneUtil.dip2px(paddingHeight, getContext());
        spacer.setLayoutParams(lp);
    }

    /**
     * 初始化
     */
    public void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColor(R.color.cont2));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        LayoutParams lp;
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.topMargin = PhoneUtil.dip2px(15, getContext());
        lp.leftMargin = PhoneUtil.dip2px(15, getContext());
        lp.rightMargin = lp.leftMargin;
        addView(titleView, lp);

        spacer = new View(getContext());
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(15, getContext()));
        addView(spacer, lp);
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        // Anything that is not a ListStateItem leaves the title and spacer unchanged.
        if (item != null && item instanceof ListStateItem) {
            stateItem = (ListStateItem) item;
            titleView.setText(stateItem.key);
            setSpacerHeight(stateItem.state);
        }
    }
}
