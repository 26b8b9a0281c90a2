/*
 * Shows one link's cover image, with its height set by the link's aspect ratio, followed by a
 * configurable bottom separator. bindItem sets the separators in two passes. First it checks
 * whether the next row has the same view type, which decides if a run of link images ends here.
 * Then, for HomeView lists, updateBottomLine overrides bottomLine10 and bottomLine1 according to
 * whether a LISTTAG header comes next.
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
import com.zenrafen.android.logic.bean.LinkBean;
import com.zenrafen.android.view.main.HomeView;

import org.lorralix.RDBaseAdapter;

/**
 * 说明 :链接图片的条目<br>
 */
public class LinkImgCell extends LinearLayout implements ListCell {
    ListStateItem stateItem;

    RDBaseAdapter adapter;
    int position;

    /**
     * Not reset by bindItem, so if the item cast fails, the link from the previous bind is shown
     * again.
     */
    LinkBean link = null;
    private FrescoImageView cover; // 链接封面
    private View bottomLineLastGroup30;//在列表中，最后一个分组的空白底部分隔
    private View bottomLine10;//底部分隔空白，10dp
    private View bottomLine1;//底部分隔条，1dp
    private View bottomLine5Transparent;//底部分隔空白，5dp
    private RelativeLayout bottomLine;//底部分隔条，总体

    public LinkImgCell(Context context) {
        super(context);
        setup();
    }

    private void initViews() {
        cover = (FrescoImageView) findViewById(R.id.fiv_cover);
        bottomLineLastGroup30 = findViewById(R.id.item_bottom_line_lastgroup_30);
        bottomLine10 = findViewById(R.id.item_bottom_line_10);
        bottomLine1 = findViewById(R.id.item_bottom_line_1);
        bottomLine5Transparent = findViewById(R.id.item_bottom_line_5_transparent);
        bottomLine = (RelativeLayout) findViewById(R.id.item_bottom_line);
    }

    /**
     * 初始操作
     */
    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_link_img, this);
        initViews();
    }

    /**
     * 动态更新底部分割线
     */
    public void updateBottomLine() {
        try {
            if (RDBaseAdapter.getItemSafe(adapter, position) != null && adapter.parentView instanceof HomeView) {
                int nextItemType = adapter.getItemViewType(position + 1);
                if (nextItemType == ResourceAdapter.ResourceItemType.LISTTAG_A.ordinal() ||
                        nextItemType == ResourceAdapter.ResourceItemType.LISTTAG_B.ordinal() ||
                        nextItemType == ResourceAdapter.ResourceItemType.LISTTAG_C.ordinal()) {
                    bottomLine10.setVisibility(VISIBLE);
                    bottomLine1.setVisibility(GONE);
                    bottomLine5Transparent.setVisibility(GONE);
                } else {
                    bottomLine10.setVisibility(GONE);
                    bottomLine1.setVisibility(VISIBLE);
                    bottomLine5Transparent.setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        this.position = position;
        // The stored adapter changes only for an RDBaseAdapter; otherwise the one from the last
        // bind stays.
        if (adapter != null && adapter instanceof RDBaseAdapter) {
            this.adapter = (RDBaseAdapter) adapter;
        }
        try {
            stateItem = (ListStateItem) item;
            link = (LinkBean) stateItem.data;
        } catch (Exception e) {
        }
        if (link != null) {
            // 设置封面
            cover.setAspectRatio(link.ratio);
            FrescoImageHelper.getImage(link.icon, FrescoParam.QiniuParam.Z_MAX_L, cover);
            cover.setVisibility(VISIBLE);
            // 设置分割线
            try {
                ListStateItem nextItem = null;
                // The next row is read only when it exists inside the adapter's bounds.
                if (this.adapter != null && position + 1 < this.adapter.getCount() && position >= 0) {
                    nextItem = (ListStateItem) this.adapter.getItem(position + 1);
                }
                // If the next row has the same view type, more link images follow, so the 30dp end
                // gap and the lines are hidden and the images join. Otherwise the run ends, and
                // the 30dp gap, the 10dp gap and the whole separator are shown.
                if (nextItem != null && this.adapter.getItemViewType(position + 1) == stateItem.viewType) {
                    bottomLineLastGroup30.setVisibility(GONE);
                    bottomLine10.setVisibility(GONE);
                    bottomLine1.setVisibility(GONE);
                } else {
                    bottomLineLastGroup30.setVisibility(VISIBLE);
                    bottomLine10.setVisibility(VISIBLE);
                    bottomLine.setVisibility(VISIBLE);
                }
            } catch (Exception e) {
            }
            // Called after the pass above, so on a HomeView it has the last word on bottomLine10
            // and bottomLine1.
            updateBottomLine();
        } else {
            // With no link, both the cover and the whole separator block are hidden.
            cover.setVisibility(GONE);
            bottomLine.setVisibility(GONE);
        }
    }
}
