package org.lorralix.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.FocusBean;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;

/**
 * A banner of focus items that advances by itself between startScroll and stopScroll and wraps
 * around. The handle makes the item views and hears the taps. The height follows the width by
 * the ratio (width / height); with no items it takes no height.
 */
public class TickerHeader extends FrameLayout {

    /**
     * getGalleryItemView makes or rebinds the view of the adapter's item at position;
     * getPagerView may wrap it for the page (returning convertView keeps it as it is).
     */
    public interface TickerheaderHandle {
        View getGalleryItemView(RDBaseAdapter adapter, int position, View convertView, ViewGroup parent);

        View getPagerView(TickerPagerViewAdapter adapter, int position, View convertView, ViewGroup parent);

        void onTickerClick(Object data, View view);
    }

    private static final long SCROLL_INTERVAL = 4000;
    // pages per item, so the banner can keep going in both directions
    private static final int LOOP = 200;

    private final ViewPager viewPager;
    private final SlidingIndicator indicator;
    private final TickerAdapter itemAdapter;
    private final TickerPagerViewAdapter pagerAdapter;
    private TickerheaderHandle handle;
    private float ratio = 2.5f;
    private boolean scrolling;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            if (scrollState == ViewPager.SCROLL_STATE_IDLE && itemAdapter.getCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public TickerHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_def_ticker, this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (SlidingIndicator) findViewById(R.id.circle_pageindicator);
        itemAdapter = new TickerAdapter(context);
        pagerAdapter = new TickerPagerViewAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int count = itemAdapter.getCount();
                if (count > 0) {
                    indicator.setSelectedIndex(position % count);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    public void setHandle(TickerheaderHandle handle) {
        this.handle = handle;
    }

    /** Width / height, e.g. 2.5 gives a 1080 x 432 banner. */
    public void setRatio(float ratio) {
        if (ratio > 0) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    /** The banner's height for its current width, or for the screen width before layout. */
    public int getItemHeight() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (int) (width / ratio);
    }

    /** Replaces the items; null or empty hides the banner. */
    public void setData(ArrayList<FocusBean> data) {
        itemAdapter.clearItems();
        if (data != null) {
            itemAdapter.addItems(data);
        }
        itemAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        int count = itemAdapter.getCount();
        indicator.setCount(count);
        indicator.setVisibility(count > 1 ? VISIBLE : GONE);
        if (count > 0) {
            // start in the middle so there is room to go back
            viewPager.setCurrentItem(count > 1 ? count * LOOP / 2 : 0, false);
            indicator.setSelectedIndex(0);
        }
        requestLayout();
    }

    public void startScroll() {
        if (!scrolling) {
            scrolling = true;
            postDelayed(scrollRunnable, SCROLL_INTERVAL);
        }
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(scrollRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            removeCallbacks(scrollRunnable);
            postDelayed(scrollRunnable, SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = itemAdapter.getCount() > 0 ? (int) (width / ratio) : 0;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** Holds the focus items; its views come from the handle. */
    class TickerAdapter extends RDBaseAdapter<FocusBean> {
        TickerAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return handle.getGalleryItemView(this, position, convertView, parent);
        }
    }

    /** The pages: page i shows item i % count. */
    public class TickerPagerViewAdapter extends PagerAdapter {
        private final ArrayList<View> recycled = new ArrayList<View>();

        @Override
        public int getCount() {
            int count = itemAdapter.getCount();
            return count > 1 ? count * LOOP : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % itemAdapter.getCount();
            View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
            View itemView = itemAdapter.getView(index, convertView, container);
            View page = handle.getPagerView(this, index, itemView, container);
            if (page == null) {
                page = itemView;
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < itemAdapter.getCount()) {
                        handle.onTickerClick(itemAdapter.getItem(index), v);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View) object;
            container.removeView(page);
            recycled.add(page);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // rebuild every page when the items change
            return POSITION_NONE;
        }
    }
}
