/*
 * Shows one ad image at the ad's own aspect ratio and chooses which separator lines appear under
 * it. bindItem loads the image, then sets the lines in two passes. The first pass checks whether
 * the next row shares this row's view type. The second, updateBottomLines, overrides the lines
 * only when the adapter's parent view is a HomeView, based on whether the next row is a list-tag
 * type. An item without an ADBean hides the image and the separator container instead.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.view.main.HomeView;

import org.lorralix.RDBaseAdapter;

public class AdSmallCell extends LinearLayout implements ListCell {

    private FrescoImageView coverImage;
    /**
     * Alternative separators toggled by the two passes in bindItem, while bottomLineContainer is
     * shown or hidden as a whole.
     */
    private View bottomLineLastGroup, bottomLine10, bottomLine1, bottomLine5Transparent;
    private RelativeLayout bottomLineContainer;
    /**
     * State of the latest bind; adapter and position let both passes look at the row after this
     * one.
     */
    ADBean adBean;
    ListStateItem stateItem;
    RDBaseAdapter adapter;
    int position;

    public AdSmallCell(Context context) {
        super(context);
        init();
    }

    private void findViews() {
        coverImage = (FrescoImageView) this.findViewById(R.id.fiv_cover);
        bottomLineLastGroup = this
                .findViewById(R.id.item_bottom_line_lastgroup_30);
        bottomLine10 = this.findViewById(R.id.item_bottom_line_10);
        bottomLine1 = this.findViewById(R.id.item_bottom_line_1);
        bottomLine5Transparent = this.findViewById(R.id.item_bottom_line_5_transparent);
        bottomLineContainer = (RelativeLayout) this.findViewById(R.id.item_bottom_line);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_ad_img, this);
        findViews();
    }

    /**
     * Skipped unless this row's item exists and the parent view is a HomeView. If the next row is
     * LISTTAG_A, LISTTAG_B or LISTTAG_C, only the 10 line shows; otherwise the 1 line and the
     * transparent 5 line show. The last-group line is hidden either way, and any exception leaves
     * the lines as bindItem set them.
     */
    public void updateBottomLines() {
        try {
            if (RDBaseAdapter.getItemSafe(adapter, position) == null
                    || !(adapter.parentView instanceof HomeView)) {
                return;
            }
            int nextItemViewType = adapter.getItemViewType(position + 1);
            // Works because the adapter reports ResourceItemType ordinals as its view types.
            if (nextItemViewType == ResourceAdapter.ResourceItemType.LISTTAG_A.ordinal()
                    || nextItemViewType == ResourceAdapter.ResourceItemType.LISTTAG_B.ordinal()
                    || nextItemViewType == ResourceAdapter.ResourceItemType.LISTTAG_C.ordinal()) {
                bottomLineLastGroup.setVisibility(View.GONE);
                bottomLine10.setVisibility(View.VISIBLE);
                bottomLine1.setVisibility(View.GONE);
                bottomLine5Transparent.setVisibility(View.GONE);
            } else {
                bottomLineLastGroup.setVisibility(View.GONE);
                bottomLine10.setVisibility(View.GONE);
                bottomLine1.setVisibility(View.VISIBLE);
                bottomLine5Transparent.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        this.position = position;
        if (adapter != null && adapter instanceof RDBaseAdapter) {
            this.adapter = (RDBaseAdapter) adapter;
        }
        try {
            stateItem = (ListStateItem) item;
            adBean =  (ADBean) stateItem.data;
        } catch (Exception e) {
        }
        if (adBean != null) {
            // The ratio comes from the bean, so the view's size is set before the image arrives.
            coverImage.setAspectRatio(adBean.ratio);
            FrescoImageHelper.getImage(adBean.icon,
                    FrescoParam.QiniuParam.Z_MAX_L,
                    coverImage);
            coverImage.setVisibility(View.VISIBLE);
            // 是否为首页列表最后一组的最后一个item
            boolean isTheLastGroup = true;
            // isTheLastGroup stays true unless a next item exists and its view type equals this
            // item's viewType. For example, at position 4 of 5 items there is no next item, so the
            // last-group and 10 lines show.
            ListStateItem nextItem = null;
            try {
                if (this.adapter != null && (position + 1) < this.adapter.getCount()
                        && position >= 0) {
                    nextItem = (ListStateItem) this.adapter.getItem(position + 1);
                }
                if (nextItem != null) {
                    isTheLastGroup = this.adapter.getItemViewType(position + 1) != stateItem.viewType;
                }
                if (isTheLastGroup) {
                    bottomLineLastGroup.setVisibility(View.VISIBLE);
                    bottomLine10.setVisibility(View.VISIBLE);
                    bottomLineContainer.setVisibility(View.VISIBLE);
                } else {
                    // This branch leaves bottomLine5Transparent untouched, and the other branch
                    // leaves bottomLine1 untouched; on a HomeView, updateBottomLines then sets
                    // both.
                    bottomLineLastGroup.setVisibility(View.GONE);
                    bottomLine10.setVisibility(View.GONE);
                    bottomLine1.setVisibility(View.GONE);
                    bottomLineContainer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
            // 更新view和分组的第一条的上方有条分隔线
            updateBottomLines();
        } else {
            coverImage.setVisibility(View.GONE);
            bottomLineContainer.setVisibility(View.GONE);
        }
    }
}
