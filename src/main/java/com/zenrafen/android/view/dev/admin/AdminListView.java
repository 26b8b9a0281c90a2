/*
 * Builds a fixed, non-refreshable admin menu of two text rows. Tapping a row that carries a target
 * view class pushes that view through the controller, with the row title as its parameter. A row
 * with no target is shown but does nothing when tapped.
 */
package com.zenrafen.android.view.dev.admin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrafen.android.view.BaseListView;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * Admin 管理功能列表
 */
public class AdminListView extends BaseListView implements AdapterView.OnItemClickListener {
    /**
     * The adapter is created when the field is initialised, using getContext(); its rows are
     * filled once in init.
     */
    MyAdapter adapter = new MyAdapter(getContext());

    public AdminListView(Context context, ViewParam viewParam) {
        super(context, viewParam);
    }

    @Override
    public void init() {
        super.init();
        ArrayList<ItemBean> items = new ArrayList<>();
        items.add(new ItemBean("查看爆料列表", AdminTipoffListView.class));
        // A null target class keeps this row visible, but onItemClick ignores taps on it.
        items.add(new ItemBean("查看监黄图片", null));
        adapter.addItems(items);
        listView.setAdapter(adapter);
        // Clicks are routed through UiUtil.OnItemClickProxy wrapping this view, not by registering
        // this view directly.
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
        // The list is static, so the second argument (the same hasMore flag the tipoff list
        // passes) is false and no further page is offered.
        listLayout.loadMoreFinish(false, false);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh is always refused because the menu rows never change after init.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        try {
            // A failed lookup or cast is swallowed, so a bad tap simply does nothing.
            ItemBean item = (ItemBean) adapterView.getAdapter().getItem(index);
            if (item.targetClass != null) {
                // The row title becomes the pushed view's ViewParam; for example, the first row
                // opens AdminTipoffListView titled "查看爆料列表".
                getController().pushView(item.targetClass, new ViewParam(item.title));
            }
        } catch (Exception e) {
        }
    }

    class MyAdapter extends RDBaseAdapter<ItemBean> {
        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            TextView itemView;
            // A recycled TextView is reused as is. A new one gets match-parent width (-1), a 50dp
            // height converted to pixels, and centred text.
            if (view == null) {
                itemView = new TextView(AdminListView.this.getContext());
                itemView.setLayoutParams(new FrameLayout.LayoutParams(-1, PhoneUtil.dip2px(50.0F, AdminListView.this.getContext())));
                itemView.setGravity(Gravity.CENTER);
            } else {
                itemView = (TextView) view;
            }
            itemView.setText(((ItemBean) getItem(index)).title);
            return itemView;
        }
    }

    class ItemBean {
        String title;
        Class<? extends BaseView> targetClass;

        /**
         * Takes a raw Class; null means the row has no destination.
         */
        public ItemBean(String title, Class targetClass) {
            this.title = title;
            this.targetClass = targetClass;
        }
    }
}
