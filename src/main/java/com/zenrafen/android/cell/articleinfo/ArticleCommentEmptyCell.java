/*
 * Row for a comment list with no comments, showing the text carried in a ListStateItem's data.
 */
package com.zenrafen.android.cell.articleinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;

/**
 * The row shown when an article has no comments; its text is the item's data, e.g. "暂无回复".
 */
public class ArticleCommentEmptyCell extends LinearLayout implements ListCell {

	private TextView tipText;

	public ArticleCommentEmptyCell(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.cell_article_comment_empty, this);
		tipText = (TextView) findViewById(R.id.tv_tip);
	}

	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		// With no ListStateItem, or with null data, the text is left unchanged, so the layout's
		// default or the previous text stays.
		if (obj instanceof ListStateItem && ((ListStateItem) obj).data != null) {
			tipText.setText(((ListStateItem) obj).data.toString());
		}
	}
}
