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

/**
 * List of the current user's own articles, paged 20 at a time. The page field follows the same
 * rules as the comment list.
 */
public class MyCreateArticleView extends BaseListView implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	int page = 1;
	int pageSize = 20;
	RecommendAdapter adapter = new RecommendAdapter(getContext());

	public MyCreateArticleView(Context context, ViewParam params) {
		super(context, params);
	}

	JSONResponse responseCallback = new MyCreateArticleView$1(this);

	@Override
	public String getViewName() {
		return "MyCreateArticleView";
	}

	@Override
	protected void showContentState(ContentStateType state, int errCode, String errMsg) {
		if (contentStateLayout != null) {
			if (StringUtil.isEmpty(errMsg) && state == ContentStateType.Empty) {
				errMsg = RT.getString(2131427381);
			}
			super.showContentState(state, errCode, errMsg);
		}
	}

	@Override
	public void onContentStateChanged(ContentStateType state, View strategyView) {
		super.onContentStateChanged(state, strategyView);
		if (state != ContentStateType.Loading && state != ContentStateType.Empty)
			loadData();
	}

	// 加载更多
	@Override
	public void onLoadMore(LoadMoreContainer frame) {
			// Uses the page that the last successful response already advanced.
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
		// The header is hidden and sub-dividers are off for this list.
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
		// The loading indicator is shown only on the first load or over an empty list.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		// Page 1 makes the callback replace the adapter contents instead of appending.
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
		ListStateItem item = (ListStateItem) parent.getAdapter().getItem(
				position);
		if (item != null && item.data != null) {
			ViewGT.openArticleDetails(getController(),
					(ArticleBean) item.data);
		}
	}

	/**
	 * Click handler that offers deletion for the article stored in the clicked view's tag.
	 */
	public View.OnClickListener deleteClickListener = new MyCreateArticleView$2(this);
}
