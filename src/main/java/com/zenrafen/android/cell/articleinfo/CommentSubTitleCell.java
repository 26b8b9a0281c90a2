/*
 * Shows the header above the comment list, with the comment count and two tabs. bindItem uses the
 * row's data as the CommentTabChangeListener and reads the count from an ArticleBean in the row's
 * extra. The selected tab is kept in item.state so that it survives rebinds. A tab tap writes the
 * state, recolours both tabs and notifies the listener.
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
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.ArticleBean;

import org.lorralix.util.StringUtil;

public class CommentSubTitleCell extends LinearLayout implements View.OnClickListener,ListCell {
	View rootView;
	private TextView titleText;
	private TextView commentCountText;
	private TextView tabFirstText;
	private TextView tabSecondText;

	ListStateItem item;
	CommentTabChangeListener tabChangeListener;

	public CommentSubTitleCell(Context context) {
		super(context);
		init();
	}

	private void init() {
		rootView = LayoutInflater.from(getContext())
				.inflate(R.layout.comment_subtitle_cell, this);
		findViews();
		// The whole row stays hidden until a valid item is bound.
		rootView.setVisibility(View.GONE);
		tabFirstText.setOnClickListener(this);
		tabSecondText.setOnClickListener(this);
	}

	public void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		commentCountText = (TextView) findViewById(R.id.commentCountText);
		tabFirstText = (TextView) findViewById(R.id.tabFirstText);
		tabSecondText = (TextView) findViewById(R.id.tabSecondText);
	}

	public void selectTab(int tab) {
		if (item != null) {
			item.state = tab;
		}
		updateTabColors();
		if (tabChangeListener != null) {
			tabChangeListener.onTabChanged(tab);
		}
	}

	public void setTabChangeListener(CommentTabChangeListener tabChangeListener) {
		this.tabChangeListener = tabChangeListener;
	}

	@Override
	public void bindItem(Object obj, int indexInAdapter, BaseAdapter adapter) {
		if (obj != null && obj instanceof ListStateItem) {
			item = (ListStateItem) obj;
			// item.data must implement CommentTabChangeListener. This cast sits outside the try
			// block below, so a wrong type is not caught here.
			setTabChangeListener((CommentTabChangeListener) item.data);
			updateTabColors();
			// If extra is not an ArticleBean or its stat is missing, the count text is cleared
			// instead.
			try {
				ArticleBean article = (ArticleBean) item.extra;
				commentCountText.setText("(" + StringUtil.formatCount(
						(double) article.stat.commentCount) + "回复)");
			} catch (Exception e) {
				commentCountText.setText("");
			}
			this.rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.GONE);
		}
	}

	public void updateTabColors(){
		TextView selectedView = tabFirstText;
		TextView unSelectedView = tabSecondText;
		// Only state 1 selects the second tab. Any other value, including the 2 stored by the
		// first tab, selects the first tab.
		if (item != null && item.state == 1) {
			selectedView = tabSecondText;
			unSelectedView = tabFirstText;
		}
		selectedView.setTextColor(getResources().getColor(R.color.textcolor_r));
		unSelectedView.setTextColor(getResources().getColor(R.color.textcolor_b));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tabFirstText:
				// The first tab stores state 2 and the second tab stores state 1, and these values
				// are what onTabChanged receives.
				selectTab(2);
				break;
			case R.id.tabSecondText:
				selectTab(1);
				break;
		}
	}

	public interface CommentTabChangeListener {
		void onTabChanged(int tab);
	}

}
