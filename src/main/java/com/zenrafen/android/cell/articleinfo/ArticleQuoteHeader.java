/*
 * Shows a compact header for the article that an ArticleBean quotes in refArticle. It displays
 * that article's title (or summary) and an image (its first picture, or else its cover). The
 * header stays hidden until bindItem finds a refArticle. Tapping it opens the quoted article's
 * details through ViewGT.
 */
package com.zenrafen.android.cell.articleinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.view.ViewGT;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;

public class ArticleQuoteHeader extends LinearLayout implements ListCell {

	View rootView;
	private FrescoImageView imageView;

	private TextView titleView;
	ArticleBean article;

	public ArticleQuoteHeader(Context context) {
		super(context);
		init();

	}

	private void init() {
		setBackgroundResource(R.color.dream_light_gray);

		int px23 = PhoneUtil.dip2px(23.0f, getContext());

		// Inflated without a parent and then added explicitly. That makes rootView the inner
		// layout, so it can be hidden while this outer view keeps its gray background.
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.subview_article_header_with_quote, null, false);
		this.addView(rootView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		findViews();
		rootView.setFocusable(false);
		rootView.setVisibility(View.GONE);

		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ClickUtil.isFastClick()) {
					return;
				}

				try {
					// The context is cast to ViewController; any exception, a failed cast
					// included, is ignored.
					if (article != null
							&& article.refArticle != null) {
						ViewGT.openArticleDetails((ViewController) getContext(),
								article.refArticle);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	public void findViews() {
		imageView = (FrescoImageView) findViewById(R.id.icon);
		titleView = (TextView) findViewById(R.id.album_title);
	}

	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		if (obj != null && obj instanceof ArticleBean) {
			article = (ArticleBean) obj;

			if (article.refArticle != null) {
				// 标题为空时使用摘要
				String tt = article.refArticle.title;
				if (StringUtil.isEmpty(tt))
					tt = article.refArticle.summary;
				titleView.setText(tt);

				// 优先使用第一张图片，否则使用封面图
				String u = null;
				if (article.refArticle.pictures != null
						&& article.refArticle.pictures.size() > 0) {
					u = article.refArticle.pictures.get(0).url;
				} else if (!StringUtil.isEmpty(article.refArticle.coverImg)) {
					u = article.refArticle.coverImg;
				}

				// u stays null when there are no pictures and no cover image, and it is still
				// passed to getImage.
				FrescoImageHelper.getImage(u, FrescoParam.QiniuParam.C_M,
						imageView);

				rootView.setVisibility(View.VISIBLE);
				return;
			}
		}
		// Any bind without an ArticleBean, or without a refArticle, hides the header.
		rootView.setVisibility(View.GONE);

	}


}
