package com.zenrafen.android.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * Base screen with a pull-to-refresh list. onRefreshBegin and onLoadMore do nothing here, so refresh
 * and paging only happen where a subclass overrides them.
 */
public class BaseListView extends BaseView implements CodePullHandler {

	public RelativeLayout headerLayout;
	public ImageView headerIcon;
	public TextView headerTitle;
	public TextView headerSubtitle;
	public ImageView headerArrow;

	public PtrListLayout listLayout;
	public ListView listView;

	public RelativeLayout footerLayout;

	/** Counts the list's reloads; see ofCurrentLoad. */
	int loadGeneration = 0;

	public BaseListView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "BaseListView";
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// The check is made against listView, not against the content view the frame passes in.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
	}

	@Override
	public void init() {
		// The layout must be set before initViews, because the lookups search its children.
		// setPullHandler must come after, since listLayout is null until initViews runs.
		setContentView(R.layout.ui_base_list_view);
		initViews();
		// the title that the screen is opened with
		if (viewParam != null && viewParam.title != null)
			headerTitle.setText(viewParam.title);
		listLayout.setPullHandler((CodePullHandler) this);
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	public void initViews() {
		headerLayout = ((RelativeLayout) findViewById(R.id.list_view_title_bar));
		headerIcon = ((ImageView) findViewById(R.id.list_header_icon));
		headerTitle = ((TextView) findViewById(R.id.list_header_tv_title));
		headerSubtitle = ((TextView) findViewById(R.id.list_header_tv_subtitle));
		headerArrow = ((ImageView) findViewById(R.id.list_header_iv_arrow));
		listLayout = ((PtrListLayout) findViewById(R.id.list_layout));
		listView = ((ListView) findViewById(R.id.list_view));
		footerLayout = ((RelativeLayout) findViewById(R.id.list_view_bottom_bar));
	}

	@Override
	public void onHide() {
		super.onHide();
		// listLayout is null if onHide runs before init. Any exception from stopRefresh is
		// ignored, so hiding always completes.
		try {
			if (listLayout != null)
				listLayout.stopRefresh();
		} catch (Exception e) {

		}
	}

	/** A reload begins: answers to requests that were sent before it no longer belong to the list. */
	protected void beginLoad() {
		loadGeneration++;
	}

	/** Hands answers on to target only while no reload has begun since this call. */
	protected JSONResponse ofCurrentLoad(final JSONResponse target) {
		final int generation = loadGeneration;
		return new JSONResponse() {
			@Override
			public void onResponse(JSONObject json, int errCode, String errMsg, boolean isCache) {
				if (generation == loadGeneration) {
					target.onResponse(json, errCode, errMsg, isCache);
				}
			}
		};
	}

	@Override
	public Object getTag() {
		// The tag is the view name, so subclasses that keep getViewName all report "BaseListView".
		return this.getViewName();
	}

}
