/*
 * Reports the viewport and scaled content rectangles; DrawableView copies both.
 */
package org.lorralix.widget.drawableview.gestures.scroller;

import android.graphics.RectF;

public interface ScrollerListener {
    void onViewportChange(RectF viewport);

    void onContentChange(RectF content);
}
