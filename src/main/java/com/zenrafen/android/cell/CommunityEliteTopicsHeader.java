/*
 * Horizontal carousel of topics shown as a list header, with a title and a "more" link. setTopics
 * swaps the adapter's items and shows the container, or hides it for a null or empty list, and the
 * container starts hidden. Tapping a card opens that topic through the adapter's item at the
 * tapped position. "More" opens the website's discover page. Cards are sized by EliteTopicAdapter
 * to the screen width minus 40dp. TopicViewHolder.bind widens a lone card to the full screen and
 * gives the last card a right margin.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.recycler.BaseRecyclerAdapter;
import org.lorralix.widget.recycler.BaseRecyclerAdapter.OnItemClickListener;
import org.lorralix.widget.recycler.BaseViewHolder;
import org.lorralix.widget.recycler.hor.HorLinearLayoutManager;

/**
 * 精英话题列表Header
 */
public class CommunityEliteTopicsHeader extends LinearLayout {

    public CommunityEliteTopicsHeader(Context context) {
        super(context);
        initView();
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.item_title);
        moreView = (TextView) findViewById(R.id.item_more);
        container = (LinearLayout) findViewById(R.id.item_layout);
        recyclerView = (RecyclerView) findViewById(R.id.item_recyclerview);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_stream_eliter_topic_item, this);
        findViews();

        // Stays hidden until setTopics receives at least one topic.
        container.setVisibility(View.GONE);

        HorLinearLayoutManager manager = new HorLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        // The adapter keeps this header so its view holders can inflate with the header's Context.
        adapter = new EliteTopicAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);

        moreView.setOnClickListener(moreClickListener);
    }

    /**
     * Replaces the whole list: old items are cleared before the new ones are added. For null or an
     * empty list only the container is hidden, and the previous items stay in the adapter.
     */
    public void setTopics(ArrayList<TopicBean> topics) {
        if (topics != null && topics.size() > 0) {
            adapter.clear();
            adapter.addItems(topics);
            adapter.notifyDataSetChanged();
            // Scrolls back to the first card so a new list is not shown from an old scroll offset.
            recyclerView.scrollToPosition(0); //滚动回第一个页面

            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private TextView titleView;
    private TextView moreView;
    private LinearLayout container;
    private RecyclerView recyclerView;

    EliteTopicAdapter adapter;

    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            try {
                // Inside try: any exception from the item lookup or from opening the topic is
                // discarded, and a null item opens nothing.
                if (!ClickUtil.isFastClick()) {
                    TopicBean obj = adapter.getItem(position);
                    if (obj != null) {
                        ViewGT.openTopic((ViewController) getContext(), obj);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtil.isFastClick()) {
                // Only the item_more id is handled, so this listener does nothing for any other
                // view it might be set on.
                switch (v.getId()) {
                    case R.id.item_more:
                        // The target URL is the service's website URL with "discover" appended.
                        LinkScheme.open(getContext(), API_Serviceinfo.getWebsiteUrl() + "discover", true);
                        break;
                }
            }
        }
    };

    class EliteTopicAdapter extends BaseRecyclerAdapter<TopicBean, TopicViewHolder> {

        public EliteTopicAdapter(CommunityEliteTopicsHeader header) {
            this.header = header;
        }

        final CommunityEliteTopicsHeader header;

        /**
         * Computed once when the adapter is built. On a 1080px-wide screen at density 3, 40dp is
         * 120px, so itemWidth is 960px and screenWidth is 1080px.
         */
        int itemWidth = PhoneUtil.getScreenWidth(RT.appContext) - PhoneUtil.dip2px(40f, RT.appContext);
        int screenWidth = PhoneUtil.getScreenWidth(RT.appContext);

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with parent and attach false gives the view layout params from the
            // RecyclerView, so its width can be set before the RecyclerView attaches it.
            View v = LayoutInflater.from(header.getContext()).inflate(R.layout.core_cell_topic_header_item, parent, false);
            v.getLayoutParams().width = itemWidth;

            TopicViewHolder viewHolder = new TopicViewHolder(header, v);
            // The holder gets both widths so bind can choose between them for each position.
            viewHolder.itemWidth = itemWidth;
            viewHolder.screenWidth = screenWidth;
            return viewHolder;
        }
    }

    class TopicViewHolder extends BaseViewHolder {

        final CommunityEliteTopicsHeader header;


        public TopicViewHolder(CommunityEliteTopicsHeader header, View itemView) {
            super(itemView);

            this.header = header;
            findViews(itemView);
        }

        private FrescoImageView coverImage;
        private TextView titleView;
        private TextView countView;
        private TextView descView;
        private LinearLayout container;

        private void findViews(View itemView) {
            coverImage = (FrescoImageView) itemView.findViewById(R.id.item_coverimage);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            countView = (TextView) itemView.findViewById(R.id.item_count);
            descView = (TextView) itemView.findViewById(R.id.item_desc);
            container = (LinearLayout) itemView.findViewById(R.id.item_layout);
        }

        public int itemWidth = 0;
        public int screenWidth = 0;

        @Override
        public void bind(Object obj, BaseRecyclerAdapter adapter) {
            //当itemCount==1的时候,设置item铺满全屏(最后一个页面结束的时候都需要右边的边距)
            if (adapter != null) {
                // With a single topic the card spans the full screen, and its right margin copies
                // the left margin so the card sits evenly.
                if (adapter.getItemCount() == 1) {
                    //itemView控制的是整个item的宽
                    ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                    lp.width = screenWidth;
                    itemView.setLayoutParams(lp);

                    ViewGroup.MarginLayoutParams containerLP = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                    containerLP.rightMargin = containerLP.leftMargin;
                    container.setLayoutParams(containerLP);
                } else {
                    //itemView控制的是整个item的宽
                    ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                    lp.width = itemWidth;
                    itemView.setLayoutParams(lp);

                    //如果是最后一个页面
                    if (adapter.getItemCount() > 1 && getPosition() == adapter.getItemCount() - 1) {
                        ViewGroup.MarginLayoutParams containerLP = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                        containerLP.rightMargin = containerLP.leftMargin;
                        container.setLayoutParams(containerLP);
                    } else {
                        ViewGroup.MarginLayoutParams containerLP = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                        // Resetting to 0 undoes a last-card margin left on a recycled holder.
                        containerLP.rightMargin = 0;
                        container.setLayoutParams(containerLP);
                    }
                }
            }


            // A null item only skips filling the content, so the texts and image from an earlier
            // bind remain.
            TopicBean item = (TopicBean) obj;
            if (item != null) {
                String url = item.icon;
                FrescoParam param = new FrescoParam(url);
                // The placeholder drawable is chosen from the item by
                // TopicBean.pickPlaceholderIcon.
                param.DefaultImageID = TopicBean.pickPlaceholderIcon(item);
                param.setQiniuParam(QiniuParam.C_M);
                FrescoImageHelper.getImage(param, coverImage, null);
                titleView.setText("# " + item.title);
                descView.setText(item.intro);
                // Shows the article count formatted by StringUtil.formatCount, followed by the
                // suffix "讨论".
                countView.setText(StringUtil.formatCount((double) item.articleCount) + "讨论");
            }
        }
    }

}
