/*
 * Shows a horizontally scrolling row of image items built from a FocusBean list inside a container
 * that stays hidden until setData gets a non-empty list. The container height comes from the
 * screen width. Item width defaults to the screen width, can be set from that height through
 * setWidthRatio, and is forced to the full screen width when exactly one item is given. Each item
 * view is sized and given its image when it is bound. A tap is debounced, then opens the bean's
 * linkUrl by one of two routes chosen by startMode.
 */
package com.zenrafen.android.cell.header;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.bean.FocusBean;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.widget.recycler.BaseRecyclerAdapter;
import org.lorralix.widget.recycler.BaseViewHolder;
import org.lorralix.widget.recycler.hor.HorLinearLayoutManager;

public class FindFocusHeader extends LinearLayout {
    private RecyclerView recyclerView;
    private LinearLayout container;
    /**
     * Reassigned in init(); the click listener reads this field at click time, so positions
     * resolve against the adapter that is attached to the list.
     */
    FocusAdapter adapter = new FocusAdapter();
    BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            try {
                // Drops rapid repeated taps so one gesture opens at most one target.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                FocusBean bean = adapter.getItem(position);
                // type 2 opens the target directly, anything else goes through the link scheme
                if (bean.startMode == 2) {
                    ViewGT.openUrl(getContext(), bean.linkUrl);
                } else {
                    LinkScheme.open(getContext(), bean.linkUrl, true);
                }
            } catch (Exception e) {
                // A failure in the lookup or the navigation is printed and swallowed here rather
                // than propagated into the click dispatch.
                e.printStackTrace();
            }
        }
    };
    private void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        container = (LinearLayout)findViewById(R.id.container);
    }

    public FindFocusHeader(Context context) {
        super(context);
        init();
    }



    private void init() {
        // Inflating into this view must come first: initViews looks its children up by id.
        LayoutInflater.from(getContext()).inflate(R.layout.header_find_focus, this);
        initViews();

        HorLinearLayoutManager layoutManager = new HorLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FocusAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // Height is screen width divided by 2.343; for example a 1080 px wide screen gives 1080 /
        // 2.343 = 460.9, truncated to 460 px.
        layoutParams.height = (int) (PhoneUtil.getScreenWidth(getContext()) / 2.343f);
        container.setLayoutParams(layoutParams);

        // Stays hidden until setData supplies at least one item.
        container.setVisibility(GONE);
    }

    /**
     * Item width is the container height times ratio; for example height 460 and ratio 1.5 give
     * 690 px. No notify is issued, so the new width reaches views as they are next created or
     * bound.
     */
    public void setWidthRatio(float ratio) {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();

        int itemWidth = (int) (layoutParams.height * ratio);
        this.adapter.setItemWidth(itemWidth);

    }

    public void setData(ArrayList<FocusBean> focusBeansList) {
        // Null or empty input hides the row and empties the adapter.
        if (focusBeansList == null || focusBeansList.size() == 0) {
            container.setVisibility(GONE);
            adapter.clear();
            return;
        }
        // A single item spans the full screen width and overrides any ratio width; with two or
        // more items the width set earlier stays.
        if(focusBeansList.size() == 1){
            adapter.setItemWidth((int)(PhoneUtil.getScreenWidth(getContext())));
        }
        adapter.clear();
        adapter.addItems(focusBeansList);
        adapter.notifyDataSetChanged();
        // Returns to the first item so a refreshed list does not open mid-scroll.
        recyclerView.scrollToPosition(0);
        container.setVisibility(VISIBLE);

    }


    class FocusAdapter extends BaseRecyclerAdapter<FocusBean, FocusItemHolder> {
        /**
         * 3dp gap placed before every item except the first (see bind).
         */
        int leftMargin = PhoneUtil.dip2px(3, RT.appContext);
        int itemWidth = PhoneUtil.getScreenWidth(RT.appContext);

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        @Override
        public FocusItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Width is read when the holder is created; bind applies the current itemWidth again
            // later.
            int width = itemWidth;
            SimpleDraweeView view = FrescoImageHelper.createView(FindFocusHeader.this.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            return new FocusItemHolder(view);
        }
    }

    class FocusItemHolder extends BaseViewHolder {
        public FocusItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object o, BaseRecyclerAdapter adapter) {
            try {
                FocusAdapter focusAdapter = (FocusAdapter) adapter;
                if (focusAdapter != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                    // The first item gets no left margin, so the row starts flush with the edge.
                    params.leftMargin = getPosition() == 0 ? 0 : focusAdapter.leftMargin;
                    params.width = focusAdapter.itemWidth;
                    itemView.setLayoutParams(params);
                }
                FocusBean data = (FocusBean) o;
                if (data != null) {
                    // Loads the bean's picture into the item view, which is the image view itself.
                    FrescoImageHelper.getImage(data.picture, FrescoParam.QiniuParam.Z_MAX_L, (SimpleDraweeView) itemView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
