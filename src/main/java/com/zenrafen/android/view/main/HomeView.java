/*
 * Builds the home screen: a pull-to-refresh list whose header is an image ticker, followed by area
 * sections and then a paged recommendation feed. loadData sends four requests: focus items, areas,
 * the first feed page and hot words. The area and feed callbacks store their rows in areaItems and
 * recommendItems, and each then calls refreshList, which rebuilds the adapter from both lists. So
 * the list is redrawn whenever either response arrives, in any order. pageIndex, pageSize and
 * hasMore are shared by loadData, feedCallback and onLoadMore to page the feed, while the scroll
 * listener fades the title bar's gradient as the ticker header leaves the top.
 */
package com.zenrafen.android.view.main;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.api.API_Area;
import com.zenrafen.android.logic.api.API_HotWord;
import com.zenrafen.android.logic.api.API_Index;
import com.zenrafen.android.logic.bean.AreaBean;
import com.zenrafen.android.logic.bean.FocusBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.TickerHeader;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

@NBSInstrumented
public class HomeView extends BaseListView implements
		AdapterView.OnItemClickListener {

	public ListView listView;
	public PtrListLayout ptrLayout;
	/**
	 * Safe as a field initializer because the View super constructor has already stored the
	 * context when field initializers run.
	 */
	ResourceAdapter adapter = new ResourceAdapter(getContext());
	TickerHeader tickerHeader;
	TextView searchText;
	private RelativeLayout titleBar;

	// events 4097 and 4098 reload the page
	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Object data) {
			switch (eventType) {
			case 4097:
			case 4098:
				loadData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Next feed page to request. loadData resets it to 1, and feedCallback advances it only when
	 * more pages remain, so onLoadMore always asks for the page after the last one received.
	 */
	int pageIndex = 1;
	int pageSize = 20;
	boolean hasMore = false;
	private ImageView rightIcon;
	private RelativeLayout emptyView;

	public HomeView(Context context, ViewParam param) {
		super(context, param);
	}

	/**
	 * 绑定所有控件
	 */
	private void bindViews() {
		rightIcon = (ImageView) findViewById(R.id.titlebar_right_iv);
		searchText = (TextView) findViewById(R.id.et_search);
		titleBar = (RelativeLayout) findViewById(R.id.titlebar);
		listView = (ListView) findViewById(R.id.listview);
		ptrLayout = (PtrListLayout) findViewById(R.id.ptrlistlayout);
		emptyView = (RelativeLayout) findViewById(R.id.empty_view);
	}

	@Override
	public void init() {
		// The layout must be inflated before bindViews, or every findViewById lookup returns null.
		setContentView(R.layout.home_view);
		bindViews();
		// checkCanDoRefresh, onRefreshBegin and onLoadMore near the end of the class answer this
		// pull handler.
		ptrLayout.setPullHandler((CodePullHandler) this);
		adapter.setRecordReads(true);
		adapter.showComments = false;
		listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
		tickerHeader = new TickerHeader(getContext());
		tickerHeader.setHandle(handle);
		tickerHeader.setRatio(2.5f);
		// The ticker is added as a header before the adapter is set, so it scrolls with the list;
		// its getTop is what the scroll listener watches.
		listView.addHeaderView(tickerHeader);
		listView.setAdapter(null);
		listView.setAdapter(adapter);
		ptrLayout.setAutoLoadMore(true);
		adapter.parentView = this;
		// Registered here and removed in onDetachedFromWindow; both event types call loadData.
		EventManager.getInstance().addListener(4097, eventListener);
		EventManager.getInstance().addListener(4098, eventListener);
		ptrLayout.listView.addOnScrollListener(scrollListener);
		titleBar.setOnClickListener(clickListener);
		rightIcon.setOnClickListener(clickListener);
	}

	@Override
	public void loadData() {
		// The full-screen Loading state is shown on the first load, or when an error state is
		// already covering the list; on later refreshes the current rows stay visible.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
		}
		adapter.submitReadArticles();
		// Resetting to 1 makes feedCallback replace the recommendation rows instead of appending
		// to them.
		pageIndex = 1;
		API_Index.getFocusList(indexCallback, !isLoaded());
		API_Area.getAreaList(1, areaCallback, !isLoaded());
		API_Index.getResourceList(pageIndex, pageSize, feedCallback, !isLoaded() ? true : false,
				true);
		API_HotWord.getHotWords(hotWordCallback, 1, 8, true, true);
		super.loadData();
	}

	ArrayList<ListStateItem> areaItems;
	ArrayList<ListStateItem> recommendItems;

	@Override
	public void onContentStateChanged(ContentStateLayout.ContentStateType type, View v) {
		super.onContentStateChanged(type, v);
		// Any switch to a non-Loading state starts a reload. Loading is excluded because loadData
		// requests that state itself.
		if (type != ContentStateLayout.ContentStateType.Loading) {
			loadData();
		}
	}

	/**
	 * Rows are ordered as area items, then a "为你推荐" tag row, then recommendation items. With 3
	 * area rows and 20 feed rows the adapter holds 24 items; the ticker header is not part of the
	 * adapter.
	 */
	final void refreshList() {
		ArrayList<ListStateItem> mAllDatas = new ArrayList<>();
		if (areaItems != null && areaItems.size() > 0) {
			mAllDatas.addAll(areaItems);
		}

		if (recommendItems != null && recommendItems.size() > 0) {
			ListStateItem tag = new ListStateItem<>(null);
			tag.viewType = ResourceAdapter.ResourceItemType.LISTTAG_A.ordinal();
			tag.key = "为你推荐";
			mAllDatas.add(tag);
			mAllDatas.addAll(recommendItems);
		}

		// An empty result with no network shows NetErr, otherwise LoadErr, and load-more is
		// switched off.
		if (mAllDatas.size() == 0) {
			showContentState(Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK
					? ContentStateLayout.ContentStateType.NetErr
					: ContentStateLayout.ContentStateType.LoadErr, 0, null);
			adapter.clearItems();
			adapter.notifyDataSetInvalidated();
			ptrLayout.loadMoreFinish(false, false);
		} else {
			adapter.clearItems();
			adapter.addItems(mAllDatas);
			// feedCallback advances pageIndex before calling here. After a first page that has
			// more data, pageIndex is already 2, so this takes the notifyDataSetChanged branch.
			if (pageIndex == 1)
				adapter.notifyDataSetInvalidated();
			else
				adapter.notifyDataSetChanged();
			ptrLayout.loadMoreFinish(false, hasMore);
		}
	}

	JSONResponse indexCallback = new JSONResponse() {
		@Override
		public void onResponse(JSONObject json, int err, String errstring,
				boolean isCache) {
			// On an error the ticker keeps its previous data. A missing ratio falls back to 1, and
			// a missing or empty focuses array passes null to setData.
			if (json != null && err == 0) {
				float ratio = 1f;
				JSONObject data = json.optJSONObject("data");
				ArrayList<FocusBean> tickers = null;
				if (data != null) {
					ratio = (float) data.optDouble("ratio", 1f);
					JSONArray focusArray = data.optJSONArray("focuses");
					if (focusArray != null && focusArray.length() > 0) {
						tickers = FocusBean.parseList(focusArray);
					}
				}
				tickerHeader.setRatio(ratio);
				tickerHeader.setData(tickers);
			}
		}
	};

	JSONResponse areaCallback = new JSONResponse() {
		@Override
		public void onResponse(JSONObject json, int err, String errstring,
				boolean isCache) {
			// The overlay and the refresh and load-more indicators are cleared whatever the
			// outcome; refreshList then decides whether an error state is needed.
			hideContentState();
			ptrLayout.refreshComplete();
			ptrLayout.loadMoreFinish(false, false);
			if (json != null && err == 0) {
				JSONObject dat = json.optJSONObject("data");
				if (dat != null) {
					int totalCount = dat.optInt("total");
					JSONArray array = dat.optJSONArray("list");
					// Old area rows are dropped only when a data object arrives; on an error the
					// previous rows stay and refreshList reuses them.
					if (areaItems == null) {
						areaItems = new ArrayList<>();
					} else {
						areaItems.clear();
					}
					if (array != null && array.length() > 0) {
						ArrayList<AreaBean> areaBeanList = AreaBean
								.parseList(array);
						// Each area's resources become rows built with that area bean passed as
						// the section, in response order.
						for (AreaBean bean : areaBeanList) {
							ArrayList<ListStateItem> dataList = ResourceAdapter
									.buildListItems(bean.resources, bean,
											HomeView.this);
							if (dataList != null && dataList.size() > 0) {
								areaItems.addAll(dataList);
							}
						}
					}
				}
			}
			refreshList();
		}
	};

	JSONResponse feedCallback = new JSONResponse() {
		@Override
		public void onResponse(JSONObject json, int err, String errstring,
				boolean isCache) {
			hideContentState();
			ptrLayout.refreshComplete();
			ptrLayout.loadMoreFinish(false, false);
			if (json != null && err == 0) {
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					int totalCount = data.optInt("total");
					JSONArray rsArray = data.optJSONArray("list");
					ArrayList<Object> areaBeanList = AreaBean
							.parseResources(rsArray);
					ArrayList<ListStateItem> dataList = ResourceAdapter
							.buildListItems(areaBeanList, null, HomeView.this);
					if (recommendItems == null) {
						recommendItems = new ArrayList<>();
					}
					// Page 1 replaces the recommendation rows and later pages append. A response
					// without a data object leaves the rows untouched.
					if (pageIndex == 1) {
						recommendItems.clear();
						if (dataList != null && dataList.size() > 0) {
							recommendItems.addAll(dataList);
						}
					} else {
						if (dataList != null && dataList.size() > 0) {
							recommendItems.addAll(dataList);
						}
					}

					// With pageSize 20 and total 45: page 1 gives 20 < 45, so hasMore is true and
					// pageIndex becomes 2. Page 2 gives 40 < 45, so pageIndex becomes 3. Page 3
					// gives 60 >= 45, so hasMore is false. A cached response always sets hasMore
					// to false.
					hasMore = !(pageIndex * pageSize >= totalCount)
							&& (!isCache) ? true : false;
					ptrLayout.loadMoreFinish(false, hasMore);
					if (hasMore) {
						pageIndex++;
					}
				} else if (pageIndex == 1 && adapter.getCount() == 0) {
				}
			}
			refreshList();
		}
	};

	JSONResponse hotWordCallback = new JSONResponse() {
		@Override
		public void onResponse(JSONObject json, int err, String errstring,
				boolean isCache) {
			if (json != null && err == 0) {
				try {
					new ArrayList<>();
					JSONObject data = json.optJSONObject("data");
					// If data is missing, this call throws into the empty catch and the search
					// hint keeps its old text.
					JSONArray array = data.optJSONArray("list");
					if (array != null && array.length() > 0) {
						// Only the first hot word is used; it becomes the search box hint, which
						// the right icon's click handler reads back.
						JSONObject obj = array.optJSONObject(0);
						if (obj != null && obj.has("word")) {
							String word = obj.optString("word");
							if (!StringUtil.isEmpty(word)) {
								searchText.setHint(word);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};

	TickerHeader.TickerheaderHandle handle = new TickerHeader.TickerheaderHandle() {
		@Override
		public View getGalleryItemView(RDBaseAdapter adapter, int position, View convertView,
				ViewGroup parent) {
			View v;
			// Recycled views are reused as they are. New ones are drawee views at full width and
			// at the ticker's item height.
			if (convertView == null) {
				SimpleDraweeView draweeView = FrescoImageHelper.createView(getContext());
				v = draweeView;
				draweeView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT, tickerHeader.getItemHeight()));
			} else {
				v = convertView;
			}
			// Items come from the FocusBean list that indexCallback passes to
			// tickerHeader.setData.
			FocusBean mFocusBean = (FocusBean) adapter.getItem(position);
			FrescoParam param = new FrescoParam(mFocusBean.picture,
					FrescoParam.QiniuParam.Z_MAX_L);
			param.DefaultImageID = R.drawable.def_image_big;
			FrescoImageHelper.getImage(param, (SimpleDraweeView) v, null);
			return v;
		}

		@Override
		public View getPagerView(TickerHeader.TickerPagerViewAdapter adapter, int position,
				View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public void onTickerClick(Object data, View pagerItem) {
			try {
				if (data == null || !(data instanceof FocusBean)) {
					return;
				}
				FocusBean bean = (FocusBean) data;
				// startMode 2 opens the video player. Every other mode goes through LinkScheme.
				if (bean.startMode == 2) {
					ViewGT.openVideo(getContext(), bean.linkUrl);
				} else {
					LinkScheme.open(getContext(), bean.linkUrl, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		int scrollThreshold = PhoneUtil.dip2px(60, RT.appContext);

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Covers a direction change that cut an animation short with no later scroll
				// event. Once scrolling stops with the header back at the top, the show animation
				// still runs.
				if (tickerHeader.getTop() >= 0 && titleHidden) {
					if (titleAnimator == null) {
						animateTitleBar(!titleHidden);
					}
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With no rows, for example behind an error state, the title bar is left alone.
			if (adapter != null && adapter.getCount() == 0) {
				return;
			}
			int nemeTop = tickerHeader.getTop();
			// A title bar animation starts only when the header's position disagrees with
			// titleHidden. animateTitleBar updates titleHidden at once, so repeated scroll events
			// in the same direction start nothing new.
			if (titleHidden) {
				if (nemeTop >= 0) {
					animateTitleBar(titleHidden ? false : true);
				}
			} else {
				if (nemeTop < 0) {
					animateTitleBar(titleHidden ? false : true);
				}
			}
		}
	};

	ValueAnimator titleAnimator;
	boolean titleHidden = false;

	/*
	 * 更新顶部按钮栏的梯度颜色
	 */
	private void updateTitleGradient(float fration) {
		// BOTTOM_TOP places the first color at the bottom. At fraction 0 both stops are
		// 0xCC000000; at fraction 1 the bottom is 0x05000000 and the top 0xD1000000.
		int[] gradientColors = {
				(Integer) new ArgbEvaluator().evaluate(fration, 0xCC000000,
						0x05000000),
				(Integer) new ArgbEvaluator().evaluate(fration, 0xCC000000,
						0xD1000000) };
		GradientDrawable bgChange = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);
		bgChange.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		titleBar.setBackgroundDrawable(bgChange);
	}

	private void animateTitleBar(boolean enableShow) {
		// When called mid-animation, the running animation jumps to its end and no new one starts;
		// titleHidden was already set when it began, so the next scroll event starts the opposite
		// animation if needed.
		if (titleAnimator != null && titleAnimator.isRunning()) {
			titleAnimator.end();
			titleAnimator = null;
		} else {
			// Showing (true) runs the fraction from 1 to 0, toward the uniform 0xCC000000 bar;
			// false runs it from 0 to 1, toward the faded gradient.
			titleHidden = enableShow;
			titleAnimator = enableShow ? ValueAnimator.ofFloat(1.0f, 0.0f)
					: ValueAnimator.ofFloat(0.0f, 1.0f);
			titleAnimator.setDuration(200);
			titleAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float fraction = (float) animation
									.getAnimatedValue();
							updateTitleGradient(fraction);
						}
					});
			titleAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Clearing the field lets onScrollStateChanged, which checks titleAnimator for
					// null, start a new animation.
					titleAnimator = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					titleAnimator = null;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			titleAnimator.start();
		}
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rapid repeated taps are dropped so only one search screen opens.
			if (ClickUtil.isFastClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.titlebar:
				ViewGT.openSearch(getController(), (String) null, false);
				break;
			case R.id.titlebar_right_iv:
				String txt = (String) searchText.getHint();
				// An empty hint or the default "搜索" opens search with no preset text; otherwise
				// the hot word from hotWordCallback is passed in.
				if (StringUtil.isEmpty(txt) || "搜索".equals(txt)) {
					ViewGT.openSearch(getController(), (String) null, false);
				} else {
					ViewGT.openSearch(getController(), txt, false);
				}
				break;
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Matches the two addListener calls in init.
		EventManager.getInstance().removeListener(4097, eventListener);
		EventManager.getInstance().removeListener(4098, eventListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Adapter adapterp = parent.getAdapter();
			// parent.getAdapter returns the list's header-wrapping adapter, so position counts the
			// ticker header. The header's item is null and is skipped by the check below.
			ListStateItem aitem = (ListStateItem) adapterp.getItem(position);
			if (aitem != null && aitem.data != null) {
				ResourceAdapter.openItem(aitem.data, getController());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 滚回列表顶部
	 */
	public void scrollToTop() {
		try {
			if (listView != null && ptrLayout != null) {
				int pos = listView.getFirstVisiblePosition();
				// Already at the top, so a pull refresh starts. Within 20 rows the list scrolls
				// smoothly; farther away it jumps straight to row 0.
				if (pos == 0) {
					ptrLayout.autoRefresh();
				} else {
					if (pos < 20) {
						listView.smoothScrollToPositionFromTop(0, 0);
					} else {
						listView.setSelection(0);
					}
				}
			}
		} catch (Exception localException) {
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A pull starts only when the list cannot scroll any higher.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
		// pageIndex was already advanced by feedCallback, so this fetches the next page, and
		// feedCallback appends it because pageIndex is above 1.
		API_Index.getResourceList(pageIndex, pageSize, feedCallback, false, false);
	}

}
