/*
 * Shows the user's own posts and replies as two pager pages, with MyCreateArticleView under "帖子"
 * and MyCreateCommentView under "回复", kept in step with a BottomLineTabHost. Tab taps move the
 * pager through onTabChecked. Swipes move the indicator in onPageScrolled and update the tab and
 * tabIndex in onPageSelected. pagerAdapter here gets no resume, destroy or page-selection calls.
 */
package com.zenrafen.android.view.mine;

import android.content.Context;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.view.mine.subpage.MyCreateArticleView;
import com.zenrafen.android.view.mine.subpage.MyCreateCommentView;

import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.tabhost.scrollbottomline.BottomLineTabHost;
import org.lorralix.widget.tabhost.scrollbottomline.BottomLineTabHost.OnTabCheckedChangeListener;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDPagerAdapter.PagerParam;
import org.lorralix.widget.viewpager.RDViewPager;

public class MyCreatePagerView extends BaseView implements OnPageChangeListener,
        OnTabCheckedChangeListener {

    // header按钮
    private ImageView backIcon;

    // header标题
    private TextView titleView;

    // header布局
    private RelativeLayout rootLayout;

    // 滑动view
    private RDViewPager viewPager;

    // 按钮tab
    BottomLineTabHost tabHost;

    RDPagerAdapter pagerAdapter;

    /**
     * Selected page index, 0 for posts and 1 for replies; it starts at 0 and only onPageSelected
     * changes it.
     */
    int tabIndex = 0;

    public MyCreatePagerView(Context context, ViewParam p) {
        super(context, p);
    }

    @Override
    public String getViewName() {
        return "MyCreatePagerView";
    }

    @Override
    public void init() {
        // 设置视图
        setContentView(R.layout.my_create_pager_view);

        // 找视图中的控件
        findViews();

        // 设置数据
        tabHost.setIndicatorRatio(0.7f);

        setBackgroundResource(R.color.recommend_bg);

        setupTabs();
    }

    /**
     * Tabs and pages are added in the same order, so index i names the same content in both.
     * Listeners are attached before setAdapter, and onTabChecked then shows page tabIndex without
     * animation.
     */
    private void setupTabs() {
        // setup tabs
        final String[] titles = new String[] {
                "帖子", "回复"
        };

        tabHost.setTabs(titles);
        tabHost.updateSelection(tabIndex);

        ArrayList<PagerParam> pagers = new ArrayList<PagerParam>();
        pagers.add(new PagerParam(MyCreateArticleView.class, new ViewParam(
                titles[0])));
        pagers.add(new PagerParam(MyCreateCommentView.class, new ViewParam(
                titles[1])));
        pagerAdapter = new RDPagerAdapter(pagers, true);

        tabHost.setOnTabCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        onTabChecked(tabIndex);
        // After tabHost is laid out, re-applies the selection, puts the indicator on tabIndex with
        // zero offset and logs the tab shown first.
        UiUtil.runAfterLayout(tabHost, new Runnable() {
            @Override
            public void run() {
                tabHost.updateSelection(tabIndex);
                tabHost.scrollToTab(tabIndex, 0);
                DLOG.onEvent(UMConstant.MyCreatedTabClick, tabIndex == 0 ? "article"
                        : "comment");
            }
        });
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
        rootLayout = (RelativeLayout) findViewById(R.id.header_layout);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        tabHost = (BottomLineTabHost) findViewById(R.id.bottom_line_tabhost);
        titleView = (TextView) findViewById(R.id.right_text);
        viewPager = (RDViewPager) findViewById(R.id.pager);
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // The indicator tracks the swipe, where positionOffset is the fraction of the way from
        // page position to the next page.
        tabHost.scrollToTab(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.updateSelection(position);
        tabIndex = position;
        // Each page selection is logged, with index 0 as "article" and every other index as
        // "comment".
        DLOG.onEvent(UMConstant.MyCreatedTabClick, tabIndex == 0 ? "article"
                : "comment");
    }
}
