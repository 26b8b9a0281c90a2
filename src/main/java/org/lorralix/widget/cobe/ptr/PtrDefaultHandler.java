package org.lorralix.widget.cobe.ptr;

import android.view.View;
import android.widget.AbsListView;

public class PtrDefaultHandler {

	/**
	 * 内容已经不能再向上滚动（已在顶部）时返回true，可以下拉
	 */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return !canChildScrollUp(content);
	}

	private static boolean canChildScrollUp(View view) {
		if (view == null) {
			return false;
		}
		if (view instanceof AbsListView) {
			// A list counts as scrolled when its first row is not the first item or sits above the
			// top padding.
			AbsListView list = (AbsListView) view;
			return list.getChildCount() > 0
					&& (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop());
		}
		return view.canScrollVertically(-1);
	}

}
