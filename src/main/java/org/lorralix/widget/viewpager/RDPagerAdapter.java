/*
 * Pager adapter whose pages are BaseViews built through ViewManager from a list of class and
 * parameter pairs. instantiateItem creates and inits a page on first use and caches it by
 * position. destroyItem either keeps the page for reuse or destroys it, depending on keepPages.
 * setPrimaryItem drives selectPage, which tracks the single shown page so that onShow and onHide
 * pair up and the host's lifecycle calls reach only that page.
 */
package org.lorralix.widget.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewManager;
import org.lorralix.view.manager.ViewParam;

import java.util.ArrayList;

/**
 * 每一页是一个BaseView的PagerAdapter。页面在第一次显示到ViewPager时创建，切换页面时调用页面的
 * onShow/onHide，宿主的生命周期通过 onResume/onPause/onHide/destroy 转给当前页面。
 */
public class RDPagerAdapter extends PagerAdapter {

	public static class PagerParam {
		public Class<? extends BaseView> viewClass;
		public ViewParam viewParam;

		public PagerParam(Class<? extends BaseView> viewClass, ViewParam viewParam) {
			this.viewClass = viewClass;
			this.viewParam = viewParam;
		}
	}

	private ArrayList<PagerParam> params;
	/** true：页面滑出ViewPager后仍保留，再次显示时复用；false：滑出后销毁 */
	private boolean keepPages;
	/**
	 * Created pages by position; with keepPages false, a page leaves this cache when it is
	 * destroyed.
	 */
	private SparseArray<BaseView> views = new SparseArray<BaseView>();
	private BaseView shownView;

	public RDPagerAdapter(ArrayList<PagerParam> params, boolean keepPages) {
		this.params = params != null ? params : new ArrayList<PagerParam>();
		this.keepPages = keepPages;
	}

	@Override
	public int getCount() {
		return params.size();
	}

	/**
	 * 返回已创建的页面，还没有创建时为null
	 */
	public BaseView getPageView(int position) {
		return views.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseView view = views.get(position);
		if (view == null) {
			PagerParam param = params.get(position);
			// ViewManager gets the Activity found by unwrapping the container's context.
			view = ViewManager.createView(param.viewClass, param.viewParam, findActivity(container.getContext()));
			views.put(position, view);
			// A page is built once, before its first onShow.
			view.init();
		}
		// A kept page can still have a parent, and addView throws for a child that already has
		// one.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	private static Activity findActivity(Context context) {
		// Unwraps ContextWrapper layers until an Activity is reached.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		BaseView view = (BaseView) object;
		container.removeView(view);
		if (!keepPages) {
			views.remove(position);
			// Forgetting a destroyed page that was shown keeps selectPage and the lifecycle calls
			// from reaching it.
			if (view == shownView) {
				shownView = null;
			}
			view.onDestroy();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// ViewPager sets the primary item on every layout pass; selectPage ignores repeats.
		selectPage(position);
	}

	/**
	 * 切换到第position页：隐藏原来的页面，显示新页面
	 */
	public void selectPage(int position) {
		BaseView view = views.get(position);
		// Pages not created yet are skipped, and repeated calls for the shown page do nothing.
		if (view == null || view == shownView) {
			return;
		}
		if (shownView != null) {
			shownView.onHide();
		}
		shownView = view;
		view.onShow();
	}

	public void onResume() {
		if (shownView != null) {
			shownView.onResume();
		}
	}

	public void onPause() {
		if (shownView != null) {
			shownView.onPause();
		}
	}

	public void onHide() {
		if (shownView != null) {
			shownView.onHide();
		}
	}

	public void destroy() {
		// Destroys every cached page, kept or not, and then empties the cache.
		for (int i = 0; i < views.size(); i++) {
			views.valueAt(i).onDestroy();
		}
		views.clear();
		shownView = null;
	}

}
