/*
 * Shows a two-page pager of recommendation lists, with RecommendIndexView under "最新" and
 * RecommendColumnListView under "栏目", beneath a BottomLineTabHost whose tabs mirror the pages. Tab
 * taps reach the pager through onTabChecked. Swipes come back through onPageScrolled and
 * onPageSelected, which move the indicator, update the selected tab and record tabIndex. tabIndex
 * is shared state read by setupTabs, the analytics events and scrollListToTop. init must run
 * before onResume, onDestroy or scrollListToTop, because it binds the widgets and creates
 * pagerAdapter.
 */
package com.zenrafen.android.view.main;

import android.content.Context;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.recommend.RecommendColumnListView;
import com.zenrafen.android.view.recommend.RecommendIndexView;

import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.tabhost.scrollbottomline.BottomLineTabHost;
import org.lorralix.widget.tabhost.scrollbottomline.BottomLineTabHost.OnTabCheckedChangeListener;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDPagerAdapter.PagerParam;
import org.lorralix.widget.viewpager.RDViewPager;

public class RecommendView extends BaseView implements OnPageChangeListener,
        OnTabCheckedChangeListener {

    // header按钮
    private ImageView backIcon, rightIcon;

    // header标题
    private TextView titleView;

    // header布局
    private RelativeLayout headerLayout;

    // 滑动view
    private RDViewPager viewPager;

    // 按钮tab
    BottomLineTabHost tabHost;

    RDPagerAdapter pagerAdapter;

    /**
     * Index of the selected page, 0 for "最新" and 1 for "栏目"; it starts at 0 and only
     * onPageSelected changes it.
     */
    int tabIndex = 0;

    public RecommendView(Context context, ViewParam p) {
        super(context, p);
    }

    @Override
    public String getViewName() {
        return "RecommendView";
    }

    @Override
    public void init() {
        // 设置视图
        setContentView(R.layout.recommend_view);

        // 找视图中的控件
        findViews();

        // 设置数据
        tabHost.setIndicatorRatio(0.7f);

        setBackgroundResource(R.color.recommend_bg);

        setupTabs();

        // The header's right icon opens search, and taps for which ClickUtil.isFastClick reports
        // true are ignored.
        rightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick())
                    return;
                ViewGT.openSearch(getController(), null, false);
            }
        });
    }

    /**
     * Tabs and pages are added in the same order, so index i names the same content in both. Both
     * listeners are attached before the adapter is set, and onTabChecked then shows page tabIndex.
     */
    private void setupTabs() {
        // setup tabs
        final String[] titles = new String[] {
                "最新", "栏目"
        };

        tabHost.setTabs(titles);
        tabHost.updateSelection(tabIndex);

        ArrayList<PagerParam> pagers = new ArrayList<PagerParam>();
        pagers.add(new PagerParam(RecommendIndexView.class, new ViewParam(
                titles[0])));
        pagers.add(new PagerParam(RecommendColumnListView.class, new ViewParam(
                titles[1])));
        pagerAdapter = new RDPagerAdapter(pagers, true);

        tabHost.setOnTabCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        onTabChecked(tabIndex);
        // Once tabHost has been laid out, re-applies the selection, places the indicator on
        // tabIndex with zero offset and logs the tab shown first.
        UiUtil.runAfterLayout(tabHost, new Runnable() {
            @Override
            public void run() {
                tabHost.updateSelection(tabIndex);
                tabHost.scrollToTab(tabIndex, 0);
                DLOG.onEvent(UMConstant.IndexTabClick, tabName(tabIndex));
            }
        });
    }

    /**
     * Maps a page index to its analytics label: 1 gives "column", while 0 and every other value
     * fall through to "new", so tabName(5) returns "new".
     */
    String tabName(int i) {
        final String name;
        switch (i) {
        case 1:
            name = "column";
            break;
        case 0:
        default:
            name = "new";
            break;
        }
        return name;
    }

    @Override
    public void onTabChecked(int i) {
        // Passing false switches pages without the slide animation.
        viewPager.setCurrentItem(i, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void findViews() {
        // header
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        tabHost = (BottomLineTabHost) findViewById(R.id.bottom_line_tabhost);
        titleView = (TextView) findViewById(R.id.right_text);
        rightIcon = (ImageView) findViewById(R.id.right_img);
        viewPager = (RDViewPager) findViewById(R.id.pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pagerAdapter is created in init, so this relies on initView having run first.
        pagerAdapter.onResume();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    /**
     * Acts on the current page's list based on its first visible row. At row 0 it triggers a
     * pull-to-refresh, below row 20 it scrolls smoothly to the top, and from row 20 on it jumps
     * straight there. For example, row 7 animates and row 35 jumps. Any exception, such as a page
     * that is not a BaseListView, is caught and ignored.
     */
    public void scrollListToTop() {
        try {
            BaseListView baseListView = (BaseListView) pagerAdapter
                    .getPageView(tabIndex);

            ListView listView = null;
            PtrListLayout ptrListLayout = null;
            if (baseListView != null) {
                listView = baseListView.listView;
                ptrListLayout = baseListView.listLayout;
            }
            // A page without a list or a refresh layout is left as it is.
            if (listView == null || ptrListLayout == null) {
                return;
            }
            int fp = listView.getFirstVisiblePosition();
            if (fp == 0) {
                ptrListLayout.autoRefresh();
            } else if (fp < 20) {
                listView.smoothScrollToPositionFromTop(0, 0);
            } else {
                listView.setSelection(0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pagerAdapter.destroy();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Keeps the tab indicator following the swipe, where positionOffset is the fraction of the
        // way from page position to the next page.
        tabHost.scrollToTab(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.updateSelection(position);
        // Tells the adapter which page is now shown. An exception from selectPage is swallowed,
        // and tabIndex is still updated and logged after it.
        if (pagerAdapter != null) {
            try {
                pagerAdapter.selectPage(position);
            } catch (Exception e) {
            }
        }
        tabIndex = position;
        DLOG.onEvent(UMConstant.IndexTabClick, tabName(tabIndex));
    }
}
