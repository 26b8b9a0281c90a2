/*
 * Lists the articles the current user has favourited, page by page, in a RecommendAdapter.
 * loadData requests page 1 for the user id from UserMgr, and onLoadMore requests the current page.
 * responseCallback turns each ArticleBean into a ListStateItem with a row type, replaces or
 * appends the rows, and moves page on. eventListener is added in initViews and removed on detach;
 * it keeps the list in step with favourite changes made on other screens. A tapped row opens its
 * article.
 */
package com.zenrafen.android.view.mine.subpage;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.adapter.RecommendAdapter.RecommendItemType;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_UserArticle;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * Tab "八卦" of the favourites pager: the articles the current user has favourited, 20 a page.
 * An article un-favourited elsewhere (event 8193, arg1 0) leaves the list at once; a new
 * favourite (arg1 1) reloads the first page.
 */
public class MyFavoritesArticleListView extends BaseListView implements
		AdapterView.OnItemClickListener {
	/**
	 * Page for the next request. loadData resets it to 1, and it moves on only after a good,
	 * non-cached answer.
	 */
	int page = 1;
	int pageSize = 20;
	/**
	 * Each row is a ListStateItem that pairs an ArticleBean with its row type.
	 */
	RecommendAdapter adapter = new RecommendAdapter(getContext());

	public MyFavoritesArticleListView(Context context, ViewParam params) {
		super(context, params);
	}

	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(int what, int arg1, int arg2, Object data) {
			// Other events are ignored, and so are 8193 events whose data is not an ArticleBean.
			if (what != 8193 || !(data instanceof ArticleBean))
				return;
			if (arg1 == 1) {
				// A new favourite is not inserted in place; the first page is fetched again
				// instead.
				loadData();
				return;
			}
			String articleId = ((ArticleBean) data).articleId;
			for (ListStateItem item : adapter.getData()) {
				// An empty id never matches, so such an event removes nothing.
				if (item.data instanceof ArticleBean && !StringUtil.isEmpty(articleId)
						&& articleId.equals(((ArticleBean) item.data).articleId)) {
					adapter.removeItem(item);
					adapter.notifyDataSetChanged();
					if (adapter.getCount() == 0) {
						showContentState(ContentStateType.Empty, 0, null);
					}
					// Stopping at the first match removes at most one row and ends the loop over
					// the list that was just changed.
					break;
				}
			}
		}
	};

	JSONResponse responseCallback = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int errCode, String errMsg, boolean fromCache) {
			// The indicators are reset up front so that every answer ends refresh and load-more.
			hideContentState();
			listLayout.refreshComplete();
			listLayout.loadMoreFinish(false, false);
			if (response != null && errCode == 0) {
				JSONObject data = response.optJSONObject("data");
				long total = data.optLong("total");
				ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
				ArrayList<ArticleBean> list = ArticleBean.parseList(data.optJSONArray("articles"));
				if (list != null) {
					for (ArticleBean article : list) {
						// Every entry in this list is a favourite, so the flag is set before the
						// row is drawn.
						article.isFavorite = true;
						// listType 1 to 5 picks the row layout, as in the other article lists.
						int type = 0;
						// For example, listType 3 becomes ARTICLE_VIDEO's ordinal, while 1 or any
						// value outside 2 to 5 keeps the type at 0.
						switch (article.listType) {
							case 2:
								type = RecommendItemType.ARTICLE_SMALL_COVER.ordinal();
								break;
							case 3:
								type = RecommendItemType.ARTICLE_VIDEO.ordinal();
								break;
							case 4:
								type = RecommendItemType.ARTICLE_AUDIO.ordinal();
								break;
							case 5:
								type = RecommendItemType.ARTICLE_FEEDUGC.ordinal();
								break;
						}
						items.add(new ListStateItem(article, type));
					}
				}

				// Page 1 replaces the list. An empty first page shows the Empty state.
				if (page == 1) {
					adapter.clearItems();
					adapter.addItems(items);
					adapter.notifyDataSetInvalidated();
					if (items.size() == 0) {
						showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					adapter.addItems(items);
					adapter.notifyDataSetChanged();
				}

				// Cached responses never enable load-more or advance the page.
				boolean hasMore = page * pageSize < total && !fromCache;
				listLayout.loadMoreFinish(false, hasMore);
				if (hasMore) {
					page += 1;
				}
			} else if (page == 1 && adapter.getCount() == 0) {
				showContentState(errCode == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr, 0, null);
			}
		}
	};

	@Override
	public String getViewName() {
		return "MyFavoritesArticleListView";
	}

	@Override
	protected void showContentState(ContentStateType state, int errCode, String errMsg) {
		if (StringUtil.isEmpty(errMsg) && state == ContentStateType.Empty) {
			// The default empty text applies only when no message was passed in.
			errMsg = RT.getString(R.string.my_favorite_article_empty);
		}
		super.showContentState(state, errCode, errMsg);
	}

	@Override
	public void onContentStateChanged(ContentStateType state, View v) {
		super.onContentStateChanged(state, v);
		// Loading is excluded because loadData shows it itself, and Empty is excluded as well.
		if (state != ContentStateType.Loading && state != ContentStateType.Empty)
			loadData();
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		// Asks for the current page for UserMgr's user id; only a good answer advances page.
		API_UserArticle.fetchFavoriteArticleList(UserMgr.getInstance().getUserId(), page, pageSize,
				responseCallback, false, false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Pull-to-refresh is allowed only when listView itself is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void initViews() {
		super.initViews();
		headerLayout.setVisibility(View.GONE);
		adapter.parentView = this;
		adapter.showSubDivider = false;
		listView.setAdapter(adapter);
		listLayout.setAutoLoadMore(false);
		listView.setOnItemClickListener(new OnItemClickProxy(this));
		// Paired with the removal in onDetachedFromWindow.
		EventManager.getInstance().addListener(8193, eventListener);
	}

	@Override
	public void loadData() {
		// Loading shows only on the first load or over an error or Empty state, so a refresh keeps
		// the listed rows visible.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		// Page 1 makes the callback replace the adapter contents instead of appending.
		page = 1;
		API_UserArticle.fetchFavoriteArticleList(UserMgr.getInstance().getUserId(), page, pageSize,
				responseCallback, !isLoaded(), true);
		super.loadData();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering here stops EventManager from calling a view that has left the window.
		EventManager.getInstance().removeListener(8193, eventListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast expects every row to be a ListStateItem; a null item is skipped.
		ListStateItem item = (ListStateItem) parent.getAdapter().getItem(position);
		if (item != null && item.data instanceof ArticleBean) {
			ViewGT.openArticleDetails(getController(), (ArticleBean) item.data);
		}
	}
}
