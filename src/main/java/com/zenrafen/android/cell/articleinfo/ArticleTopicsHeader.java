/*
 * Shows an article's topics as a horizontal strip of topic cards. setTopics loads the list into
 * the inner ArticleTopicAdapter, which creates a TopicViewHolder per card, and tapping a card
 * opens that topic. Cards are 40dp narrower than the screen; when there is only one topic, bind
 * widens its card to the full screen width. The topics section stays hidden until a non-empty list
 * arrives.
 */
package com.zenrafen.android.cell.articleinfo;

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
import com.zenrafen.android.R;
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

public class ArticleTopicsHeader extends LinearLayout {

    private RecyclerView recyclerView;

    /**
     * Created in init and used by setTopics to load the list and by the click listener to look up
     * the tapped topic.
     */
    ArticleTopicAdapter adapter;
    private LinearLayout topicsLayout;

    public ArticleTopicsHeader(Context context) {
        super(context);

        init();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.topics_list);
        topicsLayout = (LinearLayout) findViewById(R.id.topics_layout);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_article_topics_header, this);

        initViews();
        topicsLayout.setVisibility(View.GONE);


        HorLinearLayoutManager layoutManager = new HorLinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        adapter = new ArticleTopicAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Replaces the adapter's items rather than appending to them, then scrolls back to the first
     * card. A null or empty list only hides the section and leaves the old items in the adapter.
     */
    public void setTopics(ArrayList<TopicBean> topics) {
        if (topics != null && topics.size() > 0) {
            adapter.clear();
            adapter.addItems(topics);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);

            topicsLayout.setVisibility(View.VISIBLE);

        } else {
            topicsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * ===================================================
     * OnItemClickListener
     * ====================================================
     */

    OnItemClickListener itemClickListener = new OnItemClickListener() {
        // Fast repeated taps are ignored, a null topic opens nothing, and any exception from the
        // lookup or from opening the topic is swallowed, so a failing tap simply does nothing.
        @Override
        public void onItemClick(View view, int i) {
            try {
                if (!ClickUtil.isFastClick()) {
                    TopicBean topic = adapter.getItem(i);
                    if (topic != null) {
                        ViewGT.openTopic((ViewController) getContext(), topic);
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * ===================================================
     * ArticleTopicAdapter
     * ====================================================
     */

    class ArticleTopicAdapter extends BaseRecyclerAdapter<TopicBean, TopicViewHolder> {

        /**
         * Both widths are computed once per adapter from the app context; the card width is the
         * screen width minus 40dp, for example 1080px at density 3 gives 1080 - 120 = 960px.
         */
        int itemWidth = PhoneUtil.getScreenWidth(RT.appContext) - PhoneUtil.dip2px(40.0F, RT.appContext);
        int screenWidth = PhoneUtil.getScreenWidth(RT.appContext);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.cell_topic_mini,
                    parent,
                    false);

            // Gives each new card the multi-card width; bind resets it later according to the item
            // count, because a recycled holder can move between the single-card and multi-card
            // cases.
            itemView.getLayoutParams().width = itemWidth;

            TopicViewHolder viewHolder = new TopicViewHolder(itemView);
            // The holder keeps both widths so that bind can choose between them without going back
            // to the adapter.
            viewHolder.itemWidth = itemWidth;
            viewHolder.fullWidth = screenWidth;
            return viewHolder;
        }
    }

    /**
     * ===================================================
     * TopicViewHolder
     * ====================================================
     */

    class TopicViewHolder extends BaseViewHolder {

        private FrescoImageView imageView;
        private TextView titleView;
        private TextView countView;
        private TextView descView;
        private LinearLayout tagsLayout;

        public int itemWidth = 0;
        public int fullWidth = 0;

        public TopicViewHolder(View itemView) {
            super(itemView);

            initViews(itemView);
        }

        private void initViews(View itemView) {
            imageView = (FrescoImageView) itemView.findViewById(R.id.topic_image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            countView = (TextView) itemView.findViewById(R.id.topic_count);
            descView = (TextView) itemView.findViewById(R.id.topic_desc);
            tagsLayout = (LinearLayout) itemView.findViewById(R.id.topics_layout);
        }

        @Override
        public void bind(Object o, BaseRecyclerAdapter baseRecyclerAdapter) {
            if (baseRecyclerAdapter != null) {

                // A single topic takes the full screen width, and its tagsLayout copies the left
                // margin to the right so the card sits evenly.
                if (baseRecyclerAdapter.getItemCount() == 1) {
                    ViewGroup.LayoutParams mLayoutParams = (ViewGroup.LayoutParams) itemView
                            .getLayoutParams();
                    mLayoutParams.width = fullWidth;
                    itemView.setLayoutParams(mLayoutParams);

                    ViewGroup.MarginLayoutParams mainLayoutParams
                            = (ViewGroup.MarginLayoutParams) tagsLayout.getLayoutParams();
                    mainLayoutParams.rightMargin = mainLayoutParams.leftMargin;
                    tagsLayout.setLayoutParams(mainLayoutParams);
                } else {
                    ViewGroup.LayoutParams mLayoutParams = (ViewGroup.LayoutParams) itemView
                            .getLayoutParams();
                    mLayoutParams.width = itemWidth;
                    itemView.setLayoutParams(mLayoutParams);

                    // With several cards, only the last one gets a right margin equal to its left
                    // margin; the others are reset to 0, because a recycled holder may still carry
                    // the last card's margin.
                    if (baseRecyclerAdapter.getItemCount() > 1 &&
                            this.getPosition() == (baseRecyclerAdapter.getItemCount() - 1)) {

                        ViewGroup.MarginLayoutParams mainLayoutParams
                                = (ViewGroup.MarginLayoutParams) tagsLayout.getLayoutParams();
                        mainLayoutParams.rightMargin = mainLayoutParams.leftMargin;
                        tagsLayout.setLayoutParams(mainLayoutParams);
                    } else {
                        ViewGroup.MarginLayoutParams mainLayoutParams
                                = (ViewGroup.MarginLayoutParams) tagsLayout.getLayoutParams();
                        mainLayoutParams.rightMargin = 0;
                        tagsLayout.setLayoutParams(mainLayoutParams);
                    }

                }
            }

            // Layout is adjusted before this cast, and a null item skips the image and text update
            // entirely.
            TopicBean topic = (TopicBean) o;

            if (topic != null) {

                FrescoParam param = new FrescoParam(topic.icon);
                // The placeholder image is chosen per topic by TopicBean.pickPlaceholderIcon, and
                // the C_M Qiniu parameter is added to the image request.
                param.DefaultImageID = TopicBean.pickPlaceholderIcon(topic);
                param.setQiniuParam(FrescoParam.QiniuParam.C_M);
                FrescoImageHelper.getImage(
                        param,
                        imageView,
                        null);

                titleView.setText("# " + topic.title);
                descView.setText(topic.intro);
                // The article count is formatted by StringUtil.formatCount and followed by the
                // word for discussions.
                countView.setText(StringUtil.formatCount((double) topic.articleCount) + "讨论");
            }
        }
    }
}
