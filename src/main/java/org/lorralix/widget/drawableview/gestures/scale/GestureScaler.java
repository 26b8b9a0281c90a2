/*
 * Keeps a running zoom factor: each pinch step multiplies it, clamps it to the range from
 * setScaleRange and reports the absolute result to the listener.
 */
package org.lorralix.widget.drawableview.gestures.scale;

public class GestureScaler implements GestureScaleListener.OnScaleListener {

	private final ScalerListener listener;
	private float scale = 1f;
	private float minScale, maxScale;

	public GestureScaler(ScalerListener listener) {
		this.listener = listener;
	}

	public void setScaleRange(float min, float max) {
		this.minScale = min;
		this.maxScale = max;
	}

	@Override
	public boolean onScale(float scaleFactor) {
		scale *= scaleFactor;
		// Both bounds start at 0, so setScaleRange must run before the first gesture. Example:
		// range 1..3, scale 2 and factor 2 give 4, which is clamped to 3.
		scale = Math.max(minScale, Math.min(scale, maxScale));
		listener.onScaleChange(scale);
		return true;
	}
}
