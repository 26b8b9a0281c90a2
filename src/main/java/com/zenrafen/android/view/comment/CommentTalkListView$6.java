package com.zenrafen.android.view.comment;

import android.view.View;
import android.widget.AdapterView;

class CommentTalkListView$6 implements AdapterView.OnItemClickListener {
	final CommentTalkListView view;
	
	CommentTalkListView$6(CommentTalkListView commenttalklistview) {
		
		view = commenttalklistview;
		
	}


	/**
	 * Row taps do nothing; replies start from the adapter's button listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long id) {
		
	}

}
