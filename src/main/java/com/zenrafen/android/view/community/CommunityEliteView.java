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
import com.zenrafen.android.view.ContentStateLayout$ContentStateType;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.UiUtil$OnItemClickProxy;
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
		adapter = new RecommendAdapter(getContext());
	}

	@Override
	public String getViewName() {
		return "CommunityEliteView";
	}

	@Override
	public void onContentStateClick(ContentStateLayout$ContentStateType type, View view) {
		super.onContentStateClick(type, view);
		// Taps on any panel but Loading retry, so a tap during loading starts no second request.
		if (type != ContentStateLayout$ContentStateType.Loading) {
			refresh();
		}
	}

	JSONResponse resHandler = new CommunityEliteView$1(this);

	@Override
	public void a(LoadMoreContainer arg0) {
		// Uses the current pageIndex; the response handler advances it only when more remain.
		API_Community.getEliteResourceList(pageIndex, pageSize, resHandler,
				false, false);
	}

	@Override
	public void a(PtrFrameLayout arg0) {
		refresh();
	}

	@Override
	public boolean a(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.b(frame, listView, header);
	}

	@Override
	public void init() {
		super.init();
		headerLayout.setVisibility(View.GONE);
		listView.setOnItemClickListener(new UiUtil$OnItemClickProxy(this));
		topicsHeader = new CommunityEliteTopicsHeader(getContext());
		// Header is added before setAdapter, which older ListView versions require; positions then
		// count the header row.
		listView.addHeaderView(topicsHeader);
		listView.setAdapter(adapter);
		listLayout.setRefreshEnabled(true);
		adapter.parentView = this;
	}

	@Override
	public void refresh() {
		// The Loading panel appears on first load or over an existing panel; a pull on loaded
		// content keeps the list visible.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateLayout$ContentStateType.Loading, 0, null);
		}
		// Resetting to 1 makes the response replace the list and topics.
		pageIndex = 1;
		API_Community.getEliteResourceList(pageIndex, pageSize, resHandler,
				isLoaded() == false ? true : false, true);
		super.refresh();
	}

	@Override
	public void onClick(View v) {
		// Ignores a second tap in quick succession.
		if (ClickUtil.isFastDoubleClick())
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
			// getAdapter() returns the header-wrapping adapter, so position needs no offset; the
			// header row yields a null item and returns.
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

				// Logged after opening, for both link modes.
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
	 * Pushes the current topics list into the list header.
	 */
	public void refreshTopics() {
		topicsHeader.setTopics(topics);
	}
}
