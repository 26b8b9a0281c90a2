/*
 * Shows the comments of one list row as swipeable cards in a horizontal RecyclerView. bindItem
 * keeps only the CommentBean entries of the item's data, refills the inner
 * CommentHorizontalAdapter and scrolls back to the first card; with no comments it hides the row
 * body instead. It then calls updateBottomLine, which picks this row's bottom separator from the
 * outer adapter's next row type. CommentHorizontalAdapter creates and sizes each card,
 * CommentEliteHolder fills it in, and a tap on a card opens the commenter's profile, or failing
 * that the comment's article.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.main.HomeView;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.recycler.BaseRecyclerAdapter;
import org.lorralix.widget.recycler.BaseViewHolder;
import org.lorralix.widget.recycler.hor.HorLinearLayoutManager;

/**
 * 说明 :水平滚动的评论<br>
 */
public class CommentEliteHorizontalCell extends LinearLayout implements ListCell {
    /**
     * Shows the comments of one ListStateItem as cards in a horizontal RecyclerView. The whole
     * container stays hidden until bindItem finds at least one comment.
     */
    ListStateItem stateItem;
    /**
     * Outer list adapter and this row's index, stored by bindItem so updateBottomLine can inspect
     * the row that follows.
     */
    RDBaseAdapter adapter;
    int position;

    /**
     * Rebuilt on every bindItem; stays null when the item or its data cannot be cast, which makes
     * the row hide.
     */
    ArrayList<CommentBean> comments;

    private RecyclerView recyclerView;

    private RelativeLayout container;//有高度的项目容器
    private View bottomLine10;//底部分隔空白，10dp
    private View bottomLine1;//底部分隔条，1dp
    private View bottomLine5Transparent;//底部分隔空白，5dp
    private RelativeLayout bottomLine;//底部分隔条，总体

    /**
     * Field initializers run before the constructor body, so setup later replaces this instance;
     * the one created in setup is the adapter attached to the RecyclerView.
     */
    CommentHorizontalAdapter horizontalAdapter = new CommentHorizontalAdapter();

    public CommentEliteHorizontalCell(Context context) {
        super(context);
        setup();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        container = (RelativeLayout) findViewById(R.id.container);
        bottomLine10 = findViewById(R.id.item_bottom_line_10);
        bottomLine1 = findViewById(R.id.item_bottom_line_1);
        bottomLine5Transparent = findViewById(R.id.item_bottom_line_5_transparent);
        bottomLine = (RelativeLayout) findViewById(R.id.item_bottom_line);
    }

    /**
     * 初始操作
     */
    private void setup() {
        // Inflating into this cell must come before initViews, because findViewById only finds the
        // children added here.
        LayoutInflater.from(getContext()).inflate(R.layout.cell_comment_elite_horizontal, this);
        initViews();
        HorLinearLayoutManager mLayoutManager = new HorLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        horizontalAdapter = new CommentHorizontalAdapter();
        recyclerView.setAdapter(horizontalAdapter);
        // itemClickListener is a field initializer, so it is already assigned when the constructor
        // calls setup.
        horizontalAdapter.setOnItemClickListener(itemClickListener);
        // Starts hidden so a row that is never bound, or bound with no comments, takes no space;
        // bindItem shows it once it has cards.
        container.setVisibility(View.GONE);
    }

    BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            try {
                // Taps that ClickUtil counts as too fast are dropped. A user with a non-empty
                // userId wins; the article opens only when there is no such user.
                if (!ClickUtil.isFastClick()) {
                    CommentBean commentBean = horizontalAdapter.getItem(position);
                    if (commentBean.user != null && !StringUtil.isEmpty(commentBean.user.userId)) {
                        // The host context must be a ViewController; any exception here, including
                        // a failed cast, is caught and printed, and the tap then does nothing.
                        ViewGT.openUserInfo((ViewController) getContext(), commentBean.user);
                    } else if (commentBean.article != null && !StringUtil.isEmpty(commentBean.article.articleId)) {
                        ViewGT.openArticleDetails((ViewController) getContext(), commentBean.article);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 动态更新底部分割线
     */
    public void updateBottomLine() {
        try {
            // Only acts when the outer adapter has an item at this position and its parentView is
            // a HomeView; otherwise, or on any exception, the separators keep whatever visibility
            // they had.
            if (RDBaseAdapter.getItemSafe(adapter, position) != null && adapter.parentView instanceof HomeView) {
                int nextItemType = adapter.getItemViewType(position + 1);
                // When a LISTTAG_A, B or C header follows, the row ends with the 10dp gap alone;
                // before any other row it ends with the 1dp line plus the 5dp transparent gap.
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
        // The adapter must be an RDBaseAdapter, because this cast runs outside the try block.
        this.adapter = (RDBaseAdapter) adapter;
        this.position = position;
        // Cleared first so that a failed cast below leaves null and the row hides, instead of
        // showing the previous item's comments.
        comments = null;
        try {
            stateItem = (ListStateItem) item;
            ArrayList
                    <CommentBean> items = (ArrayList<CommentBean>) stateItem.data;
            comments = new ArrayList<CommentBean>();
            // The unchecked cast lets the list hold anything, so null and non-CommentBean entries
            // are skipped. For example, data [c1, null, c2] gives two cards.
            for (Object obj : items) {
                if (obj != null && obj instanceof CommentBean) {
                    comments.add((CommentBean) obj);
                }
            }
        } catch (Exception e) {
        }
        if (comments == null || comments.size() == 0) {
            //无数据,不显示
            container.setVisibility(GONE);
            horizontalAdapter.clear();
        } else {
            //有数据,显示容器
            if(comments.size()==1){
                // A lone comment sets itemWidth to the full screen width, which only affects cards
                // created after this. CommentEliteHolder.bind treats that value as a marker and
                // gives the card its own one-card width.
                horizontalAdapter.setItemWidth(PhoneUtil.getScreenWidth(getContext()));
            }
            // The list is cleared and refilled before the notify, so the cards match this item
            // only. Scrolling to 0 stops a recycled row from keeping the previous item's
            // horizontal offset.
            horizontalAdapter.clear();
            horizontalAdapter.addItems(comments);
            horizontalAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            container.setVisibility(VISIBLE);
        }
        // Runs in both branches, so the separators also update when the row is hidden.
        updateBottomLine();
    }

    class CommentHorizontalAdapter extends BaseRecyclerAdapter<CommentBean, CommentEliteHolder> {
        /**
         * 15dp gap after every card, and also before the first card.
         */
        int horizontalMargin = PhoneUtil.dip2px(15, RT.appContext);
        /**
         * The default card width leaves 80dp of the screen free, so part of the next card is
         * visible. For example, if 80dp converts to 240px on a 1080px screen, cards are 840px
         * wide.
         */
        int itemWidth = PhoneUtil.getScreenWidth(RT.appContext) - PhoneUtil.dip2px(80f, RT.appContext);
        /**
         * Read once when the adapter is created. It serves as the marker compared in bind and as
         * the base for the one-card width.
         */
        int screenWidth = PhoneUtil.getScreenWidth(RT.appContext);

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Inflated with no parent, so the layout params must be set explicitly on the next
            // lines.
            final View v = View.inflate(getContext(), R.layout.cell_sub_comment_elite_horizontal, null);
            // Uses the width current at creation; bind resets the width and both margins for the
            // card's actual position.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            lp.rightMargin = horizontalMargin;
            v.setLayoutParams(lp);
            return new CommentEliteHolder(v);
        }
    }


    class CommentEliteHolder extends BaseViewHolder {
        private TextView content; // 内容
        private RelativeLayout layoutA; // 左侧
        private FrescoImageView avatar; // 头像
        private ImageView vuserTag; // 官方认证标签
        private RelativeLayout layoutB; // 右侧
        private RelativeLayout userLayout;
        private TextView userName; // 用户昵称
        private FrescoImageView medal; // 勋章
        private ImageView eliteTag; // 精华标签

        public CommentEliteHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            content = (TextView) itemView.findViewById(R.id.tv_content);
            avatar = (FrescoImageView) itemView.findViewById(R.id.fiv_user_avatar);
            vuserTag = (ImageView) itemView.findViewById(R.id.iv_vuser_tag);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            medal = (FrescoImageView) itemView.findViewById(R.id.fiv_user_medal);
            userLayout = (RelativeLayout) itemView.findViewById(R.id.layout_user);

            layoutA = (RelativeLayout) itemView.findViewById(R.id.layout_a);
            eliteTag = (ImageView) itemView.findViewById(R.id.iv_elite_tag);
            layoutB = (RelativeLayout) itemView.findViewById(R.id.layout_b);
        }

        @Override
        public void bind(Object data, BaseRecyclerAdapter el_adapter) {
            try {
                CommentHorizontalAdapter horizontalAdapter = (CommentHorizontalAdapter) el_adapter;
                if (horizontalAdapter != null) {
                    // Undoes the full-screen marker from bindItem. The check against zero keeps the
                    // two values from matching when the screen width reads as 0.
                    if (horizontalAdapter.itemWidth == horizontalAdapter.screenWidth&&
                            horizontalAdapter.itemWidth!=0) {
                        horizontalAdapter.itemWidth = PhoneUtil.getScreenWidth(RT.appContext) - PhoneUtil.dip2px(80f, RT.appContext);
                    }
                    ViewGroup.MarginLayoutParams ll_lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                    // Only the first card gets a left margin, so the strip starts indented by
                    // 15dp.
                    if (getPosition() == 0) {
                        //第一个的特殊处理
                        if (horizontalAdapter.getItemCount() == 1) {
                            // A single card fills the screen minus both margins. For example, with
                            // 15dp equal to 45px on a 1080px screen it is 990px wide and centered.
                            ll_lp.width = horizontalAdapter.screenWidth - horizontalAdapter.horizontalMargin * 2;
                        } else {
                            ll_lp.width = horizontalAdapter.itemWidth;
                        }
                        ll_lp.leftMargin = horizontalAdapter.horizontalMargin;
                        ll_lp.rightMargin = horizontalAdapter.horizontalMargin;
                    } else {
                        // Later cards get only a right margin, so neighbours are 15dp apart with
                        // no doubled gap.
                        ll_lp.width = horizontalAdapter.itemWidth;
                        ll_lp.leftMargin = 0;
                        ll_lp.rightMargin = horizontalAdapter.horizontalMargin;
                    }
                    itemView.setLayoutParams(ll_lp);
                }
                CommentBean commentBean = (CommentBean) data;
                if (commentBean != null) {
                    content.setText(commentBean.content); // 设置内容
                    // The elite badge is re-set on every bind, so a recycled card never keeps
                    // another comment's badge.
                    eliteTag.setVisibility(commentBean.elite ? VISIBLE : GONE);
                    if (commentBean.user != null) {
                        avatar.setVisibility(View.VISIBLE);
                        FrescoImageHelper.getAvatar_M(commentBean.user.avatar, avatar); // 设置头像
                        userName.setText(commentBean.user.nickname); // 设置用户昵称
                        // 设置勋章
                        MedalBean mb = commentBean.user.getShowMedal();
                        if (mb != null) {
                            FrescoImageHelper.getImage(new FrescoParam(mb.icon, FrescoParam.QiniuParam.C_S), medal, null);
                            medal.setVisibility(View.VISIBLE);
                        } else {
                            medal.setVisibility(View.GONE);
                        }
                        // 设置官方认证
                        if (commentBean.user.userType == 4) {
                            vuserTag.setVisibility(View.VISIBLE);
                        } else {
                            vuserTag.setVisibility(View.GONE);
                        }
                    } else {
                        // A comment with no user clears every user view, so the card shows no
                        // leftover avatar, name, medal or tag from a recycled holder.
                        avatar.setVisibility(View.GONE);
                        userName.setText("");
                        medal.setVisibility(View.GONE);
                        vuserTag.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
