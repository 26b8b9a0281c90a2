package com.zenrafen.android.view.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.bean.ArticleBean;

/**
 * Shows an article's text only for contentType 2 or 3; for anything else the container stays
 * collapsed.
 */
public class ArticleTextContent extends LinearLayout implements ListCell {
    private LinearLayout containerLayout;
    private TextView contentText;

    public ArticleTextContent(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.color.white);
        LayoutInflater.from(getContext()).inflate(R.layout.header_article_text_content, this);
        bindViews();
        // Hidden until bindItem finds an article that qualifies.
        containerLayout.setVisibility(View.GONE);
    }

    public void bindViews() {
        containerLayout = (LinearLayout) findViewById(R.id.layout_container);
        contentText = (TextView) findViewById(R.id.tv_content);
    }

    ArticleBean articleBean;

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        if (data != null && data instanceof ArticleBean) {
            articleBean = (ArticleBean) data;
            // only articles of type 2 or 3 show their text content
            if ((articleBean.contentType == 2
                    || articleBean.contentType == 3)) {
                contentText.setText(articleBean.content);
                containerLayout.setVisibility(View.VISIBLE);
                // Returning here skips the hide below.
                return;
            }
        }
        // Null data, a non-article object or any other contentType all collapse the container, so a
        // reused cell never keeps text from its previous article.
        containerLayout.setVisibility(View.GONE);
    }
}
