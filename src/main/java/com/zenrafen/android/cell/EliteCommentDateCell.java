/*
 * A list row that shows two strings from a ListStateItem whose data is a String array: element 0
 * goes into tv_date and element 1 into tv_time.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;

/**
 * 精选评论的日期行：item.data 是 {短日期, 时间描述}
 */
public class EliteCommentDateCell extends LinearLayout implements ListCell {

	private TextView dateText;
	private TextView timeText;

	public EliteCommentDateCell(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.cell_elite_comment_date, this);
		dateText = (TextView) findViewById(R.id.tv_date);
		timeText = (TextView) findViewById(R.id.tv_time);
	}

	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		// Any other item leaves the previous texts in place, because a recycled row is not
		// cleared. The array needs at least two elements, or the indexing below throws.
		if (obj instanceof ListStateItem && ((ListStateItem) obj).data instanceof String[]) {
			String[] date = (String[]) ((ListStateItem) obj).data;
			dateText.setText(date[0]);
			timeText.setText(date[1]);
		}
	}
}
