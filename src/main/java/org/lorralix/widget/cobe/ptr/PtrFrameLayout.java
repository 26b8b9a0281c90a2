/*
 * Lays out a header and a content child and moves both by currentPos, the pull distance, which
 * drags and a ValueAnimator change only through movePos. status goes from INIT to PREPARE when the
 * distance leaves zero. It goes to LOADING when a refresh starts: on release past 1.2 header
 * heights, on reaching that line with pullToRefresh, or through autoRefresh. It goes to COMPLETE
 * on refreshComplete or stopRefresh, and back to INIT once the distance is zero again. Each change
 * is reported to the PtrUIHandlers, and a starting refresh also goes to the CodePullHandler, which
 * must answer with refreshComplete.
 */
package org.lorralix.widget.cobe.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.lorralix.widget.cobe.CodePullHandler;

import java.util.ArrayList;

/**
 * 下拉刷新容器：一个下拉头部和内容区，内容在顶部时向下拖动露出头部，超过刷新距离后松手开始刷新，
 * 刷新结束后调用 refreshComplete() 收起头部。
 */
public class PtrFrameLayout extends ViewGroup {

	/**
	 * INIT: nothing pulled. PREPARE: pulled without a refresh. LOADING: a refresh running.
	 * COMPLETE: a refresh finished whose header may still be closing.
	 */
	private static final byte STATUS_INIT = 1;
	private static final byte STATUS_PREPARE = 2;
	private static final byte STATUS_LOADING = 3;
	private static final byte STATUS_COMPLETE = 4;

	/** 手指移动距离与头部移动距离之比 */
	private static final float RESISTANCE = 1.7f;
	/** 下拉超过头部高度的这个倍数后松手刷新 */
	private static final float RATIO_OF_HEADER_HEIGHT_TO_REFRESH = 1.2f;
	/**
	 * Milliseconds for every animated move made by scrollToPos, whether closing or settling at the
	 * keep offset.
	 */
	private static final int DURATION_TO_CLOSE = 250;

	protected View headerView;
	protected View contentView;
	/**
	 * Set by subclasses. While it is null canPullDown refuses every drag, but autoRefresh still
	 * runs without telling anyone.
	 */
	protected CodePullHandler pullHandler;
	private ArrayList<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();

	private byte status = STATUS_INIT;
	private boolean autoRefreshing = false;

	/** 当前下拉距离 */
	private int currentPos = 0;
	/**
	 * Unrounded distance kept between moves, so small finger steps divided by the resistance add
	 * up instead of being lost when cast to the int currentPos.
	 */
	private float dragPos = 0;
	/**
	 * Cached measured height; 0 means unknown and makes getHeaderHeight measure on demand.
	 */
	private int headerHeight = 0;
	/** 头部在容器中的起始位置，内容顶部被别的视图盖住时，头部从盖住部分的下方出现 */
	private int headerOffset = 0;
	/**
	 * A negative value means the header height is used.
	 */
	private int offsetToKeepHeaderWhileLoading = -1;

	private boolean refreshEnabled = true;
	private boolean keepHeaderWhenRefresh = true;
	private boolean pullToRefresh = false;
	private boolean disableWhenHorizontalMove = false;

	private boolean isUnderTouch = false;
	private boolean dragging = false;
	private boolean preventForHorizontal = false;
	/**
	 * downX and downY fix the gesture start for the slop checks; lastY gives the step of each
	 * move.
	 */
	private float downX, downY, lastY;
	private int touchSlop;

	private ValueAnimator scrollAnimator;

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child from the layout is the content.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// headerView is still null here when a subclass adds its header after
			// super.onFinishInflate, so the first inflated child is taken.
			if (child != headerView) {
				contentView = child;
				break;
			}
		}
	}

	/**
	 * 设置下拉头部，头部加在最上层，只在露出的部分绘制
	 */
	protected void setHeaderView(View header) {
		// The old header view is removed, but if it was registered with addPtrUIHandler it stays
		// registered.
		if (headerView != null) {
			removeView(headerView);
		}
		headerView = header;
		addView(header);
	}

	public void addPtrUIHandler(PtrUIHandler handler) {
		// Null and repeated handlers are ignored; handlers are called in the order they were
		// added.
		if (handler != null && !uiHandlers.contains(handler)) {
			uiHandlers.add(handler);
		}
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	/** 刷新时是否让头部停留显示 */
	public void setKeepHeaderWhenRefresh(boolean keep) {
		keepHeaderWhenRefresh = keep;
	}

	/** 刷新时头部停留的下拉距离，默认为头部高度 */
	public void setOffsetToKeepHeaderWhileLoading(int offset) {
		offsetToKeepHeaderWhileLoading = offset;
	}

	/** true：下拉到刷新距离即开始刷新；false：松手才刷新 */
	public void setPullToRefresh(boolean pullToRefresh) {
		this.pullToRefresh = pullToRefresh;
	}

	/** 横向滑动时不触发下拉，内容里有横向滑动的视图时使用 */
	public void disableWhenHorizontalMove(boolean disable) {
		disableWhenHorizontalMove = disable;
	}

	/** 头部出现的位置距容器顶部的距离 */
	public void setHeaderOffset(int offset) {
		headerOffset = offset;
		requestLayout();
	}

	public boolean isRefreshing() {
		return status == STATUS_LOADING;
	}

	public boolean isAutoRefreshing() {
		return status == STATUS_LOADING && autoRefreshing;
	}

	/**
	 * 不需要用户下拉，直接显示头部并开始刷新
	 */
	public void autoRefresh() {
		// Skipped while a refresh runs or a finger is down, since the touch controls the position
		// then.
		if (status == STATUS_LOADING || isUnderTouch) {
			return;
		}
		// Cancels any closing animation first, so it cannot pull the header back while the refresh
		// opens it.
		stopScroll();
		status = STATUS_PREPARE;
		for (PtrUIHandler h : uiHandlers) {
			h.onUIRefreshPrepare(this);
		}
		// The refresh starts before the header moves; the scroll then opens it over
		// DURATION_TO_CLOSE, or settles at 0 when the header is not kept.
		startRefresh(true);
		scrollToPos(keepHeaderWhenRefresh ? getOffsetToKeepHeaderWhileLoading() : 0);
	}

	/**
	 * 刷新结束，收起头部。不在刷新时调用不做任何事
	 */
	public void refreshComplete() {
		if (status != STATUS_LOADING) {
			return;
		}
		// COMPLETE holds until the distance reaches zero, when tryToReset moves to INIT and calls
		// onUIReset.
		status = STATUS_COMPLETE;
		autoRefreshing = false;
		for (PtrUIHandler h : uiHandlers) {
			h.onUIRefreshComplete(this);
		}
		// While the finger is down the header follows it; the release scrolls it back.
		if (!isUnderTouch) {
			scrollToPos(0);
		}
	}

	/**
	 * 立即停止刷新，头部直接回到原位
	 */
	public void stopRefresh() {
		// Unlike refreshComplete, this jumps to 0 without animation and also ends any drag in
		// progress.
		stopScroll();
		if (status == STATUS_LOADING) {
			status = STATUS_COMPLETE;
			autoRefreshing = false;
			for (PtrUIHandler h : uiHandlers) {
				h.onUIRefreshComplete(this);
			}
		}
		isUnderTouch = false;
		dragging = false;
		movePos(0);
		// Needed when the distance was already 0, because movePos then returns early without
		// resetting.
		tryToReset();
	}

	private void startRefresh(boolean auto) {
		status = STATUS_LOADING;
		autoRefreshing = auto;
		for (PtrUIHandler h : uiHandlers) {
			h.onUIRefreshBegin(this);
		}
		// The UI handlers hear the begin first, so the header already shows refreshing even if
		// onRefreshBegin calls refreshComplete at once.
		if (pullHandler != null) {
			pullHandler.onRefreshBegin(this);
		}
	}

	private void tryToReset() {
		// LOADING never resets here; a refresh must first end through refreshComplete or
		// stopRefresh.
		if ((status == STATUS_PREPARE || status == STATUS_COMPLETE) && currentPos == 0) {
			status = STATUS_INIT;
			autoRefreshing = false;
			for (PtrUIHandler h : uiHandlers) {
				h.onUIReset(this);
			}
		}
	}

	private int getHeaderHeight() {
		if (headerHeight == 0 && headerView != null) {
			// Not laid out yet: measure the header on its own.
			int w = getWidth();
			// Uses the frame's width when it is known and leaves the width free otherwise; the
			// height is always unconstrained.
			headerView.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// A header measured as 0 high leaves the cache at 0, so this measuring repeats on each
			// call.
			headerHeight = headerView.getMeasuredHeight();
		}
		return headerHeight;
	}

	private int getOffsetToRefresh() {
		// Example: a 100-pixel header gives 120, truncated toward zero.
		return (int) (getHeaderHeight() * RATIO_OF_HEADER_HEIGHT_TO_REFRESH);
	}

	private int getOffsetToKeepHeaderWhileLoading() {
		return offsetToKeepHeaderWhileLoading >= 0 ? offsetToKeepHeaderWhileLoading : getHeaderHeight();
	}

	private void movePos(float to) {
		// Clamped at 0, so the children never move above their resting place.
		if (to < 0) {
			to = 0;
		}
		dragPos = to;
		int pos = (int) to;
		// Sub-pixel changes update only dragPos, with no offset, callback or state change.
		if (pos == currentPos) {
			return;
		}
		int last = currentPos;
		currentPos = pos;
		// A move away from 0 while INIT enters PREPARE and tells the handlers once per pull.
		if (last == 0 && status == STATUS_INIT) {
			status = STATUS_PREPARE;
			for (PtrUIHandler h : uiHandlers) {
				h.onUIRefreshPrepare(this);
			}
		}
		int delta = currentPos - last;
		// Every child, header included, is shifted by the difference instead of being laid out
		// again; for example, going from 40 to 55 shifts each child by 15.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetTopAndBottom(delta);
		}
		invalidate();
		int offsetToRefresh = getOffsetToRefresh();
		for (PtrUIHandler h : uiHandlers) {
			h.onUIPositionChange(this, isUnderTouch, currentPos, offsetToRefresh);
		}
		// status must still be PREPARE, so a pull that stays past the line starts only one
		// refresh.
		if (pullToRefresh && isUnderTouch && status == STATUS_PREPARE && currentPos >= offsetToRefresh) {
			startRefresh(false);
		}
		// Under touch the reset waits until the finger is released.
		if (currentPos == 0 && !isUnderTouch) {
			tryToReset();
		}
	}

	private void scrollToPos(int to) {
		stopScroll();
		// Already at the target, so there is no animation, but a PREPARE or COMPLETE frame at 0
		// still resets.
		if (to == currentPos) {
			tryToReset();
			return;
		}
		// Integer values go through movePos, so state changes and handler callbacks happen on
		// every animation frame.
		scrollAnimator = ValueAnimator.ofInt(currentPos, to);
		scrollAnimator.setDuration(DURATION_TO_CLOSE);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				movePos((Integer) animation.getAnimatedValue());
			}
		});
		scrollAnimator.start();
	}

	private void stopScroll() {
		// cancel stops further updates; the position stays wherever the animation had reached.
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
			scrollAnimator = null;
		}
	}

	private void onRelease() {
		// A PREPARE release below the line just closes; at or past the line the refresh starts and
		// then falls through to the LOADING case.
		if (status == STATUS_PREPARE) {
			if (currentPos >= getOffsetToRefresh()) {
				startRefresh(false);
			} else {
				scrollToPos(0);
				return;
			}
		}
		if (status == STATUS_LOADING) {
			if (!keepHeaderWhenRefresh) {
				scrollToPos(0);
			} else if (currentPos > getOffsetToKeepHeaderWhileLoading()) {
				scrollToPos(getOffsetToKeepHeaderWhileLoading());
			}
		} else {
			// INIT or COMPLETE: close fully.
			scrollToPos(0);
		}
	}

	private boolean canPullDown() {
		if (!refreshEnabled || pullHandler == null || contentView == null) {
			return false;
		}
		// Only the CodePullHandler decides whether the content is at its top.
		return pullHandler.checkCanDoRefresh(this, contentView, headerView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Without both children, events pass straight through.
		if (!isEnabled() || contentView == null || headerView == null) {
			return super.dispatchTouchEvent(e);
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				isUnderTouch = true;
				dragging = false;
				preventForHorizontal = false;
				downX = e.getX();
				downY = lastY = e.getY();
				stopScroll();
				// The down goes to the children too, and true is returned so the frame keeps
				// getting the gesture whatever they answered.
				super.dispatchTouchEvent(e);
				return true;

			case MotionEvent.ACTION_MOVE: {
				float y = e.getY();
				// dy is the step since the last move; it decides the direction and moves the
				// header.
				float dy = y - lastY;
				lastY = y;
				if (!dragging) {
					float tx = e.getX() - downX;
					float ty = y - downY;
					// The horizontal check applies only from rest, and once set it lasts for the
					// whole gesture.
					if (disableWhenHorizontalMove && currentPos == 0 && Math.abs(tx) > touchSlop
							&& Math.abs(tx) > Math.abs(ty)) {
						preventForHorizontal = true;
					}
					// Within the slop nothing is decided, and the content keeps the events.
					if (preventForHorizontal || Math.abs(ty) <= touchSlop) {
						return super.dispatchTouchEvent(e);
					}
					// The header takes over when it is already showing, or on a pull down at the top.
					if (currentPos == 0 && (dy <= 0 || !canPullDown())) {
						return super.dispatchTouchEvent(e);
					}
					dragging = true;
					// The content gets a cancel so it drops its own scroll or press before the
					// header takes over.
					sendEventToContent(e, MotionEvent.ACTION_CANCEL);
				}
				// Example: a 34-pixel finger step moves the header 34 / 1.7 = 20 pixels.
				movePos(dragPos + dy / RESISTANCE);
				if (currentPos == 0 && dy < 0) {
					// Pushed back to the top: the content scrolls again from here.
					dragging = false;
					// A fresh down lets the content start its own gesture from this point.
					sendEventToContent(e, MotionEvent.ACTION_DOWN);
				}
				return true;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isUnderTouch = false;
				// A drag ends here without the content seeing the up, because it was already
				// cancelled.
				if (dragging) {
					dragging = false;
					onRelease();
					return true;
				}
				// A tap or content scroll while the header is open, such as during a kept refresh,
				// still settles it.
				if (currentPos > 0) {
					onRelease();
				} else {
					tryToReset();
				}
				return super.dispatchTouchEvent(e);
		}
		return super.dispatchTouchEvent(e);
	}

	private void sendEventToContent(MotionEvent e, int action) {
		// A copy is sent so the original event reaches later handling unchanged; the copy is
		// recycled afterwards.
		MotionEvent ev = MotionEvent.obtain(e);
		ev.setAction(action);
		super.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The animation is stopped and the touch flags are cleared, so a later attach starts from
		// a clean gesture state.
		stopScroll();
		isUnderTouch = false;
		dragging = false;
		// A running refresh stays; a header that was only closing is put back at once.
		if (status != STATUS_LOADING) {
			movePos(0);
			tryToReset();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super sizes the frame from the specs alone; each visible child is then measured against
		// the same specs with its margins.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
		}
		if (headerView != null && headerView.getVisibility() != GONE) {
			// The cache is refreshed on every measure, so a header that changes size moves the
			// refresh line with it.
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cl = left + lp.leftMargin;
			int ct;
			if (child == headerView) {
				// The header's bottom edge follows the top of the pulled content.
				ct = top + headerOffset + currentPos - child.getMeasuredHeight();
			} else {
				// Example: with no padding or margin and a pull of 60, the content top sits at 60
				// and a 100-high header's top at -40, its bottom meeting the content.
				ct = top + lp.topMargin + currentPos;
			}
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == headerView) {
			// At rest the header is not drawn at all.
			if (currentPos <= 0) {
				return false;
			}
			// Only the part the content has uncovered is drawn.
			int save = canvas.save();
			int top = getPaddingTop() + headerOffset;
			// The clip is the strip from the header offset down by currentPos, the gap the content
			// has uncovered.
			canvas.clipRect(0, top, getWidth(), top + currentPos);
			boolean result = super.drawChild(canvas, child, drawingTime);
			canvas.restoreToCount(save);
			return result;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// onLayout casts every child's params to MarginLayoutParams, so only those are accepted
		// and the generate methods convert the rest.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params fill the width and wrap their height.
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

}
