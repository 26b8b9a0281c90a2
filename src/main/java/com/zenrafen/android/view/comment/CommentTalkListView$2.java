package com.zenrafen.android.view.comment;

import android.view.View;

/**
 * Close button goes through the back path so the view animates out first.
 */
class CommentTalkListView$2 implements View.OnClickListener {
	
	final CommentTalkListView view;

	CommentTalkListView$2(CommentTalkListView commenttalklistview) {
		view = commenttalklistview;
		
	}
	@Override
	public void onClick(View view) {
		this.view.onBackPressed();
	}


}
