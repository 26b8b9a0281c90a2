/*
 * Tracks a viewport rectangle over a scalable content rectangle and moves it on two-finger scroll
 * gestures. Content and viewport sizes are set from outside. Every change to either rectangle is
 * pushed to the listener, which receives these same RectF fields.
 */
package org.lorralix.widget.drawableview.gestures.scroller;

import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

public class GestureScroller implements GestureScrollListener.OnGestureScrollListener {

	private final ScrollerListener listener;
	private RectF				   viewport	    = new RectF();
	private RectF				   contentRect	= new RectF();

	private float				   contentWidth, contentHeight;

	public GestureScroller(ScrollerListener listener) {
		this.listener = listener;
	}

	private void moveViewport(float x, float y) {
		final float vw = viewport.width(), vh = viewport.height();
		// x is the left edge, clamped so the viewport stays inside the content width; when the
		// content is narrower than the viewport, the max with 0 pins it at 0.
		x = Math.max(0, Math.min(x, contentRect.width() - vw));
		// y is the bottom edge, kept between the viewport height and the content height. Example:
		// content height 1000, viewport height 400 and a requested bottom of 1100 give a bottom of
		// 1000 and a top of 600.
		y = Math.max(0 + vh, Math.min(y, contentRect.height()));
		viewport.set(x, y - vh, x + vw, y);
		listener.onViewportChange(viewport);
	}

	private boolean isTwoPointer(MotionEvent e) {
		return MotionEventCompat.getPointerCount(e) == 2;
	}

	public void scaleContent(float scale) {
		// Multiplies the stored unscaled size, so scale is absolute rather than cumulative; left
		// and top are never assigned and stay 0.
		contentRect.right = contentWidth * scale;
		contentRect.bottom = contentHeight * scale;
		listener.onContentChange(contentRect);
	}

	public void setContentSize(int width, int height) {
		contentWidth = width;
		contentRect.right = width;
		contentHeight = height;
		contentRect.bottom = height;
		listener.onContentChange(contentRect);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// only scroll with 2 fingers
		if (isTwoPointer(e2)) {
			// The gesture distances are added to the current left and bottom edges, and
			// moveViewport clamps the result.
			final float y = viewport.bottom + distanceY;
			moveViewport(viewport.left + distanceX, y);
		}
		return true;
	}

	public void setViewportSize(int width, int height) {
		// Right and bottom are set as absolute coordinates, so with a nonzero left or top the
		// resulting width and height differ from the arguments; no clamping happens here.
		viewport.right = width;
		viewport.bottom = height;
		listener.onViewportChange(viewport);
	}
}
