package com.zenrafen.android.view.comment;

import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.view.ViewGT;

class CommentTalkListView$7 implements CommentBtnClickListener {

	final CommentTalkListView view;
	boolean flag;
	CommentTalkListView$7(CommentTalkListView commenttalklistview) {
		
		view = commenttalklistview;
		flag=false;
	}


	@Override
	public void onReplyClick(CommentBean comment) {
		UserMgr userMgr = UserMgr.getInstance();
		// Stops when requireLogin returns false, so the publish view opens only after it returns
		// true.
		if (!userMgr.requireLogin(view.getContext(), null))
			return;
		ViewGT.openCommentPublish(view.getController(),comment.article, comment);
		
	}

	@Override
	public void onCommentClick(CommentBean comment) {}
	
}
