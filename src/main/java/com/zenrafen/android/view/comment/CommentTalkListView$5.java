package com.zenrafen.android.view.comment;

import com.zenrafen.android.adapter.ArticleDetailsAdapter;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.CommentBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

class CommentTalkListView$5 implements JSONResponse {
	
	final CommentTalkListView view;

	CommentTalkListView$5(CommentTalkListView commenttalklistview) {
		view = commenttalklistview;
	}

	@Override
	public void onResponse(JSONObject jsonObj, int errCode, String message,
			boolean noLoadMore) {

		// Both are stopped first so spinners end on errors and exceptions too; success calls
		// loadMoreFinish again.
		view.refreshLayout.refreshComplete();
		view.refreshLayout.loadMoreFinish(false, false);
		try {
			// Errors leave the list as it was, with load more closed.
			if(jsonObj == null || errCode != 0)return;
			ArrayList<ListStateItem<Object>> items = new ArrayList<ListStateItem<Object>>();
			long total = 0;
			JSONObject jsonData = jsonObj.optJSONObject("data");
			if(jsonData != null){
				total = jsonData.optLong("total");
				JSONArray comments = jsonData.optJSONArray("comments");
				if(comments != null){
					ListStateItem<Object> item;
					for(int i = 0;i < comments.length();i++){
						JSONObject  obj = comments.optJSONObject(i);
						if(obj != null){
							CommentBean com = new CommentBean().fillFromJson(obj);
							item = new ListStateItem<Object>(com);
							item.viewType = ArticleDetailsAdapter.ArticleDetailsItemType.TYPE_COMMENT.ordinal();
							items.add(item);
						}
					}
				}
			}
			
			
			// Page 1 replaces the list, even with an empty result; later pages append.
			if (view.pageIndex == 1) {
				view.adapter.clearItems();
				view.adapter.addItems(items);
				view.adapter.notifyDataSetInvalidated();
			} else {
				view.adapter.addItems(items);
				view.adapter.notifyDataSetChanged();
			}

			// Example: pageIndex 2, pageSize 20, total 45: 40 < 45, so pageIndex becomes 3.
			boolean hasMore = view.pageIndex * view.pageSize < total && !noLoadMore;
			view.refreshLayout.loadMoreFinish(false, hasMore);
			if(hasMore)view.pageIndex++;
			
		} catch (Exception e) {

		}
	
	
	
	}

}
