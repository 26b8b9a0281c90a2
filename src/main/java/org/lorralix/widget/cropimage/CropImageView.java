/*
 * Shows a bitmap under a fixed crop window that the user can drag, pinch, zoom and rotate, and
 * paints a dark veil outside that window. The shown transform is baseMatrix, which fitImage builds
 * from the view and bitmap sizes, followed by suppMatrix, which gathers every user pan, zoom and
 * rotation. getDisplayMatrix joins the two and setImageMatrix applies the result. setBitmap needs
 * a laid-out view, so an earlier call is stored and replayed by onLayout, which also refits the
 * base transform on each layout. The crop rectangle is recomputed on every draw from the view
 * width and aspectRatio and read back through the getCrop accessors.
 */
package org.lorralix.widget.cropimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenrafen.android.R;

import org.lorralix.util.PhoneUtil;

public class CropImageView extends ImageView {

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Hands the bitmap to ImageView first and only then recycles the previous one, so ImageView
     * never goes on drawing a recycled bitmap. The old bitmap is kept when it is the same instance
     * as the new one, and dithering is turned on for the resulting drawable.
     */
    private void replaceBitmap(Bitmap bitmap, int degree) {
        super.setImageBitmap(bitmap);
        final Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        Bitmap old = this.bitmap.getBitmap();
        this.bitmap.setBitmap(bitmap);
        this.bitmap.setRotation(degree);
        if (old != null && old != bitmap) {
            old.recycle();
        }
    }

    /**
     * Size of the image on screen at the fitted scale; scaleUp and scaleDown multiply it by each
     * zoom step.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Offsets and scale chosen by the last fitImage call, which centre the fitted image in the
     * view.
     */
    private float fitOffsetX;
    private float fitOffsetY;
    private float fitScale;

    /**
     * Rebuilds matrix as rotate, then uniform scale, then a centring translate. On each axis a
     * view larger than the image scales the image up to 80% of the view, but by at least 1.25x,
     * while a smaller or equal view scales it down to fit exactly. The smaller of the two axis
     * scales wins, so the image keeps its proportions. Example: a 1080x1920 view and an 800x600
     * image give 1.25 and 2.56, so fitScale is 1.25, the image is 1000x750, and the offsets are 40
     * and 585.
     */
    private void fitImage(RotateBitmap rb, Matrix matrix) {
        float widthScale;
        float heightScale;
        final int w = getWidth();
        final int h = getHeight();
        final int width = rb.getWidth();
        final int height = rb.getHeight();

        matrix.reset();

        if (w > width) {
            widthScale = Math.max((float) w * 0.8f / (float) width, 1.25f);
        } else {
            widthScale = (float) w / (float) width;
        }

        if (h > height) {
            heightScale = Math.max((float) h * 0.8f / (float) height, 1.25f);
        } else {
            heightScale = (float) h / (float) height;
        }

        fitScale = Math.min(widthScale, heightScale);
        matrix.postConcat(rb.getRotateMatrix());

        matrix.postScale(fitScale, fitScale);
        fitOffsetX = ((float) w - fitScale * width) / 2.0f;
        fitOffsetY = ((float) h - fitScale * height) / 2.0f;
        bitmapWidth = (int) (fitScale * width);
        bitmapHeight = (int) (fitScale * height);
        matrix.postTranslate(fitOffsetX, fitOffsetY);

        // Refreshes the cached translation from suppMatrix, not from the matrix just built, so
        // translateX and translateY follow the user transform only.
        float[] matrixValue = new float[9];
        suppMatrix.getValues(matrixValue);
        translateX = matrixValue[Matrix.MTRANS_X];
        translateY = matrixValue[Matrix.MTRANS_Y];
    }

    private Paint dashPaint;
    private Paint borderPaint;

    /**
     * Switches to a software layer when PhoneUtil asks for it, swallowing any Error that call
     * throws. It then sets up the white border paint and the white dashed guide-line paint, and
     * selects the MATRIX scale type so ImageView draws with the matrix passed to setImageMatrix.
     */
    @SuppressLint("NewApi")
    private void initView() {
        try {
            if (PhoneUtil.needSoftwareLayer()) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Error e) {

        }

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(borderWidth);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 5 px drawn and 5 px gap, repeated, starting 1 px into the pattern.
        DashPathEffect dashEffect = new DashPathEffect(new float[] {
                5, 5, 5, 5
        }, 1);
        dashPaint.setAntiAlias(true);
        dashPaint.setPathEffect(dashEffect);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStrokeWidth(2.5f);

        setScaleType(ScaleType.MATRIX);
        setBackgroundResource(R.drawable.bg_head_crop);
    }

    /**
     * Ten times the larger ratio of image size to view size; for a 2000x1000 image in a 1000x1000
     * view that is max(2, 1) * 10 = 20. Without a bitmap it returns 1. setBitmap stores the value
     * in minScale, which scaleUp uses as its upper bound. viewWidth and viewHeight are set by
     * onLayout.
     */
    protected float getMaxScale() {
        if (bitmap.getBitmap() == null) {
            return 1F;
        }
        float fw = (float) bitmap.getWidth() / (float) viewWidth;
        float fh = (float) bitmap.getHeight() / (float) viewHeight;
        float max = Math.max(fw, fh) * 10;
        return max;
    }

    /**
     * Takes the absolute value because a 180-degree rotation makes the scale entry negative.
     */
    protected float getMatrixScale(Matrix matrix) {
        float f = Math.abs(getMatrixValue(matrix, Matrix.MSCALE_X));
        if (f == 0) {
            // rotated by 90 degrees: the scale sits in the skew entry
            f = Math.abs(getMatrixValue(matrix, Matrix.MSKEW_X));
        }
        return f;
    }

    /**
     * Copies all nine values into the shared matrixValues array, which is overwritten on every
     * call.
     */
    protected float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    private final float[] matrixValues = new float[9];

    /**
     * Distance in pixels between the first two pointers; the event must carry at least two
     * pointers.
     */
    float getSpacing(MotionEvent event) {
        float f0 = event.getX(0) - event.getX(1);
        float f1 = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(f0 * f0 + f1 * f1);
    }

    float aspectRatio = 1.0f;

    /**
     * Width-to-height ratio of the crop window. Values below 1, including zero and negatives,
     * become 1, so the window is never taller than it is wide.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (this.aspectRatio < 1.0f) {
            this.aspectRatio = 1.0f;
        }
    }

    float scaledWidth;
    float scaledHeight;

    protected Matrix baseMatrix = new Matrix();

    protected Matrix suppMatrix = new Matrix();

    float lastTouchX;
    float lastTouchY;

    /**
     * 0 means idle, 1 a one-finger drag and 2 a two-finger pinch, as set by onTouchEvent.
     */
    int touchMode;

    float lastSpacing;

    /**
     * The offset is applied after the existing transform, so dx and dy are screen pixels whatever
     * the zoom or rotation. The caller must call setImageMatrix afterwards, as moveBy does, for
     * the move to show.
     */
    protected void translate(float dx, float dy) {
        suppMatrix.preTranslate(0, 0);
        suppMatrix.postTranslate(dx, dy);

        float[] matrixValue = new float[9];
        suppMatrix.getValues(matrixValue);
        translateX = matrixValue[Matrix.MTRANS_X];
        translateY = matrixValue[Matrix.MTRANS_Y];

        invalidate();
    }

    /**
     * Rotates the user transform about the view centre, so the image turns in place under the crop
     * window; nothing happens without a bitmap.
     */
    public void rotate(int degree) {
        if (bitmap.getBitmap() != null) {
            suppMatrix.postRotate(degree, getWidth() / 2, getHeight() / 2);
            setImageMatrix(getDisplayMatrix());
        }
    }

    public void setBitmap(Bitmap bitmap, boolean setDefault) {
        setBitmap(new RotateBitmap(bitmap), setDefault);
    }

    private final RotateBitmap bitmap = new RotateBitmap((Bitmap) null);

    /**
     * Until the view has a width, the call is stored in pendingLayoutAction for onLayout to
     * replay, and a later early call replaces an earlier stored one. With setDefault true the
     * user's pan, zoom and rotation are cleared; otherwise they stay on top of the new fit. A
     * RotateBitmap without a bitmap resets the base transform and clears the image.
     */
    public void setBitmap(final RotateBitmap newBitmap, final boolean setDefault) {

        if (getWidth() <= 0) {
            pendingLayoutAction = new Runnable() {
                public void run() {
                    setBitmap(newBitmap, setDefault);
                }
            };
            return;
        }

        if (newBitmap.getBitmap() != null) {
            fitImage(newBitmap, baseMatrix);

            // Set the new bitmap.
            replaceBitmap(newBitmap.getBitmap(), newBitmap.getRotation());
        } else {
            baseMatrix.reset();
            replaceBitmap(null, newBitmap.getRotation());
        }

        if (setDefault) {
            suppMatrix.reset();
        }
        setImageMatrix(getDisplayMatrix());
        minScale = getMaxScale();
    }

    private boolean showGuideLines = true;

    public void setShowGuideLines(boolean show) {
        showGuideLines = show;
        invalidate();
    }

    public float getCurrentScale() {
        return getMatrixScale(suppMatrix);
    }

    float minScale;

    /**
     * Zooms the user transform about the view centre by multiple. It returns early only once the
     * current scale has reached minScale, so one step can end above that bound: at scale 19 with
     * minScale 20, a step of 1.25 is still applied and leaves 23.75.
     */
    protected void scaleUp(float multiple) {
        float currentScale = getCurrentScale();
        if (currentScale >= minScale) {
            return;
        }
        if (bitmap.getBitmap() == null) {
            return;
        }

	    /* store old bitmap dimensions */
        int oldBitmapWidth = bitmapWidth;
        int oldBitmapHeight = bitmapHeight;
        /* store new bitmap dimensions */
        bitmapWidth = (int) (bitmapWidth * multiple);
        bitmapHeight = (int) (bitmapHeight * multiple);
		/* change image's translate X and Y */
        float oldTranslateX = translateX;
        float oldTranslateY = translateY;
        float nowCenterX = (float) getWidth() / 2;
        float nowCenterY = (float) getHeight() / 2;

        float[] oldValues = new float[9];
        float[] newValues = new float[9];
        suppMatrix.getValues(oldValues);
        suppMatrix.postScale(multiple, multiple, nowCenterX, nowCenterY);
        suppMatrix.getValues(newValues);
        // The view size times this one step's multiple, not times the accumulated zoom.
        scaledWidth = getWidth() * multiple;
        scaledHeight = getHeight() * multiple;

        translateX = newValues[Matrix.MTRANS_X];
        translateY = newValues[Matrix.MTRANS_Y];

        setImageMatrix(getDisplayMatrix());
        invalidate();
    }

    public void moveBy(float dx, float dy) {
        translate(dx, dy);
        setImageMatrix(getDisplayMatrix());
    }

    private final Matrix displayMatrix = new Matrix();

    float translateX;
    float translateY;

    /**
     * Applies the base transform first and the user transform second, so pans and zooms act in
     * screen space on the fitted image. Each call returns the same matrix object, overwritten by
     * the next call.
     */
    protected Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * Tries the reduction on a copy first and refuses it if the resulting scale would fall below
     * 0.6; at scale 0.7 a step of 1.25 would give 0.56, so it is skipped.
     */
    protected void scaleDown(float multiple) {
        if (bitmap.getBitmap() == null) {
            return;
        }
        float nowCenterX = (float) getWidth() / 2;
        float nowCenterY = (float) getHeight() / 2;
        Matrix possibleSuppMatrix = new Matrix(suppMatrix);
        possibleSuppMatrix.postScale(1 / multiple, 1 / multiple, nowCenterX, nowCenterY);
        if (getMatrixScale(possibleSuppMatrix) < 0.6f) {
            return;
        }

		/* store old bitmap dimensions */
        int oldBitmapWidth = bitmapWidth;
        int oldBitmapHeight = bitmapHeight;

        float[] beforeMValues = new float[9];
        float[] oldValues = new float[9];
        float[] newValues = new float[9];

        suppMatrix.getValues(beforeMValues);

        possibleSuppMatrix.getValues(oldValues);
        suppMatrix.postScale(1 / multiple, 1 / multiple, nowCenterX, nowCenterY);

        /* store new bitmap dimensions */
        bitmapWidth = (int) (bitmapWidth * (1 / multiple));
        bitmapHeight = (int) (bitmapHeight * (1 / multiple));

        setImageMatrix(getDisplayMatrix());

        suppMatrix.getValues(newValues);

        /* change image's translate X and Y */
        translateX = newValues[Matrix.MTRANS_X];
        translateY = newValues[Matrix.MTRANS_Y];

        invalidate();
    }

    public void zoomIn() {
        scaleUp(1.25f);
    }

    public void zoomOut() {
        scaleDown(1.25f);
    }

    private int viewWidth;
    private int viewHeight;

    int cropWidth = 0;
    int marginX = 0;
    int marginY = 0;
    Paint cropPaint = new Paint();

    /**
     * The crop window spans the full view width and is centred vertically, with a height of width
     * / aspectRatio. For a 1080x1920 view and a ratio of 1.5, the window is 720 px tall and its
     * top is at 600.
     */
    void updateCropRect() {
        cropWidth = (int) (getWidth() * 1.0f);
        int cropHeight = (int) (cropWidth / aspectRatio);
        marginX = (getWidth() - cropWidth) / 2;
        marginY = (getHeight() - cropHeight) / 2;
        cropLeft = marginX;
        cropTop = marginY;
        cropRight = cropLeft + cropWidth;
        cropBottom = cropTop + cropHeight;
        cropPaint.setColor(Color.YELLOW);
        cropPaint.setStrokeWidth(20);
    }

    int cropLeft;
    int cropRight;
    int cropTop;
    int cropBottom;

    public int getCropLeft() {
        return cropLeft;
    }

    public int getCropRight() {
        return cropRight;
    }

    public int getCropTop() {
        return cropTop;
    }

    public int getCropBottom() {
        return cropBottom;
    }

    int borderWidth = 1;

    @Override
    protected void onDraw(Canvas canvas) {
        // After ImageView draws the image, the clip is narrowed to the area outside the crop
        // window and inside the view, which is then filled with mostly opaque black. restore
        // removes that clip, so the guide lines and border draw on top anywhere.
        canvas.save();
        super.onDraw(canvas);
        updateCropRect();
        canvas.clipRect(cropLeft, cropTop, cropRight, cropBottom, Region.Op.DIFFERENCE);
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        canvas.drawColor(0xCF000000);
        canvas.restore();
        if (showGuideLines) {
            // Two dashed horizontal lines across the full width: one at 1.2 times the crop top,
            // the other 200 px below it.
            canvas.drawLine(0, (int) (cropTop * 1.2), getMeasuredWidth(),
                    (int) (cropTop * 1.2), dashPaint);
            canvas.drawLine(0, (int) (cropTop * 1.2) + 200, getMeasuredWidth(),
                    (int) (cropTop * 1.2) + 200, dashPaint);
        }
        // The left and top edges sit borderWidth pixels outside the crop window, while the right
        // and bottom edges lie on it.
        canvas.drawLine(cropLeft - borderWidth, cropTop - borderWidth, cropLeft - borderWidth,
                cropBottom + 0, borderPaint);
        canvas.drawLine(cropLeft - borderWidth, cropTop - borderWidth, cropRight + 0, cropTop
                - borderWidth, borderPaint);
        canvas.drawLine(cropRight + 0, cropTop - borderWidth, cropRight + 0, cropBottom + 0,
                borderPaint);
        canvas.drawLine(cropRight + 0, cropBottom + 0, cropLeft - borderWidth, cropBottom + 0,
                borderPaint);
    }

    /**
     * Holds at most one setBitmap call that arrived before the view had a width.
     */
    private Runnable pendingLayoutAction = null;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        // The field is cleared before running, so a call that defers again stores a fresh action
        // rather than being dropped.
        final Runnable r = pendingLayoutAction;
        if (r != null) {
            pendingLayoutAction = null;
            r.run();
        }

        // Refits on each layout because the view size may have changed; suppMatrix is left alone,
        // so the user's pan and zoom carry over.
        if (bitmap.getBitmap() != null) {
            fitImage(bitmap, baseMatrix);
            setImageMatrix(getDisplayMatrix());
        }
    }

    /**
     * Consumes every event so the view keeps receiving the rest of the gesture. A second finger
     * switches from dragging to pinching. Lifting one finger arrives as ACTION_POINTER_UP, which
     * falls to the default branch and stops both modes until the next ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    touchMode = 2;
                    lastSpacing = getSpacing(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == 1) {
                    moveBy(event.getX() - lastTouchX, event.getY() - lastTouchY);
                } else if (touchMode == 2) {
                    float spacing = getSpacing(event);
                    // Ratio of the new finger spacing to the previous one. Going from 300 to 330
                    // px gives 1.1 and scaleUp(1.1); going from 300 to 250 gives about 0.83 and
                    // scaleDown(1.2).
                    float value = spacing / lastSpacing;
                    if (value > 1) {
                        scaleUp(value);
                    } else {
                        scaleDown(1 / value);
                    }
                    lastSpacing = spacing;
                }
            }
            break;
            default:
                touchMode = 0;
                break;
        }

        // Recorded on every event, ACTION_DOWN included, so the first drag move is measured from
        // where the finger touched down.
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return true;
    }
}
