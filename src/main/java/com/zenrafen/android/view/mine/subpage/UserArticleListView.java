/*
 * Shows a paged list of published articles inside a BaseListView, with a header row of
 * configurable height that holds a pull-to-refresh indicator. loadData resets to page 1 and
 * fetches, while onLoadMore fetches the current page. Both hand their results to the shared
 * responseCallback, which fills the adapter and advances page. sourceType, sourceIndex and
 * headerHeight come from viewParam in initViews, so initViews must run before any fetch. Tapping
 * an article row opens its detail view.
 */
package com.zenrafen.android.view.mine.subpage;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.adapter.RecommendAdapter.RecommendItemType;
import com.zenrafen.android.logic.api.API_UserArticle;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.topic.TopicView.SubListRefreshListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrClassicDefaultHeader;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UserArticleListView extends BaseListView implements AdapterView.OnItemClickListener {

	/**
	 * Shared by every response; initViews repoints its context and parent view and attaches it to
	 * listView.
	 */
	RecommendAdapter adapter = new RecommendAdapter(getContext());
	public RelativeLayout headerContainer;
	/**
	 * Read from viewParam.objectType; it sets both the header row height and the top padding of
	 * the content state views.
	 */
	int headerHeight = 0;
	PtrClassicDefaultHeader refreshHeader;
	SubListRefreshListener refreshListener;

	/**
	 * Filled from viewParam in initViews and sent unchanged with every fetch.
	 */
	int sourceIndex = 1;
	String sourceType = null;

	public UserArticleListView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	protected void showContentState(ContentStateType state, int error_code,
			String error_message) {
		super.showContentState(state, error_code, error_message);
	}

	/**
	 * Next page to request; page 1 means the response replaces the list instead of appending to
	 * it.
	 */
	int page = 1;

	int pageSize = 20;

	JSONResponse responseCallback = new JSONResponse() {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void onResponse(JSONObject responseObject,
				int errorCode, String errorMsg, boolean sourceCache) {
			// The refresh and load-more indicators are stopped before anything else, so they end
			// even when the request failed.
			hideContentState();
			listLayout.refreshComplete();
			listLayout.loadMoreFinish(false, false);
			if (responseObject == null
					|| errorCode != 0) {
				// A failure replaces the screen with an error state only when nothing is shown
				// yet; a failed later page leaves the existing rows in place. Error code -2
				// selects NetErr and any other failure selects LoadErr.
				if (page == 1&&adapter.getCount()==0) {
					ContentStateType dpLayout;
					if (errorCode == -2) {
						dpLayout = ContentStateType.NetErr;
					} else {
						dpLayout = ContentStateType.LoadErr;
					}
					showContentState(dpLayout, 0, null);
				}
				return;
			}
			// 填充列表
			JSONObject dataObj=  responseObject.optJSONObject("data");
			long total=dataObj.optLong("total");
			JSONArray items=dataObj.optJSONArray("articles");

			List array = new ArrayList<Object>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.optJSONObject(i);
				if (o != null) {
					int viewtype = 0;
					Object bean = new ArticleBean()
							.fillFromJson(o);
					ArticleBean article=(ArticleBean)bean;
					// listType picks the row layout: 1 big cover, 2 small cover, 3 video, 4 audio,
					// 5 ARTICLE_FEEDUGC. Any other value falls back to view type 0.
					switch (article.listType) {
					case 1:
						viewtype = RecommendItemType.ARTICLE_BIG_COVER
								.ordinal();
						break;
					case 2:
						viewtype = RecommendItemType.ARTICLE_SMALL_COVER
								.ordinal();
						break;
					case 3:
						viewtype = RecommendItemType.ARTICLE_VIDEO.ordinal();
						break;
					case 4:
						viewtype = RecommendItemType.ARTICLE_AUDIO.ordinal();
						break;
					case 5:
						viewtype = RecommendItemType.ARTICLE_FEEDUGC.ordinal();
						break;
					default:
						viewtype = 0;
						break;
					}
					ListStateItem<Object> item = new ListStateItem<Object>(
							bean);
					item.viewType = viewtype;
					array.add(item);
				}
			}

			// A first page clears the old rows and scrolls back to the top, and an empty first
			// page shows the Empty state.
			if (page == 1) {
				adapter.clearItems();
				adapter.addItems(array);
				listView.setSelectionFromTop(0, 0);
				adapter.notifyDataSetChanged();
				if (array.size() == 0) {
					showContentState(ContentStateType.Empty, 0, null);
				}
			} else {
				adapter.addItems(array);
				adapter.notifyDataSetChanged();
			}
			// More pages exist while the rows requested so far are fewer than total, and never for
			// a cached response. With pageSize 20 and total 45, page 1 gives 20<45 and page
			// becomes 2. Page 2 gives 40<45 and page becomes 3. Page 3 gives 60<45, which is
			// false, so load-more stops.
			boolean hasData = pageSize * page < total && !sourceCache;
			listLayout.loadMoreFinish(false, hasData);
			if (hasData) {
				page++;
			}

		}
	};

	@Override
	public void onContentStateChanged(ContentStateType state, View contentLayout) {
		super.onContentStateChanged(state, contentLayout);
		// 重试
		if (state == ContentStateType.Loading
				|| state == ContentStateType.Empty) {
		} else {
			loadData();
		}
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
			// Uses page as already advanced by the previous response, so it requests the next page
			// not yet shown.
			API_UserArticle.fetchPublishArticleList(sourceType,sourceIndex,
					page, pageSize, responseCallback, false, false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Tests listView instead of the content argument when deciding whether a pull-down may
		// start.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView,
				header);
	}

	@Override
	public String getViewName() {
		return "UserArticleListView";
	}

	@Override
	public void initViews() {
		super.initViews();
		// 初始化adapter
		adapter.context = getContext();
		adapter.parentView =this;
		adapter.showFooter = true;
		adapter.showDivider = true;
		adapter.showSubDivider = false;
		headerLayout.setVisibility(View.GONE);
		// 下拉刷新
		listLayout.setPullToRefresh(false);
		// 初始化列表
		headerHeight = viewParam.objectType;
		// The refresh header is aligned to the bottom of this container, so it sits in the lower
		// part of the header row.
		headerContainer = new RelativeLayout(getContext());
		{
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
			headerContainer.setLayoutParams(params);
			headerContainer.setBackgroundResource(R.color.black_p20);
		}
		listView.addHeaderView(headerContainer);
		refreshHeader = new PtrClassicDefaultHeader(getContext());

		{
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			headerContainer.addView(refreshHeader, params2);
		}
		listLayout.addPtrUIHandler(refreshHeader);

		// A 10dp spacer header separates the header row from the first article.
		View space = new View(getContext());
		{
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					PhoneUtil.dip2px(10.0f, getContext()));
			space.setLayoutParams(params);
			space.setBackgroundResource(R.color.black_p20);
		}
		listView.addHeaderView(space);
		listView.setAdapter(adapter);
		listView.setBackgroundResource(R.color.white);
		sourceIndex = viewParam.index;
		sourceType=viewParam.type;
		refreshListener = (SubListRefreshListener) viewParam.data1;

		listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
		if (contentStateLayout != null) {
			// Pushes the loading, error and empty views below the header area.
			contentStateLayout.contentContainer.setPadding(0, headerHeight, 0, 0);
		}

	}

	@Override
	public void loadData() {
		// The Loading state covers the list only on the first load or when a state view is already
		// showing, so a refresh over existing rows keeps them visible.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		page = 1;
		API_UserArticle.fetchPublishArticleList(sourceType,sourceIndex,
				page, pageSize, responseCallback, !isLoaded(), true);
		super.loadData();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The two header views shift positions, and parent.getAdapter() is the list's
		// header-wrapping adapter. Header rows added this way return a null item, so the null
		// check skips taps on them.
		ListStateItem bean = ((ListStateItem) parent
				.getAdapter().getItem(position));
		if (bean != null) {
			if (bean.data != null) {
				if (bean.data instanceof ArticleBean) {
					ViewGT.openArticleDetails(getController(), (ArticleBean)bean.data);
				}
			}
		}
	}
}
