/*
 * Lists the articles the current user has published, paged through
 * API_UserArticle.fetchPublishArticleList with UserMgr's user id, and opens an article's details
 * when its row is tapped. loadData resets page to 1; onLoadMore asks for the current page.
 * ListResponse wraps each parsed ArticleBean in a ListStateItem whose viewType follows its
 * listType, then replaces or appends rows and advances page while more remain. Deleting runs
 * through a chain: deleteClickListener opens a one-entry ActionSheet, DeleteSheetListener calls
 * API_Article.delete, and DeleteResponse removes the matching row or shows a toast.
 */
package com.zenrafen.android.view.mine.subpage;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_UserArticle;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import com.zenrafen.android.adapter.RecommendAdapter.RecommendItemType;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;
import com.zenrafen.android.dialog.ActionSheet;
import java.util.List;
import org.lorralix.util.ClickUtil;
import com.zenrafen.android.dialog.BaseDialog.OnActionSheetSelected;
import com.zenrafen.android.logic.api.API_Article;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.widget.ToastHelper;

public class MyCreateArticleView extends BaseListView implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The next page to request, counted from 1; loadData resets it and ListResponse advances it.
	 */
	int page = 1;
	int pageSize = 20;
	/**
	 * Rows are ListStateItem wrappers whose data field holds the ArticleBean.
	 */
	RecommendAdapter adapter = new RecommendAdapter(getContext());

	public MyCreateArticleView(Context context, ViewParam params) {
		super(context, params);
	}

	JSONResponse responseCallback = new ListResponse(this);

	@Override
	public String getViewName() {
		return "MyCreateArticleView";
	}

	@Override
	protected void showContentState(ContentStateType state, int errCode, String errMsg) {
		if (contentStateLayout != null) {
			if (StringUtil.isEmpty(errMsg) && state == ContentStateType.Empty) {
				// An Empty state with no message gets a default string resource as its text.
				errMsg = RT.getString(2131427381);
			}
			super.showContentState(state, errCode, errMsg);
		}
	}

	@Override
	public void onContentStateChanged(ContentStateType state, View strategyView) {
		super.onContentStateChanged(state, strategyView);
		// Any state other than Loading or Empty, such as an error state, starts a fresh first-page
		// load.
		if (state != ContentStateType.Loading && state != ContentStateType.Empty)
			loadData();
	}

	// 加载更多
	@Override
	public void onLoadMore(LoadMoreContainer frame) {
			// Asks for the current page without resetting it, so after page 1 this continues at
			// page 2 or beyond.
			API_UserArticle.fetchPublishArticleList(
					UserMgr.getInstance().getUserId(), 1, page,
					pageSize, responseCallback, false, false);
	}

	// 刷新列表
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
								   View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void init() {
		super.init();
		// Hides the header, tells the adapter which view owns it, and turns off its sub dividers
		// before attaching it.
		headerLayout.setVisibility(View.GONE);
		adapter.parentView = this;
		adapter.showSubDivider = false;
		listView.setAdapter(adapter);
		listLayout.setAutoLoadMore(false);
		listView.setOnItemClickListener(new OnItemClickProxy(this));
	}

	// 获取数据
	@Override
	public void loadData() {
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		// Resetting first makes ListResponse replace the adapter's items instead of appending to
		// them.
		page = 1;
			API_UserArticle.fetchPublishArticleList(
					UserMgr.getInstance().getUserId(), 1, page,
					pageSize, responseCallback, !isLoaded() ? true : false, true);
		super.loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows whose wrapper has no data are ignored.
		ListStateItem item = (ListStateItem) parent.getAdapter().getItem(
				position);
		if (item != null && item.data != null) {
			ViewGT.openArticleDetails(getController(),
					(ArticleBean) item.data);
		}
	}

	/**
	 * Built once with the view and shared by every row that uses it.
	 */
	public View.OnClickListener deleteClickListener = new DeleteClickListener(this);

	static class ListResponse implements JSONResponse {
	final MyCreateArticleView listView;

		ListResponse(MyCreateArticleView view) {
			this.listView = view;
		}

		@Override
		public void onResponse(JSONObject response, int errCode, String errMsg, boolean beFromCache) {
			this.listView.hideContentState();
			this.listView.listLayout.refreshComplete();
			this.listView.listLayout.loadMoreFinish(false, false);
			if (response != null && errCode == 0) {
				JSONObject data = response.optJSONObject("data");
				long total = data.optLong("total");
				JSONArray articles = data.optJSONArray("articles");
				ArrayList articlelist = new ArrayList();
				// Each parsed article gets isFavorite set to true before it is wrapped.
				ArrayList list = ArticleBean.parseList(articles);
				if (list != null && list.size() > 0) {
					Iterator iterator = list.iterator();

					while(iterator.hasNext()) {
						ArticleBean article = (ArticleBean) iterator.next();
						article.isFavorite = true;
						int type = 0;
						// Example: listType 3 becomes the ordinal of ARTICLE_VIDEO. Values outside
						// 1 to 5 leave type at 0.
						switch (article.listType) {
							case 1:
								type = RecommendItemType.ARTICLE_BIG_COVER.ordinal();
								break;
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
						}

						ListStateItem item = new ListStateItem(article);
						item.viewType = type;
						articlelist.add(item);
					}
				}

				// Page 1 replaces the rows; an empty first page shows Empty and leaves the old
				// items. Later pages append.
				if (listView.page == 1) {
					if (articlelist != null && articlelist.size() > 0) {
						listView.adapter.clearItems();
						listView.adapter.addItems(articlelist);
						listView.adapter.notifyDataSetInvalidated();
					} else {
						listView.showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					listView.adapter.addItems(articlelist);
					listView.adapter.notifyDataSetChanged();
				}

				// Example: pageSize 20 and total 20 give 20 < 20, false, so one page ends the
				// list. Cached replies never report more.
				boolean hasMore = this.listView.page * this.listView.pageSize < total;
				hasMore = beFromCache ? false : hasMore;
				this.listView.listLayout.loadMoreFinish(false, hasMore);
				if (hasMore) {
					this.listView.page += 1;
				}
			} else if (listView.page == 1 && this.listView.adapter.getCount() == 0) {
				this.listView.showContentState(
						errCode == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr, 0, (String)null);
			}

		}
	}

	static class DeleteClickListener   implements View.OnClickListener {
	final MyCreateArticleView listView;

		DeleteClickListener(MyCreateArticleView view) {
			this.listView = view;
		}

		@Override
		public void onClick(View v) {
			// Rapid repeat taps are ignored. The tapped view's tag must hold the ArticleBean; any
			// other tag throws, and the catch swallows it.
			if (!ClickUtil.isFastClick()) {
				try {
					ArticleBean article = (ArticleBean)v.getTag();
					if (article != null) {
						List items = new ArrayList();
						Object[] item = null;
						// The sheet's single entry carries the value 0, the only choice
						// DeleteSheetListener acts on.
						item = new Object[]{"删除", Integer.valueOf(0)};
						items.add(item);
						ActionSheet actionsheet = new ActionSheet(this.listView.getContext(), items, new DeleteSheetListener(
								this, article));
						actionsheet.show();
					}
				} catch (Exception e) {
				}

			}
		}
	}

	static class DeleteSheetListener implements OnActionSheetSelected {
	 final DeleteClickListener outer;
	 final ArticleBean article;

	 DeleteSheetListener(DeleteClickListener outer, ArticleBean article) {
		 this.outer = outer;
		 this.article = article;
	 }

	 @Override
	 public void onSelected(int which) {
		 switch (which) {
			 case 0:
				 // Logs the deletion event before sending the request.
				 DLOG.onEvent(UMConstant.DelMyArticle);
				 API_Article.delete(this.article.articleId, new DeleteResponse(this));
				 break;
			 default:
				 break;
		 }
	 }
	}

	 static class DeleteResponse  implements JSONResponse {
		 final DeleteSheetListener parent;

		 DeleteResponse(DeleteSheetListener parent) {
			 this.parent = parent;
		 }

		 @Override
		 public void onResponse(JSONObject response, int errCode, String errMsg, boolean beFromCache) {
			 try {
				 // errCode 0 and errCode 501 are both treated as a completed deletion.
				 if (response != null && (errCode == 0 || errCode == 501)) {
					 Iterator iterator = parent.outer.listView.adapter.getData().iterator();

					 while(iterator.hasNext()) {
						 ListStateItem item = (ListStateItem)iterator.next();
						 // Matches by equals on the wrapped article and stops at the first match.
						 if(null != item && null != item.data && item.data.equals(parent.article)){
							 parent.outer.listView.adapter.removeItem(item);
							 parent.outer.listView.adapter.notifyDataSetChanged();
							 // Deleting the last article switches the view to its Empty state.
							 if (parent.outer.listView.adapter.getCount() == 0) {
								 parent.outer.listView.showContentState(ContentStateType.Empty,
										 0, (String)null);
							 }
							 break;
						 }
					 }

					 return;
				 }

				 // On failure, shows the server's message, or a default string when it is empty.
				 ToastHelper.show(StringUtil.isEmpty(errMsg) ? RT.getString(2131427363) : errMsg);
			 } catch (Exception e) {
			 }

		 }
	 }
}
