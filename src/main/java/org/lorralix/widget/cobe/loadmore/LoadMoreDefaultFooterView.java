/*
 * Footer with a progress bar and a text that switches between loading, click to load more, empty
 * and no more. Its content stays GONE until the first showLoading or showLoadFinish, and after
 * that it takes the visibility last passed to setFooterVisibility.
 */
package org.lorralix.widget.cobe.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;

/**
 * 列表底部的加载更多提示：正在加载... / 加载更多 / 没有更多了
 */
public class LoadMoreDefaultFooterView extends RelativeLayout {

	private View contentView;
	private View progressBar;
	private TextView textView;
	/**
	 * The visibility the owner wants; it is applied only once hasState is true.
	 */
	private int footerVisibility = View.VISIBLE;
	/** 还没有任何加载结果时不显示内容 */
	private boolean hasState = false;

	public LoadMoreDefaultFooterView(Context context) {
		this(context, null);
	}

	public LoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without attaching and then added, so contentView is the inflated root and can
		// be hidden as a whole.
		contentView = LayoutInflater.from(context).inflate(R.layout.cube_views_load_more_default_footer, this, false);
		addView(contentView);
		progressBar = findViewById(R.id.cube_views_load_more_default_footer_progressbar);
		textView = (TextView) findViewById(R.id.cube_views_load_more_default_footer_text_view);
		updateVisibility();
	}

	/**
	 * 显示或隐藏底部内容；隐藏时在列表中不占高度
	 */
	public void setFooterVisibility(int visibility) {
		footerVisibility = visibility;
		updateVisibility();
	}

	private void updateVisibility() {
		// Before any state the content is GONE whatever was asked; for example,
		// setFooterVisibility(VISIBLE) on a new footer still shows nothing.
		contentView.setVisibility(hasState ? footerVisibility : View.GONE);
	}

	public void showLoading() {
		hasState = true;
		progressBar.setVisibility(View.VISIBLE);
		textView.setText(R.string.cube_views_load_more_loading);
		updateVisibility();
	}

	public void showLoadFinish(boolean emptyResult, boolean hasMore) {
		hasState = true;
		progressBar.setVisibility(View.GONE);
		// hasMore is checked first, so a result that is empty but has more pages still shows the
		// click-to-load text.
		if (hasMore) {
			textView.setText(R.string.cube_views_load_more_click_to_load_more);
		} else if (emptyResult) {
			textView.setText(R.string.cube_views_load_more_loaded_empty);
		} else {
			textView.setText(R.string.cube_views_load_more_loaded_no_more);
		}
		updateVisibility();
	}

}
