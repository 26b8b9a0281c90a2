/*
 * Shows the comments for one resource as two swipeable pages, a hot list and a latest list, under
 * a title bar with two tabs. `init` inflates the layout and reads the resource from
 * `viewParam.data`. It derives the id, the title and an object type code from that resource, then
 * `setupPager` builds both pages from those values. Tab clicks and page swipes both write
 * `currentPage` and recolor the tabs, so the highlight always follows the visible page. The
 * publish button acts only when the resource is an `ArticleBean`.
 */
package com.zenrafen.android.view.comment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.AreaBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ComicBean;
import com.zenrafen.android.logic.bean.ProductBean;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDViewPager;

/**
 * 资源对应的评论列表的分页容器页
 */
@NBSInstrumented
public class ResourceCommentPagerView extends BaseView implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView titleText;
	private TextView rightButton;
	private ImageView backButton;
	private RelativeLayout titleBar;

	private RDViewPager viewPager;
	private TextView hotTab;
	private TextView newTab;

	private TextView publishButton;
	private RDPagerAdapter pagerAdapter;

	/**
	 * Holds the value from `AreaBean.getResId`, which is copied into each page's `ViewParam.type`.
	 */
	String resourceType;
	/**
	 * Set to 1 for an article, 2 for a product and 3 for a comic; any other resource leaves it at
	 * the int default of 0.
	 */
	int objectType;
	String title;
	Object resource;
	int currentPage = 0; // 0表示热门评论，1表示最新评论

	public ResourceCommentPagerView(Context context, ViewParam viewParam) {
		super(context, viewParam);
	}

	private void findViews() {
		backButton = (ImageView) findViewById(R.id.btn_back);

		rightButton = (TextView) findViewById(R.id.titlebar_right_tv);
		
		titleText = (TextView) findViewById(R.id.titlebar_title_tv);
		titleBar = (RelativeLayout) findViewById(R.id.titlebar);

		hotTab = (TextView) findViewById(R.id.tab_hot);
		newTab = (TextView) findViewById(R.id.tab_new);
		viewPager = (RDViewPager) findViewById(R.id.viewpager);

		publishButton = (TextView) findViewById(R.id.btn_publish_comment);
	}

	/**
	 * Must run after `init` has set `resourceType` and `objectType`, because both are copied into
	 * the page params here. The order in which the pages are added fixes their pager positions:
	 * position 0 is the hot page and position 1 is the latest page, which is what `currentPage`
	 * and `updateTabColors` expect.
	 */
	private void setupPager() {
		String[] tabNames = { "热门", "最新" };
		ArrayList<RDPagerAdapter.PagerParam> pagerParamList = new ArrayList<RDPagerAdapter.PagerParam>();

		// 热门评论
		ViewParam param1 = new ViewParam(tabNames[0]);
		// The hot page passes index 2 and the latest page passes index 1 to the sub list, so these
		// values are not the pager positions.
		param1.index = 2;
		param1.type = resourceType;
		param1.objectType = objectType;
		RDPagerAdapter.PagerParam pagerParam1 = new RDPagerAdapter.PagerParam(ResourceCommentPageSubListView.class,
				param1);
		pagerParamList.add(pagerParam1);

		// 最新评论
		ViewParam param2 = new ViewParam(tabNames[1]);
		param2.index = 1;
		param2.type = resourceType;
		param2.objectType = objectType;
		RDPagerAdapter.PagerParam pagerParam2 = new RDPagerAdapter.PagerParam(ResourceCommentPageSubListView.class,
				param2);
		pagerParamList.add(pagerParam2);

		pagerAdapter = new RDPagerAdapter(pagerParamList, true);

		hotTab.setOnClickListener(tabClickListener);
		newTab.setOnClickListener(tabClickListener);
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);

		// Colors are applied directly so the tabs match the starting page before any swipe
		// happens. Passing false to `setCurrentItem` jumps to the page without animating.
		updateTabColors(currentPage);
		viewPager.setCurrentItem(currentPage, false);
	}

	@Override
	public String getViewName() {
		return "ResourceCommentPagerView";
	}

	/**
	 * Page 0 highlights the hot tab in `gb_red`; any other value highlights the latest tab
	 * instead.
	 */
	public void updateTabColors(int page) {
		if (page == 0) {
			hotTab.setTextColor(getResources().getColor(R.color.gb_red));
			newTab.setTextColor(getResources().getColor(R.color.cont2));
		} else {
			hotTab.setTextColor(getResources().getColor(R.color.cont2));
			newTab.setTextColor(getResources().getColor(R.color.gb_red));
		}
	}

	View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// A fast repeat click returns early but still calls the trace exit, keeping every
			// enter paired with an exit.
			if (ClickUtil.isFastClick()) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			switch (v.getId()) {
			case R.id.tab_hot:
				if (currentPage != 0)
					currentPage = 0;
				break;
			case R.id.tab_new:
				if (currentPage != 1)
					currentPage = 1;
				break;
			}
			updateTabColors(currentPage);
			// After this jump, `onPageSelected` may set the same page and colors again, which is
			// harmless.
			viewPager.setCurrentItem(currentPage, false);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public void init() {
		setContentView(R.layout.resource_comment_pager_view);

		findViews();

		// The resource must be read before `setupPager`, since the page params are built from the
		// values derived here.
		resource = viewParam.data;
		resourceType = AreaBean.getResId(resource);
		title = AreaBean.getResTitle(resource);

		if (resource instanceof ArticleBean)
			objectType = 1;
		else if (resource instanceof ProductBean)
			objectType = 2;
		else if (resource instanceof ComicBean)
			objectType = 3;

		titleText.setText(title);
		publishButton.setOnClickListener(this);

		setupPager();
	}

	@Override
	public void loadData() {
		super.loadData();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (ClickUtil.isFastClick()) {
			NBSEventTraceEngine.onClickEventExit();
			return;
		}

		switch (v.getId()) {
		// For a product or comic resource this click does nothing.
		case R.id.btn_publish_comment:
			if (resource instanceof ArticleBean)
				ViewGT.openCommentPublish(getController(), (ArticleBean) resource, null);
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int index, float percent, int pixels) {
	}

	/**
	 * Swipes update `currentPage` here, so a later tab click starts from the page the user
	 * actually sees.
	 */
	@Override
	public void onPageSelected(int position) {
		NBSEventTraceEngine.onPageSelectedEnter(position, this);
		currentPage = position;
		updateTabColors(currentPage);
		NBSEventTraceEngine.onPageSelectedExit();
	}

}
