/*
 * Displays an article as a list row: author header, title and summary with optional keyword
 * highlighting, a cover, a play button, comment and like counts, the first topic and an optional
 * menu button. bindItem takes the ArticleBean from a ListStateItem and sets each view from it and
 * from flags on a ResourceAdapter, with the adapter's parent view choosing the menu handler. Taps
 * on the avatar, name, like count, quote card and topic go to separate listener classes that keep
 * a reference to this cell. The praising field marks a like request in flight between
 * PraiseClickListener and PraiseResponseHandler.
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
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.mine.MyFavoriteView;
import com.zenrafen.android.view.mine.subpage.MyCreateArticleView;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.widget.RatioRelativeLayout;

/**
 * 资源列表中的文章项封面大图cell
 */
public class ArticleBigCoverCell extends LinearLayout implements LightKeywordCell, ListCell {

    private View playButton;
    private FrescoImageView userAvatar;
    private ImageView vUserTag;
    private TextView userName;
    private FrescoImageView userMedal;
    private TextView topicsText;

    private ImageView menuIcon;

    private TextView descriptionText;
    private LinearLayout statLayout;
    private View bottomLine10, bottomLine1, bottomLine5Transparent;
    private RelativeLayout userLayout, bottomLineContainer;
    private TextView timeText;

    private View noUserHeaderLayout;
    private TextView titleText;
    private FrescoImageView coverImage;
    private RatioRelativeLayout coverLayout;

    private FrescoImageView quoteCover;
    private TextView quoteTitle;
    private LinearLayout quoteLayout;
    private TextView commentText;

    /**
     * State of the latest bind. The click listener classes read article, praising and praiseText
     * through their cell reference at click time, so they act on whatever article is bound then.
     */
    ListStateItem stateItem;
    RDBaseAdapter adapter;
    ArticleBean article;
    /**
     * Set by setKeyword; null or empty shows title and summary without highlighting.
     */
    String keyword;
    /**
     * Inflating with a parent attaches the layout and returns that parent, so root is this cell,
     * and its visibility hides or shows the whole row.
     */
    ViewGroup root;

    View.OnClickListener avatarClickListener = new AvatarClickListener(this);

    private View.OnClickListener topicClickListener = new TopicClickListener(this);

    boolean praising = false; // 是否正在点赞的请求

    private View.OnClickListener quoteClickListener = new QuoteClickListener(this);

    public ArticleBigCoverCell(Context context) {
        super(context);
        init();
    }

    private void findViews() {
        noUserHeaderLayout=findViewById(R.id.layout_no_userheader);
        userAvatar = (FrescoImageView) this.findViewById(R.id.fiv_user_avatar);
        vUserTag = (ImageView) this.findViewById(R.id.iv_vuser_tag);
        userName = (TextView) this.findViewById(R.id.tv_user_name);
        userMedal = (FrescoImageView) this.findViewById(R.id.fiv_user_medal);

        userLayout = (RelativeLayout) this.findViewById(R.id.layout_user);
        titleText = (TextView) findViewById(R.id.tv_title);
        descriptionText = (TextView) findViewById(R.id.tv_des);
        coverImage = (FrescoImageView) findViewById(R.id.fiv_cover);
        playButton = findViewById(R.id.btn_play);
        coverLayout = (RatioRelativeLayout) this.findViewById(R.id.layout_image);

        quoteCover = (FrescoImageView) findViewById(R.id.card_fiv_cover);
        quoteTitle = (TextView) findViewById(R.id.card_tv_title);
        quoteLayout = (LinearLayout) findViewById(R.id.quote_article_card_in_item);

        topicsText = (TextView) findViewById(R.id.tv_topics);

        commentText = (TextView) findViewById(R.id.tv_comment_bottom);
        praiseText = (TextView) findViewById(R.id.tv_praise_bottom);
        menuIcon = (ImageView) findViewById(R.id.iv_menu_bottom);
        statLayout = (LinearLayout) findViewById(R.id.layout_articlecell_bottom_stat);
        bottomLine10 = this.findViewById(R.id.item_bottom_line_10);
        bottomLine1 = this.findViewById(R.id.item_bottom_line_1);
        bottomLine5Transparent = findViewById(R.id.item_bottom_line_5_transparent);
        bottomLineContainer = (RelativeLayout) this.findViewById(R.id.item_bottom_line);
        timeText=(TextView)findViewById(R.id.tv_time);
    }

    protected void init() {
        root = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cell_article_big_cover, this);
        findViews();
        // Hidden by default; bindItem shows it only for listType 3 (video).
        playButton.setVisibility(View.GONE);
        // praiseClickListener is declared further down, but all field initialisers run before the
        // constructor body calls init, so it is already set.
        praiseText.setOnClickListener(praiseClickListener);
        quoteLayout.setOnClickListener(quoteClickListener);
    }

    @Override
    public void bindItem(Object item, int position, BaseAdapter adapter) {
        ResourceAdapter resourceAdapter = null;
        // resourceAdapter stays null for other adapters; then the showAuthor check is skipped and
        // topics stay hidden.
        if (adapter != null && adapter instanceof RDBaseAdapter) {
            this.adapter = (RDBaseAdapter) adapter;
            if (adapter instanceof ResourceAdapter) {
                resourceAdapter = (ResourceAdapter) this.adapter;
            }
        }
        if (item != null) {
            if (item instanceof ListStateItem) {
                this.stateItem = (ListStateItem) item;
                if (stateItem.data != null && (stateItem.data instanceof ArticleBean)) {
                    this.article = (ArticleBean) stateItem.data;
                }
                if (this.article != null) {
                    String time= TimeUtil.formatTime(this.article.publishTime);

                    timeText.setText(""+time);
                    timeText.setVisibility(View.VISIBLE);
                }
            }
        }
        if (this.article != null) {
            // bindItem only hides userLayout and shows noUserHeaderLayout, never the reverse, so
            // once a ResourceAdapter with showAuthor false hides the header, later binds of this
            // cell keep it hidden.
            if(resourceAdapter!=null&&!resourceAdapter.showAuthor){
                userLayout.setVisibility(View.GONE);
                noUserHeaderLayout.setVisibility(View.VISIBLE);
            }
            // 作者
            if (userLayout.getVisibility() == View.VISIBLE && this.article.user != null) {
                // The author block is filled only while userLayout is visible, so it depends on
                // the showAuthor check above.
                FrescoImageHelper.getAvatar_M(article.user.avatar, userAvatar);
                userName.setText(article.user.nickname);
                // getShowMedal picks the single medal shown; with none, the medal view is hidden.
                MedalBean medal = this.article.user.getShowMedal();
                if (medal != null) {
                    FrescoImageHelper.getImage(new FrescoParam(medal.icon,
                            FrescoParam.QiniuParam.C_S), userMedal, null);
                    userMedal.setVisibility(VISIBLE);
                } else {
                    userMedal.setVisibility(GONE);
                }
                // Avatar and name share one listener, which switches on the view id.
                userAvatar.setOnClickListener(avatarClickListener);
                userName.setOnClickListener(avatarClickListener);
                if (this.article.user.userType == 4) {
                    vUserTag.setVisibility(View.VISIBLE);
                } else {
                    vUserTag.setVisibility(View.GONE);
                }
            }
            // 标题
            if (!StringUtil.isEmpty(keyword)) {
                // Title and summary get the same keyword marked in the same colour. Summary
                // visibility follows whether the summary text is empty, not whether it matched.
                titleText.setText(StringUtil.highlight(this.article.title, keyword, "#ED5E31"));
                descriptionText.setText(StringUtil.highlight(this.article.summary, keyword, "#ED5E31"));
                descriptionText.setVisibility(StringUtil.isEmpty(this.article.summary) ? View.GONE : View.VISIBLE);
            } else {
                titleText.setText(this.article.title);
                descriptionText.setText(this.article.summary);
                descriptionText.setVisibility(StringUtil.isEmpty(
                        this.article.summary) ? View.GONE : View.VISIBLE);
            }

            // 封面
            if (!StringUtil.isEmpty(this.article.coverImg)) {
                // 封面为图片
                FrescoImageHelper.getImage(this.article.coverImg,
                        FrescoParam.QiniuParam.Z_MAX_L, coverImage);
                coverLayout.setVisibility(View.VISIBLE);
            } else if (this.article.pictures != null && this.article.pictures.size() > 0) {
                // Falls back to the first picture only when coverImg is empty. A prohibited
                // picture is requested with B_Z_MAX_L instead of Z_MAX_L, with def_image_big as
                // the default image.
                ArticlePictureBean imagePicLarge = this.article.pictures.get(0);
                FrescoParam param = new FrescoParam(imagePicLarge.url,
                        imagePicLarge.isProhibited() ? FrescoParam.QiniuParam.B_Z_MAX_L :
                                FrescoParam.QiniuParam.Z_MAX_L);
                param.DefaultImageID = R.drawable.def_image_big;
                FrescoImageHelper.getImage(param, coverImage, null);
                coverLayout.setVisibility(View.VISIBLE);
            } else {
                // 无图片
                coverLayout.setVisibility(View.GONE);
            }
            // listType 3 shows coverLayout even when no image was found above.
            if (this.article.listType == 3) {
                // 是否显示播放按钮
                playButton.setVisibility(View.VISIBLE);
                coverLayout.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }

            // 赞和评论
            commentText.setText(StringUtil.formatCount((double) this.article.stat.commentCount));
            // article.stat is read without a null check, so every bound article needs a stat; the
            // count goes to formatCount as a double.
            praiseText.setText(StringUtil.formatCount((double) this.article.stat.upCount));
            // PraiseResponseHandler later updates this text and selected state the same way when a
            // like request succeeds for the article still bound.
            praiseText.setSelected(this.article.isUp);
            // 话题列表
            boolean showTopics = (resourceAdapter != null && resourceAdapter.showComments);
            if (showTopics && this.article.topics != null && this.article.topics.size() > 0) {
                TopicBean topic = this.article.topics.get(0);
                topicsText.setText("#" + topic.title + "#");
                topicsText.setTag(topic);
                topicsText.setOnClickListener(topicClickListener);
                topicsText.setVisibility(View.VISIBLE);
            } else {
                topicsText.setText("");
                topicsText.setVisibility(View.GONE);
            }

            // 更多按钮显示
            if (this.adapter == null || this.adapter.parentView == null) {
                menuIcon.setVisibility(View.GONE);
            } else if (this.adapter.parentView instanceof MyCreateArticleView) { // 我的创建
                // The creator list tags the menu with the article and the favourites list with the
                // whole ListStateItem, each wiring in that parent view's own listener. No adapter,
                // or any other parent, means no menu.
                menuIcon.setTag(this.article);
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setOnClickListener(((MyCreateArticleView) this.adapter.parentView).deleteClickListener);
            } else if (this.adapter.parentView instanceof MyFavoriteView) { // 收藏、点赞
                menuIcon.setTag(stateItem);
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setOnClickListener(((MyFavoriteView) this.adapter.parentView).moreClickListener);
            } else {
                menuIcon.setVisibility(View.GONE);
            }

            root.setVisibility(View.VISIBLE);
        } else {
            // root is this cell, so an item without an article hides the entire row.
            root.setVisibility(View.GONE);
        }
    }

    /**
     * Package-visible because PraiseResponseHandler writes the new count and selected state to it.
     */
    TextView praiseText;
    private View.OnClickListener praiseClickListener = new PraiseClickListener(this);

    @Override
    public void setKeyword(String keyword) {
        // Takes effect at the next bindItem; views already bound keep their text.
        this.keyword = keyword;
    }

}
