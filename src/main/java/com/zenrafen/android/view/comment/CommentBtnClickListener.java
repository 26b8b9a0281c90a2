/*
 * Callback receiving reply and comment clicks, each with its CommentBean.
 */
package com.zenrafen.android.view.comment;

import com.zenrafen.android.logic.bean.CommentBean;

public interface CommentBtnClickListener {

	void onReplyClick(CommentBean comment);
	void onCommentClick(CommentBean comment);
}
