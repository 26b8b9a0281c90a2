/*
 * Adapts GestureDetector scroll callbacks to an OnGestureScrollListener. Both events and the
 * distances moved since the previous scroll call are passed on unchanged, and the listener's
 * boolean is returned to the detector. Other gestures keep SimpleOnGestureListener's defaults.
 */
package org.lorralix.widget.drawableview.gestures.scroller;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Passes scroll gestures to an OnGestureScrollListener.
 */
public class GestureScrollListener extends GestureDetector.SimpleOnGestureListener {

    public interface OnGestureScrollListener {
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    private final OnGestureScrollListener listener;

    public GestureScrollListener(OnGestureScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return listener.onScroll(e1, e2, distanceX, distanceY);
    }
}
