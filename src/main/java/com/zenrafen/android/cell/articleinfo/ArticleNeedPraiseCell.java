/*
 * Shows an article's view count and praise count, with a button that toggles the reader's praise.
 * bindItem stores the ArticleBean and draws both counts. Once login is confirmed, a click calls
 * API_Article.praise with the opposite of isUp. On success it updates the bean, redraws the counts
 * and sends an app event carrying the article id. The requesting flag keeps one request in flight
 * at a time.
 */
package com.zenrafen.android.cell.articleinfo;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.ArticleBean;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

public class ArticleNeedPraiseCell extends LinearLayout implements
		View.OnClickListener, ListCell {
	View rootView;

	private TextView praiseButton;
	private TextView praiseCountView;
	private TextView praiseLabelView;

	ArticleBean article;

	public ArticleNeedPraiseCell(Context context) {
		super(context);
		init();
	}

	private void findViews() {
		praiseButton = (TextView) findViewById(R.id.praise_button);
		praiseCountView = (TextView) findViewById(R.id.praise_count);
		praiseLabelView = (TextView) findViewById(R.id.praise_label);
	}

	private void init() {
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.subview_article_need_praise, this);
		findViews();
		praiseButton.setOnClickListener(this);
	}

	/**
	 * Reads article.stat, so article and its stat must already be set. It draws upCount into
	 * praiseLabelView and switches the text, size (32 vs 36 dip), colours and background between
	 * the praised and unpraised looks.
	 */
	final void updatePraise() {
		String uc = StringUtil.formatCount((double) article.stat.upCount);
		praiseLabelView.setText(uc);
		if (article.isUp) {
			praiseButton.setText("已赞");
			praiseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
			praiseButton.setTextColor(0xffd8d8d8);
			praiseButton.setBackgroundResource(R.drawable.btn_bg_3_pressed);
			praiseLabelView.setTextColor(getResources().getColor(
					R.color.dream_orange));
		} else {
			praiseButton.setText("赞");
			praiseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
			praiseButton.setTextColor(getResources().getColor(
					R.color.dream_light_blue));
			praiseButton.setBackgroundResource(R.drawable.btn_bg_3_normal);
			praiseLabelView.setTextColor(getResources().getColor(
					R.color.dream_light_blue));
		}
	}

	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		if (obj != null && obj instanceof ArticleBean) {
			article = (ArticleBean) obj;

			// Despite its name, praiseCountView shows the view count, not the praise count.
			praiseCountView
					.setText(StringUtil.formatCount((double) article.stat.viewCount));
			updatePraise();

			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.praise_button:
			if (ClickUtil.isFastClick())
				return;
			// Proceeds only when UserMgr.requireLogin returns true.
			if (article != null && UserMgr.requireLogin(getContext(), null)) {
				if (requesting)
					return;
				requesting = true;

				// p and a are captured so the callback changes the bean that was clicked, even if
				// the cell is rebound first.
				final boolean p = !article.isUp;
				final ArticleBean a = article;
				DLOG.onEvent(UMConstant.ArticlePraiseClick, p ? "add" : "del");
				API_Article.praise(article.articleId, p,
						new JSONResponse() {
							@Override
							public void onResponse(JSONObject json, int code,
									String notice, boolean samevar) {
								requesting = false;
								// Codes 509 and 510 are handled the same as 0; any other code, or
								// a null json, only shows the notice.
								if (json == null
										|| (code != 0 && code != 509 && code != 510))
									ToastHelper.show(notice);
								else {

									a.isUp = p;
									// Example: upCount 5, not yet praised, and a successful
									// request sets isUp true and upCount 6. An unpraise at 0 is
									// clamped to 0. The cell is redrawn only while it still shows
									// a.
									a.stat.upCount += a.isUp ? 1
											: -1;
									if (a.stat.upCount < 0)
										a.stat.upCount = 0;
									if (article == a)
										updatePraise();

									// 通知自己更新点赞
									EventManager
											.getInstance()
											.sendEvent(8196, p ? 1 : 0, 0, a.articleId);
								}
							}

						});
			}
			break;

		}
	}

	/**
	 * Cleared only inside the response callback.
	 */
	boolean requesting = false;

}
