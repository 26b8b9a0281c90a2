/*
 * Renders one topic row from the cell_topic layout: a cover image, a second copy of the same icon
 * loaded with a different Qiniu parameter as the background, the title with optional keyword
 * highlight, and the participant count. bindItem unpacks a ListStateItem holding a TopicBean and
 * fills the views. When the adapter's parentView is a MyFavoriteView, it shows a menu button wired
 * to that view's listener. Otherwise it calls updateDividers, which sizes the top and bottom
 * spacing by comparing the view types of neighbouring rows. setKeyword must be called before
 * bindItem for the highlight to apply.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.LightKeywordCell;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.mine.MyFavoriteView;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;

public class TopicCell extends LinearLayout implements LightKeywordCell, ListCell {

    /**
     * Set on each bindItem. updateDividers reads adapter and position to look up neighbours, and
     * reads listItem.viewType to compare this row with the next one.
     */
    protected RDBaseAdapter adapter;
    protected int position;
    protected TopicBean topic;
    protected ListStateItem listItem;
    /**
     * Search term from setKeyword. When it is non-empty, the matching parts of the title are
     * highlighted in #ED5E31.
     */
    String keyword;

    private FrescoImageView coverImage;
    private FrescoImageView coverBgImage;
    private TextView titleView;
    private TextView countView;
    private View bottomLineLastGroup;
    private View bottomLine10;
    private View bottomLine1;
    private View bottomLine5Transparent;
    private RelativeLayout bottomLineLayout;
    private ImageView menuImage;
    private View bottomLayout;
    private View topLayout;


    public TopicCell(Context context) {
        super(context);
        // Inflating into this must come before findViews, which looks up the children the layout
        // adds.
        inflateLayout();
        findViews();
    }

    private void findViews() {
        coverImage = (FrescoImageView) findViewById(R.id.fiv_cover);
        coverBgImage = (FrescoImageView) findViewById(R.id.fiv_cover_bg);
        titleView = (TextView) findViewById(R.id.tv_title);
        countView = (TextView) findViewById(R.id.tv_count);

        bottomLineLastGroup = findViewById(R.id.item_bottom_line_lastgroup_30);
        bottomLine10 = findViewById(R.id.item_bottom_line_10);
        bottomLine1 = findViewById(R.id.item_bottom_line_1);
        bottomLine5Transparent = findViewById(R.id.item_bottom_line_5_transparent);
        bottomLineLayout = (RelativeLayout) findViewById(R.id.item_bottom_line);
        menuImage = (ImageView) findViewById(R.id.iv_menu_bottom);
        bottomLayout = findViewById(R.id.layout_bottom);
        topLayout = findViewById(R.id.layout_top);
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.cell_topic, this);
    }

    /**
     * Returns null instead of throwing for a null adapter or an out-of-range position, so callers
     * can test a neighbour with a plain null check. For example, pos -1 on the first row and pos
     * == getCount() on the last row both give null.
     */
    public Object getAdapterItem(BaseAdapter adapter, int pos) {
        if (adapter == null || pos >= adapter.getCount() || pos < 0) {
            return null;
        } else {
            return adapter.getItem(pos);
        }
    }

    public void updateDividers() {
        // Top spacing is hidden after a LISTTAG_A row, 10dp after another TOPIC row, and 15dp
        // otherwise. The 15dp case includes the first row, since position - 1 yields null there.
        Object prevState = getAdapterItem(adapter, position - 1);
        if (prevState != null && adapter.getItemViewType(position - 1) == ResourceAdapter.ResourceItemType.LISTTAG_A.ordinal()) {
            topLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) topLayout.getLayoutParams();
            if (prevState != null && adapter.getItemViewType(position - 1) == ResourceAdapter.ResourceItemType.TOPIC.ordinal()) {
                params.height = PhoneUtil.dip2px(10, getContext());
            } else {
                params.height = PhoneUtil.dip2px(15, getContext());
            }
            topLayout.setLayoutParams(params);
            topLayout.setVisibility(View.VISIBLE);
        }
        // When the next row has the same view type as this one, the bottom block and the group-end
        // line are hidden so consecutive topics run together. Otherwise the group-end line is
        // shown at 10dp to close the group.
        Object nextState = getAdapterItem(adapter, position + 1);
        if (nextState != null && adapter.getItemViewType(position + 1) == listItem.viewType) {
            bottomLayout.setVisibility(View.GONE);
            bottomLineLastGroup.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) bottomLineLastGroup.getLayoutParams();
            params.height = PhoneUtil.dip2px(30, getContext());
            bottomLineLastGroup.setLayoutParams(params);
            bottomLine10.setVisibility(View.GONE);
            bottomLine1.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLineLastGroup.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) bottomLineLastGroup.getLayoutParams();
            params.height = PhoneUtil.dip2px(10, getContext());
            bottomLineLastGroup.setLayoutParams(params);
            bottomLine10.setVisibility(View.VISIBLE);
            bottomLineLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        this.adapter = (RDBaseAdapter) adapter;
        this.position = position;
        // A failed cast is swallowed and leaves topic from the previous bind. If there was no
        // earlier bind, topic stays null and nothing below runs.
        try {
            listItem = (ListStateItem) item;
            topic = (TopicBean) listItem.data;
        } catch (Exception e) {
        }

        if (topic != null) {
            if (!StringUtil.isEmpty(keyword)) {
                titleView.setText(StringUtil.highlight(topic.title, keyword, "#ED5E31"));
            } else {
                titleView.setText(topic.title);
            }
            // joinCount is passed to formatCount as a double, and the result is followed by the
            // text for "people taking part".
            countView.setText(StringUtil.formatCount((double) topic.joinCount) + "人参与");
            FrescoImageHelper.getImage(topic.icon, FrescoParam.QiniuParam.Z_MAX_M, coverImage);
            // The background view loads the same icon as the cover, with B_Z_MAX_M in place of
            // Z_MAX_M.
            FrescoParam bgCoverParam = new FrescoParam(topic.icon, FrescoParam.QiniuParam.B_Z_MAX_M);
            // 背景图不自动播放动画
            bgCoverParam.setAutoPlayAnimations(false);
            FrescoImageHelper.getImage(bgCoverParam, coverBgImage, null);

            // In the favorites view the divider update is skipped. The menu button carries the
            // ListStateItem as its tag so the shared moreClickListener can tell rows apart.
            if (this.adapter != null && this.adapter.parentView != null && this.adapter.parentView instanceof MyFavoriteView) {
                menuImage.setTag(listItem);
                menuImage.setOnClickListener(((MyFavoriteView) this.adapter.parentView).moreClickListener);
                menuImage.setVisibility(View.VISIBLE);
            } else {
                menuImage.setVisibility(View.GONE);
                updateDividers();
            }
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
