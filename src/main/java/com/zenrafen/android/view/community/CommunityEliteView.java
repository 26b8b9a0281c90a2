/*
 * Lists a community feed of articles and ads under a header of topics, all taken from
 * API_Community.getEliteResourceList. loadData() restarts at page 1 and onLoadMore() asks for
 * pageIndex. Both send replies to ResourceResponse, which splits resources by type into topics for
 * topicsHeader and rows for the adapter, then moves pageIndex on. Content-state views cover the
 * loading, error and empty cases, and any state other than Loading triggers a reload. Tapping a
 * row opens an article, a topic or an ad link.
 */
package com.zenrafen.android.view.community;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.cell.CommunityEliteTopicsHeader;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.api.API_Community;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * 社区精华列表页面
 */
public class CommunityEliteView extends BaseListView implements View.OnClickListener, AdapterView.OnItemClickListener {

	RecommendAdapter adapter;
	int pageIndex = 1, pageSize = 20;
	ArrayList<TopicBean> topics;
	CommunityEliteTopicsHeader topicsHeader;

	public CommunityEliteView(Context context, ViewParam viewParam) {
		super(context, viewParam);
		// Created in the constructor because init() attaches it to the list and ResourceResponse
		// fills it.
		adapter = new RecommendAdapter(getContext());
	}

	@Override
	public String getViewName() {
		return "CommunityEliteView";
	}

	@Override
	public void onContentStateChanged(ContentStateType type, View view) {
		super.onContentStateChanged(type, view);
		// Any state other than Loading, such as an error or empty view, reloads from page 1.
		// loadData() itself switches to Loading, which this check ignores, so the call does not
		// repeat itself.
		if (type != ContentStateType.Loading) {
			loadData();
		}
	}

	JSONResponse resHandler = new ResourceResponse(this);

	@Override
	public void onLoadMore(LoadMoreContainer arg0) {
		API_Community.getEliteResourceList(pageIndex, pageSize, ofCurrentLoad(resHandler),
				false, false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout arg0) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void init() {
		super.init();
		headerLayout.setVisibility(View.GONE);
		listView.setOnItemClickListener(new OnItemClickProxy(this));
		topicsHeader = new CommunityEliteTopicsHeader(getContext());
		// The topics header is added before setAdapter. It shows the topics collected from page 1.
		listView.addHeaderView(topicsHeader);
		listView.setAdapter(adapter);
		listLayout.setRefreshEnabled(true);
		adapter.parentView = this;
	}

	@Override
	public void loadData() {
		// The full Loading state is shown on the first load, or while a content-state view is up.
		// A later refresh keeps the current rows on screen.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		pageIndex = 1;
		beginLoad();
		// isLoaded() is read before super.loadData(), so the fourth argument is true only on the
		// first load.
		API_Community.getEliteResourceList(pageIndex, pageSize, ofCurrentLoad(resHandler),
				isLoaded() == false ? true : false, true);
		super.loadData();
	}

	@Override
	public void onClick(View v) {
		// Repeated taps that ClickUtil counts as fast clicks are ignored.
		if (ClickUtil.isFastClick())
			return;
		switch (v.getId()) {
		case R.id.base_title_header_search:
			ViewGT.openSearch(getController(), "", false);

			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		try {
			// The position is resolved through the adapter view's own adapter, which for a
			// ListView with a header view also counts the header rows. A row without ListStateItem
			// data is ignored.
			ListStateItem<?> state = (ListStateItem<?>) adapterView
					.getAdapter().getItem(position);
			if (state == null || state.data == null)
				return;
			if (state.data instanceof ArticleBean) {
				ViewGT.openArticleDetails(getController(), (ArticleBean) state.data);
			}
			else if (state.data instanceof TopicBean) {
				ViewGT.openTopic(getController(), (TopicBean) state.data);
			}
			else if (state.data instanceof ADBean) {
				// start mode 2 opens the link as a web page
				if (((ADBean) state.data).startMode == 2) {
					ViewGT.openUrl(this.getContext(),
							((ADBean) state.data).outLink);
				} else {
					LinkScheme
							.open(this.getContext(),
									((ADBean) state.data).outLink, true);
				}

				// Either way of opening the ad is followed by this click event.
				DLOG.onEvent(UMConstant.AdClick, "community_elite");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	/**
	 * Called only after page 1 has filled the adapter, and pushes the collected topics into the
	 * header.
	 */
	public void refreshTopics() {
		topicsHeader.setTopics(topics);
	}

	static class ResourceResponse implements JSONResponse {
	
		final CommunityEliteView view;
	
		 ResourceResponse(CommunityEliteView communityelitelayout) {
			view = communityelitelayout;
		}

		@Override
		public  void onResponse(JSONObject jsonObj, int errCode, String message, boolean noLoadMore) {
			// Indicators are reset before the error check, so every reply starts with load more
			// closed.
			view.hideContentState();
			view.listLayout.refreshComplete();
			view.listLayout.loadMoreFinish(false, false);
			if(jsonObj == null || errCode != 0) {
				// A failed first page shows a full error view only when nothing is listed yet:
				// errCode -2 maps to NetErr and any other failure to LoadErr. A failed later page
				// reopens load more, so the same pageIndex can be requested again.
				if (view.pageIndex == 1 && view.adapter.getCount() == 0) {
					ContentStateType type = errCode == -2 ? ContentStateType.NetErr
							: ContentStateType.LoadErr;
					view.showContentState(type, 0, null);
				}
				if (view.pageIndex > 1) {
					view.listLayout.loadMoreFinish(false, true);
				}
				return;
			}
		
			// Page 1 starts a fresh topic list. Topics from later pages are appended, but they
			// reach the header only when refreshTopics() next runs.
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
				// Resource type 2 is a topic for the header, type 1 an article row and type 3 a
				// small ad row. Other types are skipped.
				switch (resourceType) {
				case 2:
					TopicBean topicBean = new TopicBean().fillFromJson(jsonObject);
					view.topics.add(topicBean);
					break;
				case 1:
					ArticleBean articleBean = new ArticleBean().fillFromJson(jsonObject);
					int articleType = 0;
					// listType 1 to 5 picks the article layout. Any other value leaves articleType
					// at 0, the first RecommendItemType ordinal.
					switch(articleBean.listType) {
					case 1:
						articleType = RecommendAdapter.RecommendItemType.ARTICLE_BIG_COVER.ordinal();
						break;
					case 2:
						articleType = RecommendAdapter.RecommendItemType.ARTICLE_SMALL_COVER.ordinal();
						break;
					case 3:
						articleType = RecommendAdapter.RecommendItemType.ARTICLE_VIDEO.ordinal();
						break;
					case 4:
						articleType = RecommendAdapter.RecommendItemType.ARTICLE_AUDIO.ordinal();
						break;
					case 5:
						articleType = RecommendAdapter.RecommendItemType.ARTICLE_FEEDUGC.ordinal();
						break;
					}
					ListStateItem<ArticleBean> articleListItem = new ListStateItem<ArticleBean>(articleBean);
					articleListItem.viewType = articleType;
					items.add(articleListItem);
					break;
				case 3:
					ADBean adBean = new ADBean().fillFromJson(jsonObject);

					ListStateItem<ADBean> adItem = new ListStateItem<ADBean>(adBean,RecommendAdapter.RecommendItemType.AD_SMALL.ordinal());
					items.add(adItem);
					break;
				}
			
			}
		
			if (view.pageIndex == 1) {
				// An empty first page shows the Empty state and leaves both the old rows and the
				// header untouched.
				if ( items != null && items.size() > 0) {
					view.adapter.clearItems();
					view.adapter.addItems(items);
					view.adapter.notifyDataSetInvalidated();
					 view.refreshTopics();
				} else
					view.showContentState(ContentStateType.Empty, 0,null);
			} else {
				view.adapter.addItems(items);
				view.adapter.notifyDataSetChanged();
			}

			// Same paging rule as the comment list. With pageSize 20 and total 30, page 1 gives 20
			// < 30, so pageIndex becomes 2. Page 2 gives 40, which is not below 30, so load more
			// closes.
			boolean hasMore = (view.pageIndex * view.pageSize < total && !noLoadMore);
			view.listLayout.loadMoreFinish(false, hasMore);
			if(hasMore)
				view.pageIndex++;
			return ;
	
		}

	}
}
