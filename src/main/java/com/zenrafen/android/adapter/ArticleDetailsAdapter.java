/*
 * Builds the rows of an article's comment section. Each item's viewType is the ordinal of an
 * ArticleDetailsItemType, which picks a subtitle, comment or empty-state cell. Cells are created
 * only when the list passes no recycled view, and every row that implements ListCell is then bound
 * to its item. Comment cells get the button listener only when they are created, so
 * setCommentBtnClickListener should be called before rows are first built.
 */
package com.zenrafen.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenrafen.android.cell.articleinfo.ArticleCommentEmptyCell;
import com.zenrafen.android.cell.articleinfo.CommentCell;
import com.zenrafen.android.cell.articleinfo.CommentSubTitleCell;
import com.zenrafen.android.view.comment.CommentBtnClickListener;

import org.lorralix.RDBaseAdapter;

public class ArticleDetailsAdapter extends RDBaseAdapter<ListStateItem<Object>>{
	/** 评论按钮点击事件监听 */
	CommentBtnClickListener commentBtnClickListener;
	
	public void setCommentBtnClickListener(
			CommentBtnClickListener commentBtnClickListener) {
		this.commentBtnClickListener = commentBtnClickListener;
	}

	/** 阅读详情viewTypes **/
	public enum ArticleDetailsItemType{
		/** 评论栏 **/
		TYPE_COMMENT_SUB_TITLE,
		/** 评论内容  **/
		TYPE_COMMENT,
		/** 评论为空   **/
		TYPE_COMMENT_EMPTY;
	}
	
	public ArticleDetailsAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes straight from the item, so it must be a valid ArticleDetailsItemType
		// ordinal.
		return getItem(position).viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			int type = getItemViewType(position);
			// Maps the stored ordinal back to a constant, e.g. 1 gives TYPE_COMMENT; a value
			// outside 0..2 throws here.
			ArticleDetailsItemType itemType = ArticleDetailsItemType.values()[type];
			switch (itemType) {
			case TYPE_COMMENT_SUB_TITLE:
				convertView = new CommentSubTitleCell(context);
				break;
			case TYPE_COMMENT:
				CommentCell commentCell = new CommentCell(context);
				commentCell.setBtnClickListener(commentBtnClickListener);
				convertView = commentCell;
				break;
			case TYPE_COMMENT_EMPTY:
				convertView = new ArticleCommentEmptyCell(context);
				break;
			}
		}
		
		try {
			if (convertView instanceof ListCell) {
				ListCell cell = (ListCell) convertView;
				cell.bindItem(getItem(position), position, this);
			}
		} catch (Exception e) {

		}
		
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per constant keeps recycled cells of one kind away from rows of another.
		return ArticleDetailsItemType.values().length;
	}
}
