/*
 * Draws finger strokes over a background drawable and a source bitmap on a canvas of fixed size,
 * shown zoomed and panned. Each touch event goes first to the scale and scroll detectors, whose
 * GestureScaler and GestureScroller report back through onScaleChange, onViewportChange and
 * onContentChange. Those callbacks store the viewport and content rectangles that onDraw and
 * onTouchEvent use to map between screen and canvas coordinates. A single finger builds a Stroke
 * in canvas coordinates, and drawCanvas paints background, picture and strokes in that order, both
 * on screen and in obtainBitmap. Strokes start only after setConfig.
 */
package org.lorralix.widget.drawableview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.widget.drawableview.gestures.scale.GestureScaleListener;
import org.lorralix.widget.drawableview.gestures.scale.GestureScaler;
import org.lorralix.widget.drawableview.gestures.scale.ScalerListener;
import org.lorralix.widget.drawableview.gestures.scroller.GestureScrollListener;
import org.lorralix.widget.drawableview.gestures.scroller.GestureScroller;
import org.lorralix.widget.drawableview.gestures.scroller.ScrollerListener;

/**
 * Drawing with one finger over a source bitmap on a canvas of the config's size; two fingers
 * pan and pinch within the config's zoom range.
 */
public class DrawableView extends View implements ScalerListener, ScrollerListener {

    /** One finger stroke, drawn as it was set up when it started. */
    public static class Stroke {
        /**
         * Copied from the config when the stroke starts; only mode 2 with a stamp bitmap switches
         * draw() to stamping.
         */
        final int mode;
        final Paint paint;
        final Bitmap stamp;
        final Path path = new Path();
        /**
         * Stamp centres in canvas coordinates. They are collected whenever a stamp bitmap exists
         * but drawn only in mode 2.
         */
        final ArrayList<PointF> stamps = new ArrayList<PointF>();

        Stroke(int mode, Paint paint, Bitmap stamp) {
            this.mode = mode;
            this.paint = paint;
            this.stamp = stamp;
        }

        void draw(Canvas canvas) {
            // Each stamp is centred on its point, so a 20x20 stamp at (50,50) is drawn from
            // (40,40).
            if (stamp != null && mode == 2) {
                for (PointF p : stamps) {
                    canvas.drawBitmap(stamp, p.x - stamp.getWidth() / 2f, p.y - stamp.getHeight() / 2f, paint);
                }
            } else {
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Every stroke in drawing order. The stroke under the finger is added when it starts, so it
     * shows while it is being drawn.
     */
    private final ArrayList<Stroke> paths = new ArrayList<Stroke>();
    /**
     * Null between gestures and after a second finger cancels the stroke, which makes later moves
     * do nothing.
     */
    private Stroke current;
    private float lastX, lastY;
    private DrawableViewConfig config;
    private Bitmap sourceBitmap;
    private Drawable canvasBackground;
    private final Paint boundsPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Visible part of the scaled content, as last reported by the scroller; its left and top are
     * the pan offset.
     */
    private final RectF viewport = new RectF();
    private final RectF content = new RectF();
    private final GestureScroller scroller;
    private final GestureScaler scaler;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public DrawableView(Context context) {
        this(context, null);
    }

    public DrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new GestureScroller(this);
        scaler = new GestureScaler(this);
        // Minimum and maximum are both 1 until setConfig passes the config's zoom range.
        scaler.setScaleRange(1f, 1f);
        gestureDetector = new GestureDetector(context, new GestureScrollListener(scroller));
        scaleDetector = new ScaleGestureDetector(context, new GestureScaleListener(scaler));
        boundsPaint.setStyle(Paint.Style.STROKE);
        boundsPaint.setStrokeWidth(2f);
        boundsPaint.setColor(0xff888888);
    }

    public void setConfig(DrawableViewConfig config) {
        this.config = config;
        canvasBackground = config.backgroundId != 0
                ? getResources().getDrawable(config.backgroundId) : null;
        scaler.setScaleRange(config.minZoom, config.maxZoom);
        // The canvas size falls back to the view's size when the config leaves it 0, and the
        // view's size is 0 before the first layout.
        scroller.setContentSize(canvasWidth(), canvasHeight());
        invalidate();
    }

    /** The picture drawn under the strokes, scaled to the canvas. */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        invalidate();
    }

    public List<Stroke> getPaths() {
        return paths;
    }

    /** Drops every stroke. */
    public void clear() {
        paths.clear();
        current = null;
        invalidate();
    }

    /** The canvas at its own size: background, picture and strokes. */
    public Bitmap obtainBitmap() {
        // Each side is at least 1 because Bitmap.createBitmap throws on a zero size, which happens
        // before layout when the config sets no canvas size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, canvasWidth()), Math.max(1, canvasHeight()),
                Bitmap.Config.ARGB_8888);
        drawCanvas(new Canvas(bitmap));
        return bitmap;
    }

    private int canvasWidth() {
        return config != null && config.canvasWidth > 0 ? config.canvasWidth : getWidth();
    }

    private int canvasHeight() {
        return config != null && config.canvasHeight > 0 ? config.canvasHeight : getHeight();
    }

    private float scale() {
        int w = canvasWidth();
        // Falls back to 1 while either width is 0. Example: a canvas width of 1000 and a content
        // width of 2000 give 2.
        return w > 0 && content.width() > 0 ? content.width() / w : 1f;
    }

    private void drawCanvas(Canvas canvas) {
        int w = canvasWidth();
        int h = canvasHeight();
        if (canvasBackground != null) {
            // Bounds are set on every draw because setConfig or a view resize can change the
            // canvas size.
            canvasBackground.setBounds(0, 0, w, h);
            canvasBackground.draw(canvas);
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // A null source rectangle takes the whole bitmap, stretched to the canvas without
            // keeping its aspect ratio. Recycled bitmaps are skipped because drawing them throws.
            canvas.drawBitmap(sourceBitmap, null, new RectF(0, 0, w, h), bitmapPaint);
        }
        for (Stroke s : paths) {
            s.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.setViewportSize(w, h);
        // With a config canvas width the content size stays as setConfig set it; otherwise it
        // follows the view.
        if (config == null || config.canvasWidth <= 0) {
            scroller.setContentSize(canvasWidth(), canvasHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Translating and then scaling maps canvas point c to screen point c*s minus the viewport
        // offset; onTouchEvent applies the inverse.
        canvas.translate(-viewport.left, -viewport.top);
        float s = scale();
        canvas.scale(s, s);
        drawCanvas(canvas);
        if (config != null && config.showCanvasBounds) {
            canvas.drawRect(0, 0, canvasWidth(), canvasHeight(), boundsPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, including the ones that become strokes. Returning true
        // keeps the gesture's later events coming here.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        float s = scale();
        // Example: touch x 100 with viewport left 300 and scale 2 gives canvas x (100+300)/2 =
        // 200.
        float x = (event.getX() + viewport.left) / s;
        float y = (event.getY() + viewport.top) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with more than one pointer belong to the pan or pinch.
                if (current != null && event.getPointerCount() == 1) {
                    moveStroke(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // a second finger makes it a pan or pinch, not a stroke
                if (current != null) {
                    paths.remove(current);
                    current = null;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    private void startStroke(float x, float y) {
        if (config == null) {
            return;
        }
        // Each stroke gets its own Paint, so later config changes leave strokes already drawn
        // unchanged.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Bitmap stamp = config.strokeBitmap;
        // Mode 0 with a stamp tiles the stamp as the shader, using the stamp's width as the line
        // width. Every other case uses the config colour and width, and mode 2 still draws its
        // stamps with this paint.
        if (stamp != null && config.drawMode == 0) {
            paint.setShader(new BitmapShader(stamp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            paint.setStrokeWidth(stamp.getWidth());
        } else {
            paint.setColor(config.strokeColor);
            paint.setStrokeWidth(config.strokeWidth);
        }
        current = new Stroke(config.drawMode, paint, stamp);
        current.path.moveTo(x, y);
        // a dot for a tap
        current.path.lineTo(x + 0.1f, y);
        // The first stamp sits at the touch point, so a tap in stamp mode leaves one stamp.
        current.stamps.add(new PointF(x, y));
        lastX = x;
        lastY = y;
        paths.add(current);
    }

    private void moveStroke(float x, float y) {
        // The previous point is the control point and the midpoint to the new point is the end
        // point, which smooths the curve.
        current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
        if (current.stamp != null) {
            PointF last = current.stamps.get(current.stamps.size() - 1);
            // stamps go one stamp width apart
            if (Math.hypot(x - last.x, y - last.y) >= current.stamp.getWidth()) {
                // Example: with a stamp 20 wide last placed at (0,0), a move to (12,16) is 20 away
                // and adds a stamp, while (6,8) would not.
                current.stamps.add(new PointF(x, y));
            }
        }
    }

    @Override
    public void onScaleChange(float scale) {
        // The scroller resizes the content for the new scale and reports the result through
        // onContentChange.
        scroller.scaleContent(scale);
    }

    @Override
    public void onViewportChange(RectF viewport) {
        this.viewport.set(viewport);
        invalidate();
    }

    @Override
    public void onContentChange(RectF content) {
        this.content.set(content);
        invalidate();
    }
}
