package org.lorralix.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RDViewPager extends ViewPager {

	public RDViewPager(Context context) {
		super(context);
	}

	public RDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Zoomable pages (PhotoView) can leave ViewPager with a stale pointer index during a pinch,
		// which throws; the gesture is then left to the page.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

}
