package com.zenrafen.android.view.comment;

/**
 * Posted after header layout so contentLayout has its measured height.
 */
class CommentTalkListView$1 implements Runnable {
	
	final CommentTalkListView view;
	
	CommentTalkListView$1(CommentTalkListView commenttalklistview) {
		view = commenttalklistview;
	}

	@Override
	public void run() {
		 view.show();		
	}

}
