/*
 * Callback for a new zoom scale; DrawableView forwards it to its scroller.
 */
package org.lorralix.widget.drawableview.gestures.scale;

public interface ScalerListener {
    void onScaleChange(float scale);
}
