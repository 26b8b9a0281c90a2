package com.zenrafen.android.view.comment;

import android.widget.ScrollView;

/**
 * Scrolls to the end so the newly added or edited image is in view.
 */
class ScrollToBottomTask implements Runnable {

	final CommentPublishView view;

	ScrollToBottomTask(CommentPublishView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
}
