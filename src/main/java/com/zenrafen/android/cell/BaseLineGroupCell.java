package com.zenrafen.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;

/**
 * 资源流里一行放多个子项的条目基类：子项横排在groupContainer里，底部是分组分割线。
 * 条目的data是子项数据的列表，第i个子项绑定列表的第i个元素
 */
public abstract class BaseLineGroupCell extends LinearLayout implements ListCell, View.OnClickListener {

    /** 子项容器 */
    protected LinearLayout groupContainer;
    /** 一行最多显示的子项数，子类在init里设置并加入同样多的子项 */
    protected int maxGroupCount = 0;

    protected View bottomLine;
    protected View lastGroupLine;
    protected View line10;
    protected View transparentLine;
    protected View line1;

    protected RDBaseAdapter adapter;
    protected int position;
    protected ListStateItem stateItem;
    protected ArrayList<Object> groupItems;

    public BaseLineGroupCell(Context context) {
        super(context);
        init();
    }

    protected void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.cell_line_group, this);
        groupContainer = (LinearLayout) findViewById(R.id.group_container);
        bottomLine = findViewById(R.id.item_bottom_line);
        lastGroupLine = findViewById(R.id.item_bottom_line_lastgroup_30);
        line10 = findViewById(R.id.item_bottom_line_10);
        transparentLine = findViewById(R.id.item_bottom_line_5_transparent);
        line1 = findViewById(R.id.item_bottom_line_1);
    }

    /**
     * Adds a sub view that shares the row width equally with the others.
     */
    protected void addWeightedView(View v) {
        groupContainer.addView(v, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Adds a sub view with the given size. The weight of 1 splits the row between sub views whose
     * width is MATCH_PARENT.
     */
    protected void addSizedView(View v, int width, int height) {
        groupContainer.addView(v, new LinearLayout.LayoutParams(width, height, 1));
    }

    /**
     * The item after position in the adapter, or null at the end of the list.
     */
    protected static Object getNextItem(RDBaseAdapter adapter, int position) {
        return RDBaseAdapter.getItemSafe(adapter, position + 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        this.adapter = (RDBaseAdapter) adapter;
        this.position = position;
        try {
            stateItem = (ListStateItem) item;
            groupItems = (ArrayList<Object>) stateItem.data;
        } catch (Exception e) {
        }
        // Sub views past the end of the list are bound with null, which hides them.
        for (int i = 0; i < maxGroupCount && i < groupContainer.getChildCount(); i++) {
            View child = groupContainer.getChildAt(i);
            Object obj = groupItems != null && i < groupItems.size() ? groupItems.get(i) : null;
            if (child instanceof ListCell) {
                ((ListCell) child).bindItem(obj, position, adapter);
            }
            child.setOnClickListener(obj != null ? this : null);
        }
        updateDividers();
    }

    /**
     * Rows of the same type follow each other without a line; the last row of a group ends with
     * the 10dp line.
     */
    public void updateDividers() {
        try {
            Object nextState = getNextItem(adapter, position);
            if (nextState != null && adapter.getItemViewType(position + 1) == stateItem.viewType) {
                lastGroupLine.setVisibility(View.GONE);
                line10.setVisibility(View.GONE);
            } else {
                lastGroupLine.setVisibility(View.VISIBLE);
                line10.setVisibility(View.VISIBLE);
            }
            transparentLine.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
