/*
 * Shows a topic's event timeline as a pull-to-refresh list with a topic header, a cover image that
 * scrolls with it, and a title bar that fades in once the header scrolls away. loadData resets to
 * page 1 and requests events, and fetches topic details only when the passed topic carries no
 * icon, title or intro. EventListResponse parses each page, works out whether more pages exist and
 * hands the rows to bindEvents. bindEvents rebuilds the adapter from every event gathered so far,
 * inserting date rows. CoverScrollListener moves the cover and starts the title-bar animation,
 * while SortClickListener flips the sort order and triggers a refresh.
 */
package com.zenrafen.android.view.topic;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.bigevent.BigEventDateCell;
import com.zenrafen.android.cell.bigevent.BigEventDateFirstCell;
import com.zenrafen.android.cell.bigevent.BigEventEmptyCell;
import com.zenrafen.android.cell.bigevent.BigEventNodeCell;
import com.zenrafen.android.dialog.MultiShareDialog;
import com.zenrafen.android.dialog.ShareDialog;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_BigEvent;
import com.zenrafen.android.logic.api.API_Topic;
import com.zenrafen.android.logic.bean.BigEventBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class TopicBigEventListView extends BaseView implements View.OnClickListener, CodePullHandler {
    BigeventTimeLineAdapter adapter = new BigeventTimeLineAdapter(this.getContext());
    /**
     * Sort direction sent with every request; it is also copied into date and footer rows so their
     * cells can show it.
     */
    boolean descending = true;
    /**
     * Page number of the next request; the response handler increments it only after a successful
     * page that reports more data.
     */
    int page = 1;
    final int pageSize = 20;
    /**
     * Set by the response handler as page * pageSize < total, and forced false for a cache hit.
     */
    boolean hasMore = false;
    FrescoImageView coverImage;
    RelativeLayout headerLayout;
    private View statusBarView;
    private ImageView statusImage;
    private TextView titleText;
    private TextView navSubtitle;
    private ImageView shareButton;
    private LinearLayout titleBar;
    private View emptyView;
    private ListView listView;
    public View headerView;
    private RelativeLayout bottomBar;
    private View sortContainer;
    TextView titleView;
    private TextView descView;
    private TextView commentCountView;
    View floatButton;
    JSONResponse topicCallback = new TopicResponse(this);
    JSONResponse eventCallback = new EventListResponse(this);
    PtrListLayout ptrLayout;
    ArrayList<BigEventBean> events;
    /**
     * Stays 0 until CoverHeightMeasure runs after layout; the scroll listener skips moving the
     * cover while it is 0.
     */
    public int coverHeight = 0;
    public View.OnClickListener sortClickListener = new SortClickListener(this);
    TopicBean topic;
    AbsListView.OnScrollListener scrollListener;
    ValueAnimator animator;
    /**
     * True while the title bar is shown, meaning the header has scrolled away; it starts false to
     * match the hidden bar set in init.
     */
    boolean collapsed;

    public TopicBigEventListView(Context context, ViewParam viewParam) {
        super(context, viewParam);
        this.scrollListener = new CoverScrollListener(this);
        this.collapsed = false;
    }

    @Override
	public void onContentStateChanged(ContentStateLayout.ContentStateType state, View ignoreLoginCover) {
		super.onContentStateChanged(state, ignoreLoginCover);
		// Any state other than Loading (for example after a retry from an error or empty state)
		// triggers a reload; loadData itself switches to Loading, so this does not recurse.
		if(state!=ContentStateLayout.ContentStateType.Loading){
			this.loadData();
		}
	}
    
    // factor 0 shows the title bar, 1 hides it
    void applyHeaderFade(float factor) {
    	this.statusBarView.setAlpha(1.0f-factor);
        RelativeLayout.MarginLayoutParams ps = (RelativeLayout.MarginLayoutParams) this.titleText.getLayoutParams();
        // The top margin grows with factor, so the title text slides down while it fades out.
        ps.topMargin = (int) (getResources().getDimensionPixelSize(2131165201)*factor);
        this.titleText.setLayoutParams(ps);
        this.titleText.setAlpha(1.0f-factor);
        // Blends from the bar colour at factor 0 to fully transparent at factor 1.
        int bg=(Integer) new ArgbEvaluator()
				.evaluate(factor, getResources().getColor(2131296298), 0);
		this.titleBar.setBackgroundColor(bg);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests the current page; the response handler has already advanced it after the
        // previous page. The literal 20 matches pageSize.
        API_BigEvent.getBigEventList(this.topic.topicId, this.descending, this.page, 20, this.eventCallback, false, false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        this.loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, this.listView, view2);
    }

    @Override
    public String getViewName() {
        return "TopicBigEventListView";
    }

    final void refreshHeader() {
        if (this.topic != null) {
            FrescoImageHelper.getImage(this.topic.icon, FrescoParam.QiniuParam.Z_MAX_L, this.coverImage);
            this.titleView.setText("# " + this.topic.title);
            this.titleText.setText(this.titleView.getText());
            this.descView.setText(this.topic.intro);
            this.commentCountView.setText("(全部讨论" + StringUtil.formatCount(this.topic.articleCount) + "条)");
            // Hides the publish button (GONE) for a closed topic and shows it (VISIBLE) otherwise.
            this.floatButton.setVisibility(this.topic.close ? 8 : 0);
        }

    }

    @Override
    public void init() {
        this.getController().register(this, 1);
        this.setContentView(2130903156);
        // findViews must run before bindHeaderViews and the next line, because they read
        // statusBarView and the header views it resolves.
        this.findViews();
        this.adapter.parentView = this;
        this.ptrLayout.setPullHandler((CodePullHandler) this);
        // 2 is OVER_SCROLL_NEVER, so no overscroll glow.
        this.listView.setOverScrollMode(2);
        this.shareButton.setOnClickListener(this);
        this.floatButton.setOnClickListener(this);
        this.headerView = LayoutInflater.from(this.getContext()).inflate(2130903112, (ViewGroup) null);
        this.bindHeaderViews(this.headerView);
        this.sortContainer.setVisibility(this.statusBarView.getVisibility());
        try {
            // The discussion-count link is shown only when the previous view is not a TopicView;
            // any exception while checking hides it as well.
            if(!(this.getController().getPreviousView() instanceof TopicView)) {
                this.commentCountView.setVisibility(View.VISIBLE);
                this.commentCountView.setOnClickListener(this);
            } else {
                this.commentCountView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            this.commentCountView.setVisibility(View.GONE);
        }

        this.listView.addHeaderView(this.headerView);
        this.listView.setAdapter(this.adapter);
        // topic must be set here before the first loadData, which reads topic.topicId without a
        // null check.
        this.topic = (TopicBean) this.viewParam.data;
        this.ptrLayout.listView.addOnScrollListener(this.scrollListener);
        // Starts with the title bar fully hidden, matching collapsed = false.
        this.applyHeaderFade(1.0f);
        
        // Measured height is only valid after layout, so the cover height is read in a post-layout
        // callback.
        UiUtil.runAfterLayout(coverImage, new CoverHeightMeasure(this));
    }

    @Override
    public void loadData() {
        // The full-screen loading state appears only on the first load or when another state
        // screen is already covering the list; a pull refresh keeps the existing rows visible.
        if (!this.isLoaded() || this.isContentStateShown()) {
            this.showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }

        this.refreshHeader();
        // Resetting to page 1 makes bindEvents discard the accumulated events when the response
        // arrives.
        this.page = 1;
        API_BigEvent.getBigEventList(this.topic.topicId, this.descending, this.page, 20, this.eventCallback, !this.isLoaded(), true);
        super.loadData();
        // A topic passed with only an id has all three fields empty, so its details are fetched
        // and TopicResponse refills the header.
        if (StringUtil.isEmpty(this.topic.icon) && StringUtil.isEmpty(this.topic.title) && StringUtil.isEmpty(this.topic.intro)) {
            API_Topic.getTopic(this.topic.topicId, this.topicCallback, true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object getTag() {
        return this.getViewName();
    }

    @Override
    protected void adjustStatusBarHeight() {
        // From API 19 the statusBar placeholder is given the system status bar height and made
        // visible; on older versions it keeps its layout state.
        if (Build.VERSION.SDK_INT >= 19) {
            int height = PhoneUtil.getStatusBarHeight(this.getContext());
            View statusBar = this.findViewById(R.id.statusBar);
            if (statusBar != null) {
                statusBar.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                layoutParams.height = height;
                statusBar.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void findViews() {
        this.coverImage = (FrescoImageView) this.findViewById(R.id.topicIcon);
        this.headerLayout = (RelativeLayout) this.findViewById(R.id.headerLayout);
        this.statusBarView = this.findViewById(R.id.statusBar);
        this.statusImage = (ImageView) this.findViewById(R.id.ugcImage);
        this.titleText = (TextView) this.findViewById(R.id.titleTxt);
        this.navSubtitle = (TextView) this.findViewById(R.id.subTitleTxt);
        this.shareButton = (ImageView) this.findViewById(R.id.rightImageView);
        this.titleBar = (LinearLayout) this.findViewById(R.id.titleBar);
        this.emptyView = this.findViewById(R.id.layout_empty);
        this.listView = (ListView) this.findViewById(R.id.ptrListView);
        this.floatButton = this.findViewById(R.id.bottomContainer);
        this.ptrLayout = (PtrListLayout) this.findViewById(R.id.swipeRefreshLayout);
        this.bottomBar = (RelativeLayout) this.findViewById(R.id.bottomBar);
    }

    private void bindHeaderViews(View view) {
        this.sortContainer = view.findViewById(R.id.headerContainer);
        this.titleView = (TextView) view.findViewById(R.id.headerTitle);
        this.descView = (TextView) view.findViewById(R.id.headerDesc);
        this.commentCountView = (TextView) view.findViewById(R.id.headerCommentCount);
    }

    // Rebuilds the timeline rows: a date row before each new day, then the event rows
    void bindEvents(ArrayList<BigEventBean> list) {
        // A first page replaces the accumulated events, while later pages append. The adapter is
        // cleared in both branches because its rows are always rebuilt from the whole list.
        if (this.page == 1) {
            if (this.events != null) {
                this.events.clear();
            } else {
                this.events = new ArrayList();
            }

            this.adapter.clearItems();
        } else {
            if (this.events == null) {
                this.events = new ArrayList();
            }

            this.adapter.clearItems();
        }

        this.events.addAll(list);
        ArrayList dates = new ArrayList();
        ArrayList items = new ArrayList();

        for (int i = 0; i < this.events.size(); i++) {
            BigEventBean bean = this.events.get(i);
            if (bean != null) {
                String ds = "";

                try {
                    // A time that fails to format leaves the key empty, so all such events share a
                    // single date row.
                    ds = TimeUtil.format(new Date(bean.showTime), "yyyyMMdd");
                } catch (Exception e) {
                    ;
                }

                // A date row is inserted only the first time a day key appears. Example: events on
                // days A, A, B give rows DATE_FIRST(A), EVENT, EVENT, DATE(B), EVENT.
                if (!dates.contains(ds)) {
                    dates.add(ds);
                    ListStateItem dateItem = new ListStateItem(Long.valueOf(bean.showTime));
                    dateItem.selected = this.descending;
                    // Only a date row for the event at index 0 uses the first-date style; if that
                    // event is null, no row gets that style.
                    dateItem.viewType = i == 0 ? BigeventTimeLineAdapter.TimeLineItemType.DATE_FIRST.ordinal() : BigeventTimeLineAdapter.TimeLineItemType.DATE.ordinal();
                    // The date cell receives the sort listener through extra, which lets the
                    // timeline toggle ordering.
                    dateItem.extra = this.sortClickListener;
                    items.add(dateItem);
                }

                ListStateItem eventItem = new ListStateItem(bean);
                eventItem.viewType = BigeventTimeLineAdapter.TimeLineItemType.EVENT.ordinal();
                items.add(eventItem);
            }
        }

        // A closing footer row is added only when no further pages exist.
        if (!this.hasMore) {
            ListStateItem emptyItem = new ListStateItem(null);
            emptyItem.viewType = BigeventTimeLineAdapter.TimeLineItemType.EMPTY.ordinal();
            emptyItem.selected = this.descending;
            items.add(emptyItem);
        }

        this.adapter.addItems(items);
        // A first page replaces every row, so the list is invalidated; later pages only extend it.
        if (this.page == 1) {
            this.adapter.notifyDataSetInvalidated();
        } else {
            this.adapter.notifyDataSetChanged();
        }

    }

    public void onClick(View v) {
    	// Rapid repeat clicks are ignored, which avoids opening duplicate dialogs or pages.
    	if(ClickUtil.isFastClick())return;
        switch(v.getId()) {
            case R.id.rightImageView:
                if (this.topic != null) {
                    ShareDialog.ShareObj so = new ShareDialog.ShareObj(4, this.topic, null);
                    MultiShareDialog shareDlg = new MultiShareDialog(this.getContext(), so, null);
                    shareDlg.show();
                    DLOG.onEvent(UMConstant.BigEventShare, this.topic.topicId);
                }
                break;
            case R.id.bottomContainer:
                // Publishing requires login, and requires the topic to have a non-empty id and
                // title, which a bare-id topic lacks until TopicResponse fills it.
                if (UserMgr.requireLogin(this.getContext(), null) && this.topic != null && !StringUtil.isEmpty(this.topic.topicId) && !StringUtil.isEmpty(this.topic.title)) {
                    ArrayList topics = new ArrayList();
                    topics.add(this.topic);
                    ViewGT.openUgcPublish(topics,true, this.getController());
                }
                break;
            case R.id.headerCommentCount:
            	if(this.topic!=null){
            		ViewGT.openTopic(getController(),this.topic);
            	}
            	break;
        }

    }

    void animateHeader(boolean doCollapse) {
        // A request made while an animation is running is dropped. collapsed is updated before the
        // animation plays, so the scroll listener does not ask again for the same change.
        if (this.animator == null || !this.animator.isRunning()) {
            this.collapsed = doCollapse;
            // Collapsing runs factor 1 to 0, fading the title bar in; expanding runs 0 to 1,
            // fading it out.
            this.animator = this.collapsed ? ValueAnimator.ofFloat(new float[]{1.0F, 0.0F}) : ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
            this.animator.setDuration(300L);
            this.animator.addUpdateListener(new HeaderFadeUpdater(this));
            this.animator.start();
        }

    }

	/**
	 * Maps each ListStateItem's viewType (a TimeLineItemType ordinal) to a cell class and binds
	 * the item into that cell.
	 */
	public static class BigeventTimeLineAdapter extends
			RDBaseAdapter<ListStateItem> {
		public BigeventTimeLineAdapter(Context context) {
			super(context);
		}

		public int getItemViewType(int position) {
			ListStateItem item = (ListStateItem) this.getItem(position);
			// A null item falls back to type 0, which is DATE_FIRST.
			return item != null ? item.viewType : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = convertView;
			// A new cell is built only when nothing is recycled. ListView reuses views per type,
			// so a recycled view already matches this position's type.
			if (convertView == null) {
				// pick the cell class from the item's view type
				int loader = this.getItemViewType(position);
				TimeLineItemType type = TimeLineItemType
						.values()[loader];
				switch (type) {
				case DATE:
					cell = new BigEventDateCell(this.context);
					break;
				case DATE_FIRST:
					cell = new BigEventDateFirstCell(this.context);
					break;
				case EVENT:
					cell = new BigEventNodeCell(this.context);
					break;
				case EMPTY:
					cell = new BigEventEmptyCell(this.context);
				}
			}

			// A binding failure is logged and the cell is still returned, so one bad item does not
			// break the list.
			try {
				if (cell instanceof ListCell) {
					((ListCell) cell).bindItem(this.getItem(position), position,
							this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return cell;
		}

		public int getViewTypeCount() {
			// Must equal the number of enum constants, otherwise ListView rejects viewType
			// ordinals at or above the count.
			return TimeLineItemType
					.values().length;
		}

		public static enum TimeLineItemType {
			DATE_FIRST, DATE, EVENT, EMPTY;

			private TimeLineItemType() {
			}
		}
	}

	static class EventListResponse implements JSONResponse {
		final TopicBigEventListView owner;

		EventListResponse(TopicBigEventListView topicBigEventListView) {
			this.owner = topicBigEventListView;
		}

		public void onResponse(JSONObject json, int state, String err,
				boolean isHit) {
			// Loading, refresh and load-more indicators are stopped before the result is examined,
			// so they end whether the request succeeds or fails.
			this.owner.hideContentState();
			this.owner.ptrLayout.refreshComplete();
			this.owner.ptrLayout.loadMoreFinish(false, false);
			if (json != null && state == 0) {
				JSONObject _js = json.optJSONObject("data");
				long total = _js.optLong("total");
				ArrayList list = BigEventBean
						.parseList(_js.optJSONArray("list"));
				this.owner.hasMore = false;
				// Example with total 45: page 1 gives 20 < 45, so there is more and page becomes
				// 2; page 2 gives 40 < 45, so page becomes 3; page 3 gives 60 < 45, which is
				// false, so loading stops and the footer row appears.
				this.owner.hasMore = (this.owner.page 
						* this.owner.pageSize < total)
						&& !isHit;
				if (this.owner.page == 1) {
					// An empty first page shows the Empty state instead of a list holding only the
					// footer row.
					if (list != null && list.size() > 0)
						this.owner.bindEvents(list);
					else
						this.owner.showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
				} else
					this.owner.bindEvents(list);
				this.owner.ptrLayout.loadMoreFinish(false, this.owner.hasMore);
				if (this.owner.hasMore)
					this.owner.page += 1;
			} else if (this.owner.page == 1
					&& this.owner.adapter.getCount() == 0) {
				ContentStateLayout.ContentStateType state1 = state == -2 ? ContentStateLayout.ContentStateType.NetErr
						: ContentStateLayout.ContentStateType.LoadErr;
				this.owner.showContentState(state1, 0, null);
			}
		}
	}

	static class CoverHeightMeasure implements Runnable {
		final TopicBigEventListView owner;

		CoverHeightMeasure(TopicBigEventListView topicBigEventListView) {
			this.owner = topicBigEventListView;
		}

		public void run() {
			// Used as the limit on how far the cover may be scrolled up.
			this.owner.coverHeight = this.owner.coverImage
					.getMeasuredHeight();
		}
	}

	static class TopicResponse implements JSONResponse {
		final TopicBigEventListView owner;

		TopicResponse(TopicBigEventListView topicBigEventListView) {
			this.owner = topicBigEventListView;
		}

		public void onResponse(JSONObject json, int state, String err,
				boolean isHit) {
			if (json != null && state == 0) {
				JSONObject _js = json.optJSONObject("data");
				if (_js != null) {
					// Updates the existing topic object in place, so later requests and clicks see
					// the filled fields.
					this.owner.topic.fillFromJson(_js);
					this.owner.refreshHeader();
				}
			}
		}
	}

	static class SortClickListener implements View.OnClickListener {
		final TopicBigEventListView owner;

		SortClickListener(TopicBigEventListView topicBigEventListView) {
			this.owner = topicBigEventListView;
		}

		public void onClick(View v) {
			// Uses a 2-second guard, longer than the default, because each toggle starts a full
			// reload.
			if (ClickUtil.isFastClick(2000L))
				return;
			// The order is flipped only while no refresh or load-more is in progress, so a
			// response for the old order cannot be bound after the flag has changed.
			if (!this.owner.ptrLayout.isRefreshing()
					&& !this.owner.ptrLayout.isLoadingMore()
					&& !this.owner.ptrLayout.isAutoRefreshing()) {
				this.owner.descending = (!this.owner.descending);
				// autoRefresh leads to onRefreshBegin and then loadData, which resets to page 1
				// with the new order.
				this.owner.ptrLayout.autoRefresh();
				DLOG.onEvent(
						UMConstant.BigEventSortTabClick,
						this.owner.descending ? "declining" : "ascending");
			}
		}
	}

	static class FloatButtonAlphaUpdater implements
			ValueAnimator.AnimatorUpdateListener {
		TopicBigEventListView owner;

		public void onAnimationUpdate(ValueAnimator va) {
			float f = ((Float) va.getAnimatedValue()).floatValue();
			this.owner.floatButton.setAlpha(f);
		}
	}

	static class CoverScrollListener implements AbsListView.OnScrollListener {
		final TopicBigEventListView owner;

		CoverScrollListener(TopicBigEventListView topicBigEventListView) {
			this.owner = topicBigEventListView;
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The header logic runs only when the list holds items.
			if (this.owner.adapter == null
					|| this.owner.adapter.getCount() != 0) {
				if (this.owner.coverHeight != 0) {
					RelativeLayout.LayoutParams image_layout = (RelativeLayout.LayoutParams) this.owner.headerLayout
							.getLayoutParams();
					// The cover follows the list header's top offset, clamped so it stops once
					// fully hidden. Example with coverHeight 300: a header top of -450 gives a
					// margin of -300.
					image_layout.topMargin = this.owner.headerView.getTop();
					if (image_layout.topMargin <= -this.owner.coverHeight) {
						image_layout.topMargin = -this.owner.coverHeight;
					}
					this.owner.headerLayout.setLayoutParams(image_layout);
				}

				int th = this.owner.titleView.getMeasuredHeight();
				int top = this.owner.headerView.getTop();
				if (this.owner.collapsed) {
					// Different thresholds keep the bar from flickering near one point. With a
					// title height of 100, the bar appears once the header top reaches -100 or
					// below and hides again only at -50 or above.
					if (top >= -0.5F * th) {
						this.owner
								.animateHeader(!this.owner.collapsed);
					}
				} else if (top <= -1 * th) {
					this.owner
							.animateHeader(!this.owner.collapsed);
				}
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			}
		}
	}

	static class HeaderFadeUpdater implements
			ValueAnimator.AnimatorUpdateListener {
		final TopicBigEventListView owner;

		HeaderFadeUpdater(TopicBigEventListView topicBigEventListView) {
			this.owner = topicBigEventListView;
		}

		public void onAnimationUpdate(ValueAnimator va) {
			float progress = ((Float) va.getAnimatedValue()).floatValue();
			// Forwards the animated factor to applyHeaderFade on every frame.
			this.owner.applyHeaderFade(progress);
		}
	}
}
