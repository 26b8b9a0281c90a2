/*
 * A search result row for one article. bindItem reads the ArticleBean from a ListStateItem and
 * fills the author line, title, summary, cover and comment count. setKeyword has to be called
 * before bindItem for the keyword to be highlighted in the title and summary. Any item without an
 * article hides the row until the next bind.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.LightKeywordCell;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;

import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

/**
 * 搜索结果里的文章条目（小图模式），标题和摘要中的关键词高亮
 */
public class SearchArticleSmallCoverCell extends LinearLayout implements ListCell, LightKeywordCell {

    /**
     * Inflating with this cell as the parent returns the cell itself, so hiding rootView hides the
     * whole row.
     */
    ViewGroup rootView;

    /** 作者行：头像、昵称和发布时间 */
    public ViewGroup badgeLayout;
    private FrescoImageView avatarImage;
    private TextView nicknameText;
    private TextView timeText;

    private FrescoImageView coverImage;
    private TextView titleText;
    private TextView summaryText;
    private TextView commentCountText;

    /** 条目底部的分割线 */
    public View footerView;

    /**
     * Read only during bindItem, so a keyword change shows only after the next bind.
     */
    String keyword;
    ArticleBean article;

    public SearchArticleSmallCoverCell(Context context) {
        super(context);
        init();
    }

    private void findViews() {
        badgeLayout = (ViewGroup) findViewById(R.id.layout_author);
        avatarImage = (FrescoImageView) findViewById(R.id.img_avatar);
        nicknameText = (TextView) findViewById(R.id.text_nickname);
        timeText = (TextView) findViewById(R.id.text_time);
        coverImage = (FrescoImageView) findViewById(R.id.img_cover);
        titleText = (TextView) findViewById(R.id.text_title);
        summaryText = (TextView) findViewById(R.id.text_summary);
        commentCountText = (TextView) findViewById(R.id.text_comment_count);
        footerView = findViewById(R.id.view_footer);
    }

    private void init() {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cell_search_article, this);
        findViews();
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        // Only a ListStateItem that carries an ArticleBean is shown. Anything else leaves article
        // null and collapses the row.
        if (data != null && data instanceof ListStateItem && ((ListStateItem) data).data instanceof ArticleBean) {
            article = (ArticleBean) ((ListStateItem) data).data;
        } else {
            article = null;
        }
        if (article == null) {
            rootView.setVisibility(View.GONE);
            return;
        }

        if (article.user != null) {
            // Loads the small crop, with the default avatar as the placeholder until the image
            // arrives.
            FrescoImageHelper.getAvatar_S(article.user.avatar, avatarImage);
            nicknameText.setText(article.user.nickname);
            avatarImage.setVisibility(View.VISIBLE);
            nicknameText.setVisibility(View.VISIBLE);
        } else {
            avatarImage.setVisibility(View.GONE);
            // Cleared so that a recycled row does not keep an earlier article's nickname.
            nicknameText.setText("");
            nicknameText.setVisibility(View.GONE);
        }
        timeText.setText(TimeUtil.formatTime(article.publishTime));

        // Posts without a title show their summary in its place.
        String title = StringUtil.isEmpty(article.title) ? article.summary : article.title;
        if (!StringUtil.isEmpty(keyword)) {
            // The null-safe copies keep highlight from getting null. With no title, the summary is
            // highlighted in the title slot as well.
            titleText.setText(StringUtil.highlight(StringUtil.emptyIfNull(title), keyword, "#ED5E31"));
            summaryText.setText(StringUtil.highlight(StringUtil.emptyIfNull(article.summary), keyword, "#ED5E31"));
        } else {
            titleText.setText(title);
            summaryText.setText(article.summary);
        }
        // Hidden when there is no summary, or when there is no title, since the summary has then
        // moved into the title slot. For example, title "" and summary "Hello" gives a title of
        // "Hello" and no summary line.
        summaryText.setVisibility(StringUtil.isEmpty(article.summary) || StringUtil.isEmpty(article.title) ? View.GONE : View.VISIBLE);

        // The cover is the article's own, else its first picture, else none.
        if (!StringUtil.isEmpty(article.coverImg)) {
            FrescoImageHelper.getImage(article.coverImg, FrescoParam.QiniuParam.C_M, coverImage);
            coverImage.setVisibility(View.VISIBLE);
        } else if (article.pictures != null && article.pictures.size() > 0) {
            ArticlePictureBean picture = article.pictures.get(0);
            // A prohibited first picture is loaded in the blurred 400px crop (B_C_M) rather than
            // the plain one (C_M).
            FrescoImageHelper.getImage(picture.url,
                    picture.isProhibited() ? FrescoParam.QiniuParam.B_C_M : FrescoParam.QiniuParam.C_M, coverImage);
            coverImage.setVisibility(View.VISIBLE);
        } else {
            coverImage.setVisibility(View.GONE);
        }

        // A missing stat counts as 0 comments. The formatted count is followed by the "评论" label.
        commentCountText.setText(StringUtil.formatCount(article.stat != null ? article.stat.commentCount : 0) + "评论");
        // Shown again here because a recycled row may have been hidden by an earlier bind with no
        // article.
        rootView.setVisibility(View.VISIBLE);
    }
}
