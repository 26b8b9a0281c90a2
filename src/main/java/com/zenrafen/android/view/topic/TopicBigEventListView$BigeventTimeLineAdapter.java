package com.zenrafen.android.view.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.bigevent.BigEventDateCell;
import com.zenrafen.android.cell.bigevent.BigEventDateFirstCell;
import com.zenrafen.android.cell.bigevent.BigEventEmptyCell;
import com.zenrafen.android.cell.bigevent.BigEventNodeCell;

import org.lorralix.RDBaseAdapter;

public class TopicBigEventListView$BigeventTimeLineAdapter extends
		RDBaseAdapter<ListStateItem> {
	public TopicBigEventListView$BigeventTimeLineAdapter(Context context) {
		super(context);
	}

	/**
	 * A null item maps to 0, which is DATE_FIRST.
	 */
	public int getItemViewType(int position) {
		ListStateItem item = (ListStateItem) this.getItem(position);
		return item != null ? item.viewType : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (convertView == null) {
			// pick the cell class from the item's view type
			int loader = this.getItemViewType(position);
			TopicBigEventListView$BigeventTimeLineAdapter$TimeLineItemType type = TopicBigEventListView$BigeventTimeLineAdapter$TimeLineItemType
					.values()[loader];
			switch (type) {
			case DATE:
				cell = new BigEventDateCell(this.context);
				break;
			case DATE_FIRST:
				cell = new BigEventDateFirstCell(this.context);
				break;
			case EVENT:
				cell = new BigEventNodeCell(this.context);
				break;
			case EMPTY:
				cell = new BigEventEmptyCell(this.context);
			}
		}

		try {
			// A binding failure is logged rather than thrown, so that row shows an unbound or
			// recycled cell and the list keeps drawing.
			if (cell instanceof ListCell) {
				((ListCell) cell).bindItem(this.getItem(position), position,
						this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cell;
	}

	public int getViewTypeCount() {
		// This must equal the number of enum values, because ListView requires every type to lie
		// in 0 to count-1.
		return TopicBigEventListView$BigeventTimeLineAdapter$TimeLineItemType
				.values().length;
	}
}
