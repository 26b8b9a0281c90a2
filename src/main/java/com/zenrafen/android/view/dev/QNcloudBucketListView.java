/*
 * Shows a fixed list of five storage bucket names and opens a resource list for the bucket that is
 * tapped. Pull-to-refresh is turned off twice: checkCanDoRefresh always returns false, and init
 * disables refresh on the list layout. A tap reads the name from the adapter and pushes
 * QNcloudResListView with that name as both the view title parameter and its data. The nested
 * adapter renders each name as a centered TextView row.
 */
package com.zenrafen.android.view.dev;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrafen.android.view.BaseListView;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * 七牛云空间列表页面
 * <p>
 * 以列表形式展示可用存储空间（如 officeicon、officialaudio 等），点击进入资源列表
 */
public class QNcloudBucketListView extends BaseListView implements AdapterView.OnItemClickListener {

    public QNcloudBucketListView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return false;
    }

    @Override
    public void initViews() {
        super.initViews();
        this.headerTitle.setText("存储空间");
    }

    @Override
    public void init() {
        super.init();
        // The bucket names are hard-coded here, so no loading step is needed and refresh stays
        // off.
        listLayout.setRefreshEnabled(false);
        BucketAdapter adapter = new BucketAdapter(this);
        adapter.addItem("officeicon");
        adapter.addItem("officialaudio");
        adapter.addItem("officialvideo");
        adapter.addItem("officialimg");
        adapter.addItem("ugcimg");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String bucketName = (String) parent.getAdapter().getItem(position);
        // Empty names are ignored and nothing is pushed.
        if (!StringUtil.isEmpty(bucketName)) {
            ViewParam param = new ViewParam(bucketName);
            param.data = bucketName;
            getController().pushView(QNcloudResListView.class, param);
        }
    }

    /**
     * 存储空间列表适配器
     * <p>
     * 将字符串列表展示为简单的 TextView 行
     */
    static class BucketAdapter extends RDBaseAdapter<String> {

        /**
         * Kept to reach the context when creating row views.
         */
        final QNcloudBucketListView owner;

        BucketAdapter(QNcloudBucketListView owner) {
            super();
            this.owner = owner;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused, and only new rows get their layout and gravity set. Width
            // -1 means match-parent, and the 50 dp height is converted to pixels for the current
            // screen density.
            if (view == null) {
                view = new TextView(owner.getContext());
                ((TextView) view).setLayoutParams(
                        new FrameLayout.LayoutParams(-1, PhoneUtil.dip2px(50.0f, owner.getContext())));
                ((TextView) view).setGravity(Gravity.CENTER);
            }
            ((TextView) view).setText(getItem(position));
            return view;
        }
    }
}
