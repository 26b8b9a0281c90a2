package com.zenrafen.android.view.topic;

/**
 * The ordinals are stored in ListStateItem.viewType, so reordering these values changes which cell
 * each row gets.
 */
public enum TopicBigEventListView$BigeventTimeLineAdapter$TimeLineItemType {
	DATE_FIRST, DATE, EVENT, EMPTY;

	private TopicBigEventListView$BigeventTimeLineAdapter$TimeLineItemType() {
	}
}
