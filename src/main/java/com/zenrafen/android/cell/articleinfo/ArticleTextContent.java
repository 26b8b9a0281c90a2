/*
 * Shows an article's body text when its contentType is 2 or 3 and hides the text container
 * otherwise.
 */
package com.zenrafen.android.cell.articleinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.bean.ArticleBean;

// 显示正文，contentType 为 2 或 3 时显示
public class ArticleTextContent extends LinearLayout implements ListCell {

	private LinearLayout contentContainer;
	private TextView textView;

	ArticleBean article;

	public ArticleTextContent(Context context) {
		super(context);
		init();

	}

	private void init() {
		setBackgroundResource(R.color.dream_light_gray);
		LayoutInflater.from(getContext()).inflate(
				R.layout.subview_article_quote_content_text, this);
		findViews();
		// Hidden until a bind supplies a matching article.
		contentContainer.setVisibility(View.GONE);

	}

	public void findViews() {
		contentContainer = (LinearLayout) findViewById(R.id.container);
		textView = (TextView) findViewById(R.id.text);
	}

	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		if (obj != null && obj instanceof ArticleBean) {
			article = (ArticleBean) obj;

			if (article.contentType == 2
					|| article.contentType == 3) {
				// The body text is taken from article.content.
				textView.setText(article.content);
				contentContainer.setVisibility(View.VISIBLE);
				return;
			}
		}

		// Any other obj, or any other contentType, hides only the container, not the cell itself.
		contentContainer.setVisibility(View.GONE);
	}

}
