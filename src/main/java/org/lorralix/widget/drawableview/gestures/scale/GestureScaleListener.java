/*
 * Adapts ScaleGestureDetector callbacks to OnScaleListener, passing on only each step's scale
 * factor. The listener's boolean goes back to the detector as the result of onScale.
 */
package org.lorralix.widget.drawableview.gestures.scale;

import android.view.ScaleGestureDetector;

/**
 * Passes each pinch step's scale factor to an OnScaleListener.
 */
public class GestureScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public interface OnScaleListener {
        boolean onScale(float scaleFactor);
    }

    private final OnScaleListener listener;

    public GestureScaleListener(OnScaleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return listener.onScale(detector.getScaleFactor());
    }
}
