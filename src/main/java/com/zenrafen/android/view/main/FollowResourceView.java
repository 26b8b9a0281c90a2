/*
 * Shows the resource feed of followed users, falling back to a list of recommended users under a
 * prompt header when the user is logged out or the feed's first page is empty. `loadData` picks
 * the request: a logged-out user gets `fetchRecommendVList` into `recommendResponse`; a logged-in
 * user gets page 1 of `fetchFollowResourceList` into `followResponse`. That response pages forward
 * through `page`/`pageSize` and requests recommendations when page 1 comes back empty from the
 * network. The prompt header floats above the list, while a blank `headerSpacer` list header of
 * the same height reserves its space. A scroll listener slides the header's top margin to follow
 * the spacer. `eventListener` is registered for three event codes in `init` and removed on detach;
 * it reloads the feed or re-enables the header button.
 */
package com.zenrafen.android.view.main;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.AreaBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrClassicAppNameHeader;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrUIHandler;

@NBSInstrumented
public class FollowResourceView extends BaseListView implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Reads are recorded, and `submitReadArticles` is called before every load and again on
	 * destroy.
	 */
	ResourceAdapter adapter = new ResourceAdapter(getContext());
	int headerHeight = 0;
	/**
	 * Minimum visible part of the header while scrolling; see `updateHeaderOffset`.
	 */
	int scrollOffset = PhoneUtil.dip2px(100, getContext());
	/**
	 * Set when an event arrives while the view is hidden; `onResume` then auto-refreshes, and
	 * `loadData` clears it.
	 */
	boolean needsRefresh = false;

	RelativeLayout unfollowHeader;
	RelativeLayout headerSpacer;
	PtrClassicAppNameHeader refreshHeader;
	private ImageView unfollowIcon;
	private TextView tipText;
	private TextView subTipText;
	private TextView unfollowButton;
	private TextView titleRightButton;

	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(int i, int w, int arg2, Object obj) {
			// Codes 4097 and 4098 always reload. Code 8198 is ignored while a non-Loading state
			// overlay is shown.
			switch (i) {
			case 4097:
			case 4098:
				loadData();
				break;
			case 8198:
				if (isContentStateShown() && contentStateLayout.getState() != ContentStateType.Loading) {
					return;
				}

				// A hidden header means feed or list items are showing, so a reload is enough.
				if (unfollowHeader.getVisibility() != View.VISIBLE) {
					// 已经显示用户列表，刷新数据
					loadData();
					break;
				} else {
					// 现在显示的是未关注任何人，登录后更新页面
					if (w == 1 && obj != null) {
						if (isShown()) {
							try {
								setUnfollowEnabled(true);
							} catch (Exception e) {
							}
						} else {
							needsRefresh = true;
						}
					}
				}
				break;
			}
		}
	};

	public FollowResourceView(Context context, ViewParam viewParam) {
		super(context, viewParam);
	}

	@Override
	public void init() {
		adapter.setRecordReads(true);

		setContentView(R.layout.follow_resource_listview);

		initViews();

		findViews();

		titleRightButton.setText("发布");
		titleRightButton.setTextColor(getResources().getColor(R.color.gb_orange));
		titleRightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		titleRightButton.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.icon_edit_mineview_orange, 0, 0, 0);
		titleRightButton.setCompoundDrawablePadding(PhoneUtil.dip2px(5, getContext()));
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setOnClickListener(this);

		// This class supplies the pull callbacks `onRefreshBegin`, `checkCanDoRefresh` and
		// `onLoadMore`.
		listLayout.setPullHandler((CodePullHandler) this);
		unfollowHeader.setVisibility(View.GONE);
		setUnfollowEnabled(false);
		unfollowButton.setOnClickListener(this);

		headerIcon.setVisibility(View.GONE);
		headerTitle.setText("关注");

		listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));

		// The spacer copies the header's layout height, so list rows start below the floating
		// header when it is shown.
		headerHeight = unfollowHeader.getLayoutParams().height;
		headerSpacer = new RelativeLayout(getContext());
		headerSpacer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		headerSpacer.setBackgroundResource(R.color.white);

		listView.addHeaderView(headerSpacer);

		// The refresh indicator sits at the bottom of the spacer, below the header area, and is
		// registered so it reacts to the pull.
		refreshHeader = new PtrClassicAppNameHeader(getContext());
		RelativeLayout.LayoutParams refreshParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		refreshParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		headerSpacer.addView(refreshHeader, refreshParam);
		listLayout.addPtrUIHandler((PtrUIHandler) refreshHeader);

		listView.setAdapter(adapter);

		listLayout.setLoadMoreEnabled(true);

		listLayout.listView.addOnScrollListener(scrollListener);

		adapter.parentView = this;

		// Paired with the removals in `onDetachedFromWindow`.
		EventManager.getInstance().addListener(4097, eventListener);
		EventManager.getInstance().addListener(4098, eventListener);
		EventManager.getInstance().addListener(8198, eventListener);

		// Starts hidden, which also sets the spacer to height 0 and hides the refresh indicator.
		updateHeader(false);
	}

	private void setUnfollowEnabled(boolean enable) {
		unfollowButton.setEnabled(enable);
	}

	/**
	 * 显示或隐藏未关注提示头部
	 */
	final void updateHeader(boolean show) {
		// When shown, the spacer takes the full header height. A logged-in user sees the prompt
		// with its button disabled until an event enables it; a logged-out user gets an enabled
		// login button.
		if (show) {
			unfollowHeader.setVisibility(View.VISIBLE);
			setHeaderHeight(headerHeight);
			if (UserMgr.getInstance().isLogin()) {
				tipText.setText("还没有关注任何人哎～");
				subTipText.setVisibility(View.VISIBLE);
				unfollowButton.setText("选好了，马上开启");
				setUnfollowEnabled(false);
			} else {
				tipText.setText("登录后查看关注用户的动态~");
				subTipText.setVisibility(View.GONE);
				unfollowButton.setText("马上登录");
				setUnfollowEnabled(true);
			}
		} else {
			unfollowHeader.setVisibility(View.GONE);
			setHeaderHeight(0);
			setUnfollowEnabled(false);
		}
	}

	/**
	 * A height of 0 also hides the refresh indicator in the spacer. Any exception here is only
	 * printed.
	 */
	public void setHeaderHeight(int height) {
		try {
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerSpacer
					.getLayoutParams();
			params.height = height;
			headerSpacer.setLayoutParams(params);

			refreshHeader.setVisibility(height == 0 ? View.GONE
					: View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		unfollowIcon = (ImageView) findViewById(R.id.unfollow_iv_icon);
		tipText = (TextView) findViewById(R.id.tv_tip_1);
		subTipText = (TextView) findViewById(R.id.tv_tip_2);
		unfollowButton = (TextView) findViewById(R.id.unfollow_tv_ok);

		unfollowHeader = (RelativeLayout) findViewById(R.id.layout_header_unfollow);
		titleRightButton = (TextView) findViewById(R.id.titlebar_right_tv);
	}

	/**
	 * 更新未关注用户提示的可视区域
	 */
	final void updateHeaderOffset() {
		// The header may slide up until only `scrollOffset` pixels of it remain. Example: a 300px
		// header with a 200px offset gives a limit of 100, so top is clamped to the range -100 to
		// 0.
		int maxTopMargin = headerHeight - scrollOffset;

		int top = headerSpacer.getTop();
		// Reaching the limit sets `headerHidden`; a positive top, as during a pull, is held at 0.
		if (top <= -1 * maxTopMargin) {
			headerHidden = true;
			top = -1 * maxTopMargin;
		} else if (top >= 0) {
			top = 0;
		}

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) unfollowHeader
				.getLayoutParams();
		// Layout params are reapplied only when the margin changed, avoiding a layout pass on
		// every scroll callback.
		if (params.topMargin != top) {
			params.topMargin = top;
			unfollowHeader.setLayoutParams(params);
		}
	}

	boolean headerHidden = false;
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Offsets are tracked only while the prompt header is visible.
			if (unfollowHeader.getVisibility() == View.VISIBLE) {
				updateHeaderOffset();
			}
		}
	};

	@Override
	public void onContentStateChanged(ContentStateType state, View stateView) {
		super.onContentStateChanged(state, stateView);
		// The Empty, NetErr and LoadErr states trigger a reload; UnLogin opens third-party login.
		switch (state) {
		case Empty:
		case NetErr:
		case LoadErr:
			loadData();
			break;
		case UnLogin:
			ViewGT.openThirdpartyLogin(getContext(), (UserMgr.LoginListener) null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// Requests the page number that the last `followResponse` advanced to.
		API_User.fetchFollowResourceList(page, pageSize, followResponse,
				false, false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A pull starts a refresh only when the list content can be pulled down, that is, when it
		// is at the top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.submitReadArticles();
	}

	/**
	 * `page` is the next page to request and is reset to 1 by `loadData`.
	 */
	int page = 1, pageSize = 20;
	ArrayList<ListStateItem> items = null;
	JSONResponse recommendResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject obj, int code, String desc,
					  boolean cache) {
			// On success, the recommended users are wrapped in a section titled "为您推荐" with a more
			// link, and they replace `items`. That shows the list with the prompt header and ends
			// paging, since `loadMoreFinish` is given no more data.
			if (obj != null && code == 0) {
				try {
					JSONObject data = obj.optJSONObject("data");
					int total = data.optInt("total");
					JSONArray array = data.optJSONArray("list");
					ArrayList<UserBean> recommends = UserBean.parseList(array);

					AreaBean ab = new AreaBean();
					ab.title = "为您推荐";
					ab.moreLink = API_Serviceinfo.getBaseUrl() + "users/recommend";
					ab.areaLayout = 1;

					ArrayList<ListStateItem> recommendItems = ResourceAdapter
							.buildListItems(recommends, ab,
									FollowResourceView.this);
					if (recommendItems != null && recommendItems.size() > 0) {
						if (items == null) {
							items = new ArrayList<ListStateItem>();
						} else {
							items.clear();
						}
						items.addAll(recommendItems);
					}

					adapter.clearItems();
					if (items.size() > 0) {
						adapter.addItems(items);
						updateHeader(true);
						adapter.notifyDataSetInvalidated();
						hideContentState();

						listLayout.refreshComplete();
						listLayout.loadMoreFinish(false, false);
						return;
					}
				} catch (Exception e) {
				}
			}

			// Any failure or empty result reaches here: code -2 shows the network error state, and
			// anything else shows the load error state.
			ContentStateType state = ContentStateType.LoadErr;
			if (code == -2) {
				// 网络异常，没有数据
				state = ContentStateType.NetErr;
			}
			showContentState(state, 0, null);
		}
	};

	JSONResponse followResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject obj, int code, String desc,
					  boolean cache) {
			// The overlay, refresh and load-more indicators are always cleared before the result
			// is examined.
			hideContentState();
			listLayout.refreshComplete();
			listLayout.loadMoreFinish(false, false);
			if (obj != null && code == 0) {
				JSONObject data = obj.optJSONObject("data");
				long total = data.optLong("total");
				JSONArray array = data.optJSONArray("resources");
				ArrayList<Object> resources = AreaBean.parseResources(array);
				ArrayList<ListStateItem> listStateItems = ResourceAdapter
						.buildListItems(resources, null,
								FollowResourceView.this);
				boolean hasMore = true;
				// Page 1 with items replaces the list and hides the prompt. An empty page 1 from
				// cache keeps Loading while the network answer is awaited. An empty page 1 from
				// the network asks for 9 recommendations instead.
				if (page == 1) {
					if (listStateItems != null && listStateItems.size() > 0) {
						adapter.clearItems();
						adapter.addItems(listStateItems);
						adapter.notifyDataSetInvalidated();
                        FollowResourceView.this.updateHeader(false);
					} else if (cache) {
						showContentState(ContentStateType.Loading, 0, null);
					} else {
						showContentState(ContentStateType.Loading, 0, null);
						API_User.fetchRecommendVList(null, 9, recommendResponse,
								!isLoaded(), true);
					}
				} else {
					// Later pages append, and `notifyDataSetChanged` keeps the scroll position.
					adapter.addItems(listStateItems);
					adapter.notifyDataSetChanged();
				}
				// Example: with `pageSize` 20 and `total` 45, page 2 gives 40 < 45, so `page`
				// becomes 3; page 3 gives 60 < 45, so paging stops. A cached result never allows
				// more pages.
				hasMore = page * pageSize < total;
				if (cache) {
					hasMore = false;
				}
				listLayout.loadMoreFinish(false, hasMore);
				if (hasMore) {
					page++;
				}
				return;
			} else if (page == 1) {
				if (adapter.getCount() == 0) {
					ContentStateType state = ContentStateType.LoadErr;
					if (code == -2) {
						// 网络异常，没有数据
						state = ContentStateType.NetErr;
					}
					showContentState(state, 0,
							null);
				}
			}
		}
	};

	@Override
	public void loadData() {
		needsRefresh = false;

		// The Loading overlay appears only on the first load or when an overlay is already up, so
		// a pull refresh keeps the list visible.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		adapter.submitReadArticles();
		if (!UserMgr.getInstance().isLogin()) {
			API_User.fetchRecommendVList(null, 9, recommendResponse,
					!isLoaded(), true);
		} else {
			page = 1;
			API_User.fetchFollowResourceList(page, pageSize, followResponse,
					!isLoaded(), true);
		}

		super.loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies a refresh that was deferred while the view was hidden.
		if (needsRefresh) {
			listLayout.autoRefresh();
		}
	}

	public void scrollToTop() {
		try {
			if (listView != null && listLayout != null) {
				// At the top this triggers a refresh; within 20 rows it scrolls smoothly; farther
				// away it jumps, to avoid a long animation.
				int position = listView.getFirstVisiblePosition();
				if (position == 0) {
					listLayout.autoRefresh();
				} else if (position < 20) {
					listView.smoothScrollToPositionFromTop(0, 0);
				} else {
					listView.setSelection(0);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().removeListener(4097, eventListener);
		EventManager.getInstance().removeListener(4098, eventListener);
		EventManager.getInstance().removeListener(8198, eventListener);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (ClickUtil.isFastClick()) {
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		switch (v.getId()) {
		// Both actions run only when `requireLogin` returns true. The title button then opens the
		// publish type dialog, and the prompt button hides the header and reloads.
		case R.id.titlebar_right_tv:
			if (UserMgr.requireLogin(getContext(), null))
			{
				ViewGT.openPublishTypeDialog(null, getController());
			}
			break;
		case R.id.unfollow_tv_ok:
			if (UserMgr.requireLogin(getContext(), null))
			{
				showContentState(ContentStateType.Loading, 0, null);
				updateHeader(false);
				loadData();
			}
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		try {
			// The item is read through `parent.getAdapter()` because the list wraps the adapter
			// with the spacer header, so `position` counts that header. The header row yields no
			// item data, which the null checks skip.
			ListStateItem item = (ListStateItem) (parent.getAdapter()
					.getItem(position));
			if (item != null && item.data != null) {
				ResourceAdapter.openItem(item.data, getController());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		NBSEventTraceEngine.onItemClickExit();
	}
}
