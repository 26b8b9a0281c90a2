/*
 * Builds the recommendation home list: a TickerHeader carousel of focus items above a paged list
 * of mixed articles, topics and ads. loadData resets to page 1 and sends two requests, a resource
 * page to articleCallback and the focus list to focusCallback; load-more asks only for further
 * resource pages. articleCallback turns each resource into a ListStateItem whose viewType selects
 * a RecommendAdapter layout, then replaces or appends rows depending on pageIndex, which it also
 * advances. Taps on carousel items and ads go either to ViewGT.openUrl or to LinkScheme.open,
 * chosen by startMode. The carousel starts scrolling in onResume and stops in onDestroy.
 */
package com.zenrafen.android.view.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.api.API_Index;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.FocusBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.TickerHeader;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class RecommendIndexView extends BaseListView implements View.OnClickListener, OnItemClickListener {
	
	/**
	 * Created in initViews. onResume, onDestroy and focusCallback all use it, so they rely on
	 * initViews having run first.
	 */
	TickerHeader header;
	RecommendAdapter adapter = new RecommendAdapter(getContext());

	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(int Event, int UnKey, int unKey, Object data) {
			// reload when either of the registered events is posted
			switch (Event) {
			case 4097:
			case 4098:
				loadData();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public String getViewName() {
		return "RecommendIndexView";
	}
	
	public RecommendIndexView(Context context, ViewParam param) {
		super(context, param);
	}
	
	@Override
	public void onContentStateChanged(ContentStateType type, View v) {
		super.onContentStateChanged(type, v);
		// loadData itself shows the Loading state, so leaving this branch empty keeps a Loading
		// change from calling loadData again. Any other state, such as Empty or an error view,
		// reloads.
		if(type == ContentStateType.Loading) {
			
		} else {
			loadData();
		}
	}
	
	@Override
	public void initViews() {
		super.initViews();

		headerLayout.setVisibility(View.GONE);
		listView.setOnItemClickListener(new OnItemClickProxy(this));
		header = new TickerHeader(getContext());
		header.setHandle(headerHandle);
		header.setRatio(2.5f);

		// Added before setAdapter, which older Android list views require. The header then takes
		// list position 0, ahead of the adapter's rows.
		listView.addHeaderView(header);
		listView.setAdapter(adapter);
		listLayout.setAutoLoadMore(true);

		adapter.parentView = this;

		EventManager.getInstance().addListener(4097,
				eventListener);
		EventManager.getInstance().addListener(4098,
				eventListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().removeListener(4097,
				eventListener);
		EventManager.getInstance().removeListener(4098,
				eventListener);
	}
	
	int pageIndex = 1;
	int pageSize = 20;
	
	@Override
	public void loadData() {
		
		if(!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		pageIndex = 1;
		// Both requests go out on each reload. Only the resource list is paged; the focus list is
		// fetched whole and never uses pageIndex.
		API_Index.getResourceList(pageIndex, pageSize, articleCallback, 
				!isLoaded(),
                true
				);
		API_Index.getFocusList(focusCallback, 
				!isLoaded()
				);
		super.loadData();
	}
	
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		API_Index.getResourceList(pageIndex, pageSize, articleCallback, false, false);
	}
	
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {

		// Checks listView rather than the content argument, so a pull starts only when the list is
		// scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		header.startScroll();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		header.stopScroll();
	}

	TickerHeader.TickerheaderHandle headerHandle = new TickerHeader.TickerheaderHandle() {

		@Override
		public View getGalleryItemView(RDBaseAdapter adapter, int position, View convertView, ViewGroup parent) {

			// A carousel image view is created only when none is recycled. It spans the full width
			// at the header's item height and is rebound to a new FocusBean on every call.
			if(convertView == null) {

				SimpleDraweeView i = FrescoImageHelper.createView(getContext());
				i.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						header.getItemHeight()));
				convertView = i;
			}

			FocusBean bean = (FocusBean) adapter.getItem(position);

			// Loads bean.picture with the Z_MAX_L size option and shows the placeholder drawable
			// until the image arrives.
			FrescoParam param = new FrescoParam(bean.picture, FrescoParam.QiniuParam.Z_MAX_L);
			param.DefaultImageID = R.drawable.zhanweifu_article_list;
			FrescoImageHelper.getImage(param, (SimpleDraweeView) convertView, null);
			return convertView;
		}

		@Override
		public View getPagerView(TickerHeader.TickerPagerViewAdapter pagerAdapter, int position, View convertView,
								 ViewGroup parent) {

			return convertView;
		}

		@Override
		public void onTickerClick(Object data, View v) {
			try{
			if(data != null && data instanceof FocusBean) {
				FocusBean bean = (FocusBean) data;
				// startMode 2 opens linkUrl through ViewGT.openUrl; any other value hands it to
				// LinkScheme.open. Exceptions are printed and swallowed.
				if(bean.startMode == 2){
					ViewGT.openUrl(getContext(),bean.linkUrl);
				}else{
					LinkScheme.open(getContext(),bean.linkUrl, true);
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onClick(View v) {
	}
	
	
	JSONResponse articleCallback = new JSONResponse() {

		@Override
		public void onResponse(JSONObject jsonData, int ret, String msg,
                               boolean cached) {
			hideContentState();
			listLayout.refreshComplete();
			// Runs before the reply is checked, so a failed reply still ends the refresh animation
			// and leaves load-more switched off.
			listLayout.loadMoreFinish(false, false);
			if (jsonData != null && ret == 0) {
				
				JSONObject objData = jsonData.optJSONObject("data");
				long total = objData.optLong("total");
				JSONArray array = objData.optJSONArray("resources");
				ArrayList<ListStateItem> datas = new ArrayList<ListStateItem>();
				// Null entries and entries without a resource object are skipped. A type other
				// than 1, 2 or 3 matches no case and is dropped.
				for(int i = 0; i < array.length(); ++i) {
					JSONObject itemData = array.optJSONObject(i);
					if(itemData == null) continue;
					int type = itemData.optInt("type");
					JSONObject data = itemData.optJSONObject("resource");
					if(data == null) continue;
					switch(type) {
					case 1:
						ArticleBean aBean = new ArticleBean().fillFromJson(data);
						int vItem = 0;
						// An article listType outside 1–5 keeps vItem at 0, the ordinal of
						// RecommendItemType's first constant.
						switch(aBean.listType) {
						case 1: vItem = RecommendAdapter.RecommendItemType.ARTICLE_BIG_COVER.ordinal(); break;
						case 2: vItem = RecommendAdapter.RecommendItemType.ARTICLE_SMALL_COVER.ordinal(); break;
						case 3: vItem = RecommendAdapter.RecommendItemType.ARTICLE_VIDEO.ordinal(); break;
						case 4: vItem = RecommendAdapter.RecommendItemType.ARTICLE_AUDIO.ordinal(); break;
						case 5: vItem = RecommendAdapter.RecommendItemType.ARTICLE_FEEDUGC.ordinal(); break;
						}
						ListStateItem artItem = new ListStateItem(aBean);
						artItem.viewType = vItem;
						datas.add(artItem);
						break;
					case 2:
						TopicBean tBean = new TopicBean().fillFromJson(data);
						datas.add(new ListStateItem(tBean, RecommendAdapter.RecommendItemType.TOPIC_IN_INDEX.ordinal()));
						break;
					case 3:
						ADBean adBean = new ADBean().fillFromJson(data);
						datas.add(new ListStateItem(adBean, RecommendAdapter.RecommendItemType.AD_SMALL.ordinal()));
						break;
					}
				}

				// An empty first page shows the Empty state without clearing the adapter, so older
				// rows remain behind it.
				if(pageIndex == 1) {
					if(datas != null && datas.size() > 0) {
						adapter.clearItems();
						adapter.addItems(datas);
						adapter.notifyDataSetInvalidated();
					} else {
						showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					adapter.addItems(datas);
					adapter.notifyDataSetChanged();
				}
				// Example with pageSize 20 and total 45: pages 1 and 2 advance pageIndex to 2 and
				// then 3; on page 3, 60≥45 leaves load-more off. A cached reply never enables it.
				boolean canLoadMore = pageIndex*pageSize < total && !cached;
				listLayout.loadMoreFinish(false, canLoadMore);
				if(canLoadMore) {
					pageIndex++;
				}
			} else {
				// A failed first page shows NetErr for ret -2 and LoadErr otherwise, but only when
				// the list has no rows. Failed later pages change nothing further.
				if(pageIndex == 1) {
					if(adapter.getCount() == 0) {
						ContentStateType state = ret == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr;
						showContentState(state, 0, null);
					}
				}
			}
		}

	};
	
	JSONResponse focusCallback = new JSONResponse() {
		
		@Override
		public void onResponse(JSONObject jsonData, int ret, String msg,
                               boolean cached) {
			// A failed reply leaves the carousel as it was. A successful reply with no data, or an
			// empty focuses array, calls setData with null.
			if (jsonData != null && ret == 0) {
				ArrayList<FocusBean> list = null;
				
				JSONObject childData = jsonData.optJSONObject("data");
				if(childData != null) {
					JSONArray childList = childData.optJSONArray("focuses");
					if(childList != null && childList.length() > 0) {
						 list = FocusBean.parseList((childList));
					}
				}
				
				header.setData(list);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// parent.getAdapter() is the list's own adapter, which counts the header, so position
			// needs no offset. A tap on the header yields a null item, and nothing happens.
			ListStateItem item = (ListStateItem) parent.getAdapter().getItem(
					position);
			if (item != null && item.data != null) {
				if (item.data instanceof ArticleBean) {
					ArticleBean artBean = (ArticleBean) item.data;
					ViewGT.openArticleDetails(this.getController(), artBean);
				} else if(item.data instanceof TopicBean) {
					TopicBean artBean = (TopicBean) item.data;
					ViewGT.openTopic(this.getController(), artBean);
				} else if(item.data instanceof ADBean){
					// Ads follow the same startMode rule as carousel items, using outLink.
					if(((ADBean)item.data).startMode == 2){
						ViewGT.openUrl(this.getContext(), ((ADBean)item.data).outLink);
					}else{
						LinkScheme.open(this.getContext(), ((ADBean)item.data).outLink, true);
					}
					// The ad click is logged after either route, tagged with "index".
					DLOG.onEvent(UMConstant.AdClick, "index");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
