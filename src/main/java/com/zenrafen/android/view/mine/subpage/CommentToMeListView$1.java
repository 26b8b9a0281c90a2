package com.zenrafen.android.view.mine.subpage;

import com.zenrafen.android.logic.bean.msg.MessageBaseBean;

import org.lorralix.runtime.event.EventListener;

/**
 * Listener registered for four event codes; only 12289 and 12290 are acted on.
 */
class CommentToMeListView$1 implements EventListener {
	final CommentToMeListView listView;

	CommentToMeListView$1(CommentToMeListView view) {
		this.listView = view;
	}

	@Override
	public void onEvent(int action, int subAction, int status, Object data) {
		switch (action) {
		case 12289:
			try {
				// 12289 only redraws the current rows.
				this.listView.adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case 12290:
			try {
				// 12290 carries the message. Only comment-type messages pull the list to refresh.
				// Data of another type, or null, throws and is ignored.
				MessageBaseBean msg = (MessageBaseBean) data;
				if ("COMMENT".equals(msg.type)
						|| "COMMENT_REPLY".equals(msg.type)) {
					this.listView.listLayout.autoRefresh();
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}

	}
}
