package com.zenrafen.android.view.community;

import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter$RecommendItemType;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ContentStateLayout$ContentStateType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

class CommunityEliteView$1 implements JSONResponse {
	
	final CommunityEliteView view;
	
	 CommunityEliteView$1(CommunityEliteView communityelitelayout) {
		view = communityelitelayout;
	}

	@Override
	public  void onResponse(JSONObject jsonObj, int errCode, String message, boolean noLoadMore) {
		// Cleared up front; the error and empty paths show a panel again.
		view.hideContentState();
		view.listLayout.refreshComplete();
		view.listLayout.loadMoreFinish(false, false);
		if(jsonObj == null || errCode != 0) {
			// A panel is shown only when the first page fails with an empty adapter; errCode -2
			// gives NetErr, others LoadErr.
			if (view.pageIndex == 1 && view.adapter.getCount() == 0) {
				ContentStateLayout$ContentStateType type = errCode == -2 ? ContentStateLayout$ContentStateType.NetErr
						: ContentStateLayout$ContentStateType.LoadErr;
				view.showContentState(type, 0, null);
			}
			return;
		}
		
		// Topics are rebuilt on the first page; later pages add to the same list.
		if(view.pageIndex == 1) {
			if(view.topics == null) {
				view.topics = new ArrayList<TopicBean>();
			}else {
				view.topics.clear();
			}
		}
		JSONObject jsonData = jsonObj.optJSONObject("data");
		long total = jsonData.optLong("total");
		JSONArray jsonResources = jsonData.optJSONArray("resources");

		ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
		for (int i = 0; i < jsonResources.length(); i++) {
			JSONObject jsonResource = jsonResources.optJSONObject(i);
			if(jsonResource == null) continue;
			int resourceType = jsonResource.optInt("type");
			JSONObject jsonObject = jsonResource.optJSONObject("resource");
			if(jsonObject == null) continue;
			// Type 2 topics go to the header, type 1 articles and type 3 ads to the list; other
			// types are skipped.
			switch (resourceType) {
			case 2:
				TopicBean topicBean = new TopicBean().fillFromJson(jsonObject);
				view.topics.add(topicBean);
				break;
			case 1:
				ArticleBean articleBean = new ArticleBean().fillFromJson(jsonObject);
				int articleType = 0;
				// listType picks the cell; other values keep view type 0.
				switch(articleBean.listType) {
				case 1:
					articleType = RecommendAdapter$RecommendItemType.ARTICLE_BIG_COVER.ordinal();
					break;
				case 2:
					articleType = RecommendAdapter$RecommendItemType.ARTICLE_SMALL_COVER.ordinal();
					break;
				case 3:
					articleType = RecommendAdapter$RecommendItemType.ARTICLE_VIDEO.ordinal();
					break;
				case 4:
					articleType = RecommendAdapter$RecommendItemType.ARTICLE_AUDIO.ordinal();
					break;
				case 5:
					articleType = RecommendAdapter$RecommendItemType.ARTICLE_FEEDUGC.ordinal();
					break;
				}
				ListStateItem<ArticleBean> articleListItem = new ListStateItem<ArticleBean>(articleBean);
				articleListItem.viewType = articleType;
				items.add(articleListItem);
				break;
			case 3:
				ADBean adBean = new ADBean().fillFromJson(jsonObject);

				ListStateItem<ADBean> adItem = new ListStateItem<ADBean>(adBean,RecommendAdapter$RecommendItemType.AD_SMALL.ordinal());
				items.add(adItem);
				break;
			}
			
		}
		
		// An empty first page shows the Empty panel and keeps the old rows.
		if (view.pageIndex == 1) {
			if ( items != null && items.size() > 0) {
				view.adapter.clearItems();
				view.adapter.addItems(items);
				view.adapter.notifyDataSetInvalidated();
				 // The header is refreshed only here, after a non-empty first page.
				 view.refreshTopics();
			} else
				view.showContentState(ContentStateLayout$ContentStateType.Empty, 0,null);
		} else {
			view.adapter.addItems(items);
			view.adapter.notifyDataSetChanged();
		}

		// Example: pageIndex 1, pageSize 20, total 20: 20 < 20 fails, so load more closes.
		boolean hasMore = (view.pageIndex * view.pageSize < total && !noLoadMore);
		view.listLayout.loadMoreFinish(false, hasMore);
		if(hasMore)
			view.pageIndex++;
		return ;
	
	}

}
