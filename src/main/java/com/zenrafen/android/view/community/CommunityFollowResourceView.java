/*
 * Shows a paged feed of articles, topics and ads from the user's follows, and falls back to a list
 * of recommended users when the first page comes back empty. loadData resets to page 1 and
 * requests the feed. resourceResponse fills the shared adapter and advances pageIndex, which
 * onLoadMore then uses for the next page. An empty first page triggers the userResponse request,
 * which lays out recommended users and shows the tip bar with its refresh button. init must run
 * before loadData or any event, because it creates the views those paths touch and registers the
 * event listener that onDetachedFromWindow removes.
 */
package com.zenrafen.android.view.community;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.adapter.RecommendAdapter.RecommendItemType;
import com.zenrafen.android.cell.recommendvuser.FollowVuserEmptyHeader;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.main.CommunityView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class CommunityFollowResourceView extends BaseListView implements	View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Both the feed and the recommended-user fallback use this single adapter, and each response
	 * callback clears and refills it.
	 */
	RecommendAdapter adapter = new RecommendAdapter(getContext());
	/**
	 * Set only when event 8198 arrives while the view is hidden; onResume acts on it and loadData
	 * clears it.
	 */
	boolean pendingRefresh = false;
	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(int id, int arg1, int arg2, Object obj) {
			switch (id) {
			case 4097:
			case 4098:
				loadData();
				break;
			// While a content-state view other than Loading is showing, this event is ignored
			// entirely.
			case 8198:
				if (isContentStateShown()
						&& contentStateLayout.getState() != ContentStateType.Loading) {
					break;
				}
				// The empty header's container marks recommended-user mode. In that mode the event
				// does not reload the list; it enables the refresh button when arg1 is 1 and obj
				// is non-null, or defers that until the view is visible.
				if (emptyHeader.emptyContainer.getVisibility() == View.VISIBLE) {
					if (arg1 == 1) {
						if (obj != null) {
							if (isVisibleToUser()) {
								try {
									setRefreshEnabled(true);
								} catch (Exception e) {
								}
							} else {
								pendingRefresh = true;
							}
						}
					}
				} else {
					loadData();
				}
				break;
			}
		}
	};

	LinearLayout footerLayout3;
	FollowVuserEmptyHeader emptyHeader;

	@Override
	public String getViewName() {
		return "CommunityFollowResourceView";
	}

	public CommunityFollowResourceView(Context context, ViewParam viewParam) {
		super(context, viewParam);
	}

	@Override
	public void onContentStateChanged(ContentStateType state, View contentView) {
		super.onContentStateChanged(state, contentView);
		switch (state) {
		case NetErr:
		case Empty:
		case LoadErr:
			loadData();
			break;
		case UnLogin:
			ViewGT.openThirdpartyLogin(getContext(), null);
			break;
		case Loading:
		default:
			break;
		}
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		API_User.fetchFollowResourceList(pageIndex, pageSize, resourceResponse,
				false, false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Checks whether listView can be pulled down, not the content view passed in.
		boolean canDo = PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);

		return canDo;
	}

	@Override
	public void init() {
		setContentView(2130903086);

		initViews();

		listLayout.setPullHandler((CodePullHandler) this);
		tipView = findViewById(R.id.ll_tip);
		refreshButton = (TextView) findViewById(R.id.bt_refresh);
		tipView.setVisibility(View.GONE);
		if (communityView != null) {
			// Ties the community screen's hidden flag to the tip bar's visibility; the same sync
			// follows every change to tipView.
			communityView.setHidden((tipView.getVisibility() == View.VISIBLE));
		}
		// The refresh button starts disabled and is enabled only through the event 8198 path.
		setRefreshEnabled(false);
		refreshButton.setOnClickListener(this);

		headerLayout.setVisibility(View.GONE);

		listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));

		emptyHeader = new FollowVuserEmptyHeader(getContext());
		// The empty header is added before setAdapter, so list positions include it.
		listView.addHeaderView(emptyHeader);

		// The footer holds a 50dp spacer that is shown only together with the tip bar.
		footerLayout3 = new LinearLayout(getContext());
		footerSpacer = new View(getContext());
		footerLayout3
				.addView(footerSpacer, -1, PhoneUtil.dip2px(50, getContext()));
		footerSpacer.setVisibility(View.GONE);
		listView.addFooterView(footerLayout3);

		listView.setAdapter(adapter);
		listLayout.setLoadMoreEnabled(true);

		listLayout.setHeaderOffset(PhoneUtil.dip2px(110, getContext()));

		adapter.clickListener = this;

		EventManager.getInstance().addListener(4097, eventListener);
		EventManager.getInstance().addListener(4098, eventListener);

		EventManager.getInstance().addListener(8198, eventListener);
		// If data1 is not a CommunityView, the cast exception is swallowed and communityView keeps
		// its previous value.
		try {
			communityView = (CommunityView) viewParam.data1;
		} catch (Exception e) {
		}
	}

	// enabled and disabled button colours
	private void setRefreshEnabled(boolean isEnable) {
		refreshButton.setEnabled(isEnable);
		refreshButton.setBackgroundColor(isEnable ? 0xFF39D9AE : 0xFFD3E3DE);
	}

	public View tipView;
	TextView refreshButton;
	View footerSpacer;
	CommunityView communityView;

	@Override
	public void loadData() {
		pendingRefresh = false;
		tipView.setVisibility(View.GONE);
		footerSpacer.setVisibility(View.GONE);
		if (communityView != null) {
			communityView.setHidden((tipView.getVisibility() == View.VISIBLE));
		}

		if (!UserMgr.getInstance().isLogin()) {
			showContentState(ContentStateType.UnLogin, 0, "登录之后看各位大神给你聊娱乐圈~");

			adapter.clearItems();
			adapter.notifyDataSetInvalidated();
		} else {
			if (!isLoaded() || isContentStateShown()) {
				showContentState(ContentStateType.Loading, 0, null);
			}
			// Resetting to page 1 makes resourceResponse replace the adapter contents instead of
			// appending.
			pageIndex = 1;
			API_User.fetchFollowResourceList(pageIndex, pageSize,
					resourceResponse, (!isLoaded()) ? true : false, true);
			super.loadData();
		}
	}

	int pageIndex = 1;
	int pageSize = 20;
	ArrayList<ListStateItem> recommendUsers = null;
	JSONResponse userResponse = new JSONResponse() {

		@Override
		public void onResponse(JSONObject response, int errCode, String errMsg,
				boolean isCacheData) {
			if (response != null && errCode == 0) {
				try {
					JSONObject data = response.optJSONObject("data");
					int total = data.optInt("total");
					ArrayList<UserBean> list = UserBean.parseList(data
							.optJSONArray("list"));
					if (list != null && list.size() > 0) {
						if (recommendUsers == null) {
							recommendUsers = new ArrayList<ListStateItem>();
						} else {
							recommendUsers.clear();
						}
						// two users per row
						ListStateItem item2 = null;
						// Trace with 5 users: u1 opens row A as data and u2 fills its extra,
						// closing it. u3 and u4 do the same for row B. u5 opens row C with data
						// only, giving 3 rows.
						for (UserBean user : list) {
							if (item2 == null) {
								item2 = new ListStateItem(null);
								item2.viewType = RecommendItemType.RECOMMEND_VUSER_2IN1
										.ordinal();
								recommendUsers.add(item2);
							}
							if (item2.data == null) {
								item2.data = user;
							} else if (item2.extra == null) {
								item2.extra = user;
								item2 = null;
							}
						}
						if (item2 != null && item2.data != null
								&& !recommendUsers.contains(item2)) {
							recommendUsers.add(item2);
						}
					}
					// On the success path this adds a tag row and the user rows, binds the empty
					// header, and shows the tip bar and spacer. It then disables refresh, ends the
					// refresh and load-more indicators, and returns. Every other outcome falls
					// through to the error state below.
					adapter.clearItems();
					if (recommendUsers.size() > 0) {
						ListStateItem item = new ListStateItem(null,
								RecommendItemType.LISTTAG_B.ordinal());
						item.key = "为你推荐";
						item.state = 0;
						// The "more" click handler is attached only when total exceeds 8, the
						// count requested from this list. For example, total 8 gives no handler
						// and total 9 gives one.
						if (total > 8) {
							item.extra = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!ClickUtil.isFastClick()) {
										if (UserMgr
												.requireLogin(getContext(), null)) {
											ViewGT.openRecommendVusers(getController());
										}
									}
								}
							};
						}
						adapter.addItem(item);
						adapter.addItems(recommendUsers);

						emptyHeader.bindItem("", 0, null);

						adapter.notifyDataSetInvalidated();

						tipView.setVisibility(View.VISIBLE);
						footerSpacer.setVisibility(View.VISIBLE);
						if (communityView != null) {
							communityView.setHidden((tipView.getVisibility() == View.VISIBLE));
						}
						setRefreshEnabled(false);
						hideContentState();
						listLayout.refreshComplete();
						listLayout.loadMoreFinish(false, false);
						return;
					}
				} catch (Exception e) {
				}
			}
			// errCode -2 maps to NetErr, and anything else maps to LoadErr. This includes a parse
			// exception, which arrives here with errCode 0.
			ContentStateType state = (errCode == -2) ? ContentStateType.NetErr
					: ContentStateType.LoadErr;
			showContentState(state, 0, null);

		}
	};
	JSONResponse resourceResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int errCode, String errMsg,
				boolean isCacheData) {
			// The indicators are reset first so that every response, success or failure, ends any
			// running refresh or load-more.
			hideContentState();
			listLayout.refreshComplete();
			listLayout.loadMoreFinish(false, false);
			if (response != null && errCode == 0) {
				JSONObject data = response.optJSONObject("data");
				long total = data.optLong("total");
				JSONArray contentList = data.optJSONArray("resources");
				ArrayList<ListStateItem> list = new ArrayList<ListStateItem>();
				for (int i = 0; i < contentList.length(); i++) {
					JSONObject o = contentList.optJSONObject(i);
					if (o != null) {
						int type = o.optInt("type");
						JSONObject resourceObject = o.optJSONObject("resource");
						if (resourceObject != null) {
							// Type 1 is an article, 2 a topic and 3 an ad; other types, and
							// entries without a resource object, are skipped.
							switch (type) {
							case 1:
								ArticleBean article = new ArticleBean()
										.fillFromJson(resourceObject);
								int viewType = 0;
								// An article whose listType is outside 1 to 5 keeps viewType 0,
								// the first enum ordinal.
								switch (article.listType) {
								case 1:
									viewType = RecommendItemType.ARTICLE_BIG_COVER
											.ordinal();
									break;
								case 2:
									viewType = RecommendItemType.ARTICLE_SMALL_COVER
											.ordinal();
									break;
								case 3:
									viewType = RecommendItemType.ARTICLE_VIDEO
											.ordinal();
									break;
								case 4:
									viewType = RecommendItemType.ARTICLE_AUDIO
											.ordinal();
									break;
								case 5:
									viewType = RecommendItemType.ARTICLE_FEEDUGC
											.ordinal();
									break;
								}
								ListStateItem item = new ListStateItem(article);
								item.viewType = viewType;
								list.add(item);
								break;
							case 2:
								TopicBean topic = new TopicBean()
										.fillFromJson(resourceObject);
								viewType = RecommendItemType.TOPIC.ordinal();
								list.add(new ListStateItem(topic, viewType));
								break;
							case 3:
								ADBean ad = new ADBean()
										.fillFromJson(resourceObject);
								viewType = RecommendItemType.AD_SMALL.ordinal();
								list.add(new ListStateItem(ad, viewType));
								break;
							}
						}
					}
				}
				if (pageIndex == 1) {
					if (list != null && list.size() > 0) {
						adapter.clearItems();
						adapter.addItems(list);
						adapter.notifyDataSetInvalidated();

						emptyHeader.bindItem(null, 0, null);
					} else {
						// A cached empty first page only keeps the Loading state while the network
						// response is awaited. A network empty page switches to the
						// recommended-user request.
						if (isCacheData) {
							showContentState(ContentStateType.Loading, 0, null);
						} else {
							// nothing followed yet: load recommended users instead
							showContentState(ContentStateType.Loading, 0, null);
							API_User.fetchRecommendVList(null, 8, userResponse,
									(!isLoaded()) ? true : false, true);
						}
					}
				} else {
					adapter.addItems(list);
					adapter.notifyDataSetChanged();
				}
				// Worked example with pageSize 20 and total 45: page 1 gives 20 < 45, so pageIndex
				// becomes 2. Page 2 gives 40 < 45, so it becomes 3. Page 3 gives 60 < 45, which is
				// false, so load-more stops. Cached data never enables load-more.
				boolean loadMoreEnable = pageIndex * pageSize < total
						&& !isCacheData;
				listLayout.loadMoreFinish(false, loadMoreEnable);
				if (loadMoreEnable) {
					pageIndex++;
				}
			} else {
				// Errors replace the list with a state view only on an empty first page; otherwise
				// the existing items stay.
				if (pageIndex == 1 && adapter.getCount() == 0) {
					ContentStateType state = (errCode == -2) ? ContentStateType.NetErr
							: ContentStateType.LoadErr;
					showContentState(state, 0, null);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs a refresh that was deferred while the view was not visible. loadData clears the
		// flag.
		if (pendingRefresh) {
			listLayout.autoRefresh();
		}
	}


	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void onClick(View v) {
		if (!ClickUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.bt_refresh:
				showContentState(ContentStateType.Loading, 0, null);
				tipView.setVisibility(View.GONE);
				footerSpacer.setVisibility(View.GONE);
				if (communityView != null) {
					communityView.setHidden((tipView.getVisibility() == View.VISIBLE));
				}
				setRefreshEnabled(false);
				loadData();
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the three registrations made in init, so events stop reaching a detached view.
		EventManager.getInstance().removeListener(4097, eventListener);
		EventManager.getInstance().removeListener(4098, eventListener);

		EventManager.getInstance().removeListener(8198, eventListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// parent.getAdapter() includes the header and footer positions, whose items are null;
			// the null check below filters them out.
			ListStateItem item = (ListStateItem) parent.getAdapter().getItem(
					position);
			if (item != null && item.data != null) {
				if (item.data instanceof ArticleBean) {
					ViewGT.openArticleDetails(getController(),
							(ArticleBean) item.data);
				} else if (item.data instanceof TopicBean) {
					ViewGT.openTopic(getController(),
							(TopicBean) item.data);
				} else if (item.data instanceof ADBean) {
					// An ad with startMode 2 opens its outLink as a web URL, and any other mode
					// routes it through LinkScheme. Only ad clicks are logged.
					if (((ADBean) item.data).startMode == 2) {
						ViewGT.openUrl(getContext(),
								((ADBean) item.data).outLink);
					} else {
						LinkScheme.open(getContext(),
								((ADBean) item.data).outLink, true);
					}

					DLOG.onEvent(UMConstant.AdClick, "community_follow");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
