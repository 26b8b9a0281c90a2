package com.zenrafen.android.view.comment;

/**
 * show the keyboard on the input
 * 
 * 
 */
class ScrollToInputTask implements Runnable {

	final CommentPublishView view;

	/**
	 * Posted through UiUtil.runAfterLayout from init instead of being run directly.
	 */
	ScrollToInputTask(CommentPublishView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.showKeyboard(view.contentEdit);
	}
}
