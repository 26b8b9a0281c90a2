/*
 * Reuses CommentCell's layout and binding unchanged, as its own type for the elite comment list.
 */
package com.zenrafen.android.cell;

import android.content.Context;

import com.zenrafen.android.cell.articleinfo.CommentCell;

/**
 * 精选评论：和文章里的评论一样显示作者、内容、图片、赞、回复和查看对话
 */
public class EliteCommentCell extends CommentCell {

	public EliteCommentCell(Context context) {
		super(context);
	}
}
