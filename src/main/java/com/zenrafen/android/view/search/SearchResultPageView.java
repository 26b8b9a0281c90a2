/*
 * Hosts the search results as four tabbed pages, all built from the same list view class, inside a
 * pager. The pager and tab host are kept in step both ways. Tab taps move the pager, and pager
 * scrolls and selections move the tab indicator and record selectedIndex. Each page receives this
 * view as its data, and getKeyword() serves the keyword stored by search(). init() must run before
 * onResume(), onHide() or any tab or page callback, because it creates pagerAdapter and binds the
 * views.
 */
package com.zenrafen.android.view.search;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.zenrafen.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.tabhost.scrollbottomline.BottomLineTabHost;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDViewPager;

/**
 * 搜索结果各tab页
 */
@NBSInstrumented
public class SearchResultPageView extends BaseView implements ViewPager.OnPageChangeListener,
		BottomLineTabHost.OnTabCheckedChangeListener {

	BottomLineTabHost tabHost;
	private RDViewPager viewPager;

	int selectedIndex = 0; // 待选中的位置

	/**
	 * 搜索结果各页分类
	 */
	public static enum SearchResultPageType{
		All, // 默认
		USER, // 搜索用户
		TOPIC, // 搜索话题
		ARTICLE // 搜索文章
	}

	public SearchResultPageView(Context context, ViewParam param) {
		super(context, param);
	}

	RDPagerAdapter pagerAdapter;
	String[] tabTitles = new String[]{"默认", "用户", "话题", "文章"};
	String keyword = "";

	@Override
	public String getViewName() {
		// The view name is null, and getTag() returns it as well.
		return null;
	}

	@Override
	public void onTabChecked(int index) {
		// Changes page without animation. The pager's page-change callback then updates the tab
		// and selectedIndex.
		viewPager.setCurrentItem(index, false);
	}

	public void search(String keyword) {
		DLOG.log("pageview"," dosearch:"+keyword);
		this.keyword = keyword;

		// Each new search returns to the first tab. The page lists are not cleared here.
		selectedIndex = 0;
		onTabChecked(selectedIndex);
	}

	@Override
	public void onResume() {
		super.onResume();
		pagerAdapter.onResume();
	}

	@Override
	public void init() {
		setContentView(R.layout.search_result_page_view);
		bindViews();

		// Indicator length as a fraction of one tab. For example, a 1080px-wide screen gives tw =
		// 270 with four page types. If 30dp is 90px, the ratio is 90 / 270 ≈ 0.33. The tab count
		// comes from the enum, which must match tabTitles.
		int tw = PhoneUtil.getScreenWidth(getContext()) / (SearchResultPageType.values().length);
		float tridLen = PhoneUtil.dip2px(30f, getContext()) * 1f / tw;
		tabHost.setIndicatorRatio(tridLen);
		setBackgroundResource(R.color.white);
		setupTabs();
	}


	@Override
	public void loadData() {
		super.loadData();
	}

	@Override
	public void onHide() {
		super.onHide();
		pagerAdapter.onHide();
	}

	public Object getTag() {
		return getViewName();
	}

	private void bindViews() {
		tabHost = (BottomLineTabHost) findViewById(R.id.tabhost);
		viewPager = (RDViewPager) findViewById(R.id.viewpager);
	}

	private void setupTabs() {
		tabHost.setTabs(tabTitles);
		tabHost.updateSelection(selectedIndex);

		ArrayList<RDPagerAdapter.PagerParam> subs = new ArrayList<RDPagerAdapter.PagerParam>();
		for (int i = 0; i < tabTitles.length; i++) {
			String title = tabTitles[i];
			ViewParam paramX = new ViewParam(title);
			// The page index and this host are handed to each page through its ViewParam.
			paramX.index = i;
			paramX.data = this;
			subs.add(new RDPagerAdapter.PagerParam(SearchResultResourceListView.class, paramX));
		}
		// pagerAdapter exists only after init(), and onResume() and onHide() use it without a
		// null check.
		pagerAdapter = new RDPagerAdapter(subs, true);

		tabHost.setOnTabCheckedChangeListener(this);
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);

		onTabChecked(selectedIndex);
		// Selection and scroll position are applied again once the tab host has been laid out.
		UiUtil.runAfterLayout(tabHost, new Runnable() {
			@Override
			public void run() {
				tabHost.updateSelection(selectedIndex);
				tabHost.scrollToTab(selectedIndex, 0f);
			}
		});
	}

	public String getKeyword() {
		DLOG.log("pageview"," getKeyword:"+keyword);
		return keyword;
	}

	/**
	 * 刷新各结果列表
	 */
	public void refreshResultLists() {
		// Before init(), pagerAdapter is null, and the resulting exception is caught and printed.
		// Pages the adapter returns as null are skipped.
		try {
			int count = pagerAdapter.getCount();
			for (int i = 0; i < count; i++) {
				BaseView view = pagerAdapter.getPageView(i);
				if (view != null && view instanceof SearchResultResourceListView) {
					((SearchResultResourceListView) view).clearResults();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The tab indicator follows the drag offset between pages.
		tabHost.scrollToTab(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		NBSEventTraceEngine.onPageSelectedEnter(position, this);
		// Stores the page as the current selection and passes it to the adapter.
		selectedIndex = position;
		tabHost.updateSelection(position);
		pagerAdapter.selectPage(position);
		NBSEventTraceEngine.onPageSelectedExit();
	}

}
