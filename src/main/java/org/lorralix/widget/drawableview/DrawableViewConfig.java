package org.lorralix.widget.drawableview;

import android.graphics.Bitmap;

/**
 * How a DrawableView draws. drawMode 0 strokes with strokeBitmap as a repeating pattern, 1 with
 * strokeColor and strokeWidth, 2 stamps strokeBitmap along the finger's path; without a
 * strokeBitmap every mode strokes with the colour. Stroke settings are read when a stroke starts,
 * so changes apply to the next stroke.
 */
public class DrawableViewConfig {

    int backgroundId;
    Bitmap strokeBitmap;
    int strokeColor = 0xff000000;
    boolean showCanvasBounds;
    float strokeWidth = 4f;
    float minZoom = 1f;
    float maxZoom = 1f;
    int canvasWidth;
    int canvasHeight;
    int drawMode;

    /** Drawable shown under the picture across the canvas; 0 for none. */
    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public void setStrokeBitmap(Bitmap strokeBitmap) {
        this.strokeBitmap = strokeBitmap;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setShowCanvasBounds(boolean showCanvasBounds) {
        this.showCanvasBounds = showCanvasBounds;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }
}
