/*
 * Header that shows pull states as a PtrUIHandler. Reset and prepare show the pull-down text with
 * the arrow at rest. Passing the refresh line while touched turns the arrow 180 degrees and shows
 * the release text. Refresh begin swaps the arrow for a progress bar, and completion hides both
 * and shows the done text. pulling is true only from prepare until the next begin, complete or
 * reset, so only in that span do position changes alter the text.
 */
package org.lorralix.widget.cobe.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrafen.android.R;

/**
 * 默认下拉头部：箭头和“下拉刷新/释放刷新/正在刷新...”的提示
 */
public class PtrClassicDefaultHeader extends FrameLayout implements PtrUIHandler {

	protected View rotateView;
	protected View progressBar;
	protected TextView titleText;
	/** 箭头是否已转为朝上（释放刷新） */
	private boolean arrowUp = false;
	private boolean pulling = false;

	public PtrClassicDefaultHeader(Context context) {
		this(context, null);
	}

	public PtrClassicDefaultHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cube_ptr_classic_default_header, this);
		rotateView = findViewById(R.id.ptr_classic_header_rotate_view);
		progressBar = findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
		titleText = (TextView) findViewById(R.id.ptr_classic_header_rotate_view_header_title);
		showPullState(false);
	}

	/**
	 * Also shows the arrow and hides the progress bar that a refresh may have left, so it can
	 * follow any other state.
	 */
	private void showPullState(boolean overRefreshLine) {
		arrowUp = overRefreshLine;
		progressBar.setVisibility(View.GONE);
		rotateView.setVisibility(View.VISIBLE);
		rotateView.setRotation(overRefreshLine ? 180 : 0);
		titleText.setText(overRefreshLine ? R.string.cube_ptr_release_to_refresh : R.string.cube_ptr_pull_down_to_refresh);
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		pulling = false;
		showPullState(false);
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		pulling = true;
		showPullState(false);
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		pulling = false;
		rotateView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		titleText.setText(R.string.cube_ptr_refreshing);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		pulling = false;
		rotateView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		titleText.setText(R.string.cube_ptr_refresh_complete);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, int offset, int offsetToRefresh) {
		// The text follows the finger only while pulling, not while refreshing or closing.
		if (pulling && isUnderTouch) {
			boolean over = offset >= offsetToRefresh;
			// Only a crossing redraws. With offsetToRefresh 120, offsets 100 then 110 change
			// nothing, and 125 flips to the release text.
			if (over != arrowUp) {
				showPullState(over);
			}
		}
	}

}
