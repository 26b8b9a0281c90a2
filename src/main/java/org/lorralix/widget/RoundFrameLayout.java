/*
 * A FrameLayout that clips its background and children to a rounded rectangle, optionally with a
 * triangular arrow on one side and a stroked border. The constructors call init, which reads the
 * corner, border and arrow XML attributes into fields and sets up the two paints. onLayout caches
 * the view size, and draw uses it. draw renders everything into an offscreen layer and builds a
 * mask path covering the area outside the rounded body and the arrow. It draws the children, then
 * the border, then erases the mask area with a DST_OUT paint before restoring the layer.
 */
package org.lorralix.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zenrafen.android.R;

/**
 * 圆角(也可单独设置某个圆角)，带箭头的FrameLayout实现
 *
 */
public class RoundFrameLayout extends FrameLayout {

    /**
     * A border is drawn only when both of these are nonzero; the helpers stroke twice this width,
     * so that after the outer half is erased the visible border is borderWidth pixels wide.
     */
    private float borderWidth = 0;
    private int borderColor = 0;

    /**
     * These are in pixels and are copied into cornerRadii, which is the only thing drawing reads.
     * cornerRadii holds x/y pairs in the order top-left, top-right, bottom-right, bottom-left, as
     * Path.addRoundRect expects, and its initializer copies these fields while they are still
     * zero.
     */
    private float radiusTopLeft = 0;
    private float radiusTopRight = 0;
    private float radiusBottomRight = 0;
    private float radiusBottomLeft = 0;
    // 圆角矩形的8个半径
    private float[] cornerRadii = new float[] { radiusTopLeft, radiusTopLeft,
            radiusTopRight, radiusTopRight, radiusBottomRight,
            radiusBottomRight, radiusBottomLeft, radiusBottomLeft };

    /**
     * arrowWidth is always the arrow box's horizontal extent and arrowHeight its vertical extent,
     * whichever side the arrow is on; draw adds an arrow only when both are positive.
     */
    private float arrowWidth = 0; // 箭头宽度
    private float arrowHeight = 0;
    /**
     * This stays 0 unless init matched a gravity string. 0 matches no case in draw's switch, so no
     * arrow is drawn.
     */
    private int arrowGravity = 0;
    /**
     * draw reads only the pair across the arrow's side: top wins over bottom, and left wins over
     * right. A value of 0 counts as unset, which centres the arrow.
     */
    private Rect arrowMargin = new Rect(); // 箭头距离指向对象（左右上下）的距离

    /**
     * Each constructor calls init after super returns, so the field initializers, including both
     * paints, have already run.
     */
    public RoundFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * 沿路径绘制边框
     *
     * @param path
     *            圆角矩型路径
     */
    @TargetApi(19)
    private void drawBorderPath(Canvas canvas, Path path) {
        // path covers the rectangle minus the rounded body, with the arrow triangle cut back out.
        // Subtracting it from the full rectangle leaves exactly the visible shape, the body plus
        // the triangle. The stroke is centred on that outline, and the mask later erases its outer
        // half.
        if (borderWidth != 0 && borderColor != 0) {
            // 边框宽度为路径的2倍，这一半的路径在路径里面，不会被裁减到
            borderPaint.setStrokeWidth(borderWidth * 2);
            Path borderPath = new Path();
            borderPath.setFillType(FillType.EVEN_ODD);
            borderPath.addRect(new RectF(0, 0, viewWidth, viewHeight), Direction.CW);
            borderPath.op(path, Path.Op.DIFFERENCE);
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    /**
     * 绘制圆角矩型边框
     */
    private void drawBorderRect(Canvas canvas, RectF rect) {
        // This is used when there is no arrow, so rect is the whole view and the outline lies on
        // the view edge. The outer half of the double-width stroke falls outside the layer or into
        // the masked corners.
        if (borderWidth != 0 && borderColor != 0) {
            // 边框宽度为路径的2倍，这一半的路径在路径里面，不会被裁减到
            borderPaint.setStrokeWidth(borderWidth * 2);
            RectF r = new RectF(rect);
            // In the layout preview the outline is pulled in by one pixel on the right and bottom.
            if (this.isInEditMode()) {
                r.right = r.right - 1;
                r.bottom = r.bottom - 1;
            }
            Path path = new Path();
            path.addRoundRect(r, cornerRadii, Direction.CCW);
            canvas.drawPath(path, borderPaint);
        }
    }

    /**
     * Neither radius setter calls invalidate, so the new radii appear on the next draw pass.
     */
    public void setRadius(float radius) {
        setRadii(radius, radius, radius, radius);
    }

    /**
     * 设置圆角的半径(可针对不同的角设置不同)
     * @param radiusTopLeft 左上角
     * @param radiusTopRight 右上角
     * @param radiusBottomLeft 左下角
     * @param radiusBottomRight 右下角
     */
    public void setRadii(float radiusTopLeft, float radiusTopRight,
                         float radiusBottomLeft, float radiusBottomRight) {
        // The argument order is TL, TR, BL, BR, while the array order is TL, TR, BR, BL. Each
        // radius is stored twice as the x and y value, so every corner is a circular arc.
        this.radiusTopLeft = radiusTopLeft;
        this.radiusTopRight = radiusTopRight;
        this.radiusBottomRight = radiusBottomRight;
        this.radiusBottomLeft = radiusBottomLeft;
        cornerRadii = new float[] { this.radiusTopLeft, this.radiusTopLeft,
                this.radiusTopRight, this.radiusTopRight,
                this.radiusBottomRight, this.radiusBottomRight,
                this.radiusBottomLeft, this.radiusBottomLeft };
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        // A view group without a background may have its own draw skipped by the framework, so a
        // transparent colour is set to make sure the overridden draw runs.
        if (getBackground() == null) {
            setBackgroundColor(0);
        }

        // With DST_OUT, drawing this opaque colour removes the layer's existing pixels wherever
        // the mask path is painted.
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setDither(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(
                android.graphics.PorterDuff.Mode.DST_OUT));

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedLayout, defStyle, 0);
            if (typedArray != null) {
                //角度
                int n = typedArray.getDimensionPixelSize(R.styleable.RoundedLayout_round_angle, -1);
                if (n >= 0) {
                    setRadius(n);
                } else {
                    this.radiusTopLeft = typedArray
                            .getDimensionPixelSize(
                                    R.styleable.RoundedLayout_round_angle_topLeft,
                                    0);
                    this.radiusTopRight = typedArray
                            .getDimensionPixelSize(
                                    R.styleable.RoundedLayout_round_angle_topRight,
                                    0);
                    this.radiusBottomRight = typedArray
                            .getDimensionPixelSize(
                                    R.styleable.RoundedLayout_round_angle_bottomRight,
                                    0);
                    this.radiusBottomLeft = typedArray
                            .getDimensionPixelSize(
                                    R.styleable.RoundedLayout_round_angle_bottomLeft,
                                    0);
                    // The per-corner values are read into the fields first and then passed back
                    // through setRadii, so that cornerRadii is rebuilt.
                    this.setRadii(radiusTopLeft, radiusTopRight, radiusBottomLeft, radiusBottomRight);
                }
                //边框
                borderWidth = typedArray.getDimensionPixelSize(R.styleable.RoundedLayout_stroke_round_width, 0);
                borderColor = typedArray.getColor(R.styleable.RoundedLayout_stroke_round_color, 0);
                //箭头
                String gravity = typedArray.getString(R.styleable.RoundedLayout_round_arrow_gravity);
                // The match is exact and lowercase; any other or missing value leaves arrowGravity
                // at 0, which means no arrow.
                if ("left".equals(gravity)) {
                    arrowGravity = Gravity.LEFT;
                } else if ("top".equals(gravity)) {
                    arrowGravity = Gravity.TOP;
                } else if ("right".equals(gravity)) {
                    arrowGravity = Gravity.RIGHT;
                } else if ("bottom".equals(gravity)) {
                    arrowGravity = Gravity.BOTTOM;
                }
                arrowMargin.left = typedArray.getDimensionPixelSize(R.styleable.RoundedLayout_round_arrow_marginLeft, 0);
                arrowMargin.top = typedArray.getDimensionPixelSize(R.styleable.RoundedLayout_round_arrow_marginTop, 0);
                arrowMargin.right = typedArray.getDimensionPixelSize(R.styleable.RoundedLayout_round_arrow_marginRight, 0);
                arrowMargin.bottom = typedArray.getDimensionPixelSize(R.styleable.RoundedLayout_round_arrow_marginBottom, 0);
                arrowWidth = typedArray.getDimensionPixelSize(R.styleable.RoundedLayout_round_arrow_arrowWidth, 0);
                arrowHeight = typedArray.getDimensionPixelSize(R.styleable.RoundedLayout_round_arrow_arrowHeight, 0);
                // The TypedArray is recycled only after every attribute has been read from it.
                typedArray.recycle();
            }
        }

        // The border paint is configured after the attributes are parsed, so it picks up the XML
        // colour. The stroke width set here is replaced with twice borderWidth in the draw
        // helpers.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    @SuppressLint("NewApi")
    public void draw(Canvas canvas) {
        // Clearing no flags and setting anti-alias and bitmap filtering makes every paint drawn on
        // this canvas smooth, including the children's paints and the mask.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Before the first layout the cached size is 0, so the canvas size is used instead.
        if (viewWidth == 0) {
            viewWidth = canvas.getWidth();
        }
        if (viewHeight == 0) {
            viewHeight = canvas.getHeight();
        }

        // 整个View的矩形
        RectF rect = new RectF(0, 0, viewWidth, viewHeight);

        // The full rectangle is added clockwise, and later the rounded body counter-clockwise,
        // under EVEN_ODD. Points inside both shapes are counted twice and dropped, so the path
        // covers only what lies outside the rounded body.
        Path path = new Path();
        // 在离屏图层上绘制，便于最后用遮罩挖出圆角
        canvas.saveLayerAlpha(rect, 0xff, Canvas.ALL_SAVE_FLAG);
        path.setFillType(FillType.EVEN_ODD);
        path.addRect(rect, Direction.CW);

        // 去掉边框后的矩形(针对圆角路径)
        RectF rectRoundPath = new RectF(0, 0, viewWidth, viewHeight);
        // 箭头填补区域
        RectF rectArrowR = null;
        Path pathArrowR = null;

        // If the gravity matched no case, the switch leaves rectArrowR and pathArrowR null, and
        // the plain rounded-rectangle path is used.
        if (arrowWidth > 0 && arrowHeight > 0) {
            switch (arrowGravity) {
                // The body's left edge moves in by arrowWidth, and the arrow box spans x from 0 to
                // arrowWidth. Its vertical place comes from the top margin, else the bottom
                // margin, else it is centred: for viewHeight 100 and arrowHeight 20 with no
                // margins, the box runs from 40 to 60.
                case Gravity.LEFT:
                    rectRoundPath.left = arrowWidth;
                    rectArrowR = new RectF(0, 0, arrowWidth, arrowHeight);

                    if (arrowMargin.top > 0) {
                        rectArrowR.top = arrowMargin.top;
                        rectArrowR.bottom = rectArrowR.top + arrowHeight;
                    }
                    else if (arrowMargin.bottom > 0) {
                        rectArrowR.bottom = viewHeight - arrowMargin.bottom;
                        rectArrowR.top = rectArrowR.bottom - arrowHeight;
                    }
                    else {
                        rectArrowR.top = (viewHeight - arrowHeight) / 2;
                        rectArrowR.bottom = rectArrowR.top + arrowHeight;
                    }
                    // The apex sits at the midpoint of the view's left edge and the base lies on
                    // the body's left edge. In the example above the vertices are (0,50),
                    // (arrowWidth,40) and (arrowWidth,60).
                    pathArrowR = new Path();
                    pathArrowR.moveTo(rectArrowR.left, rectArrowR.top
                            + (rectArrowR.bottom - rectArrowR.top) / 2);
                    pathArrowR.lineTo(rectArrowR.right, rectArrowR.top);// 箭头的三个顶点
                    pathArrowR.lineTo(rectArrowR.right, rectArrowR.bottom);
                    pathArrowR.close();// 使这些点构成封闭的箭头
                    break;
                // The body's top moves down by arrowHeight, and the box is placed horizontally in
                // the same way. For viewWidth 200, arrowWidth 30 and marginRight 10, the box runs
                // from 160 to 190.
                case Gravity.TOP:
                    rectRoundPath.top = arrowHeight;
                    rectArrowR = new RectF(0, 0, arrowWidth, arrowHeight);

                    if (arrowMargin.left > 0) {
                        rectArrowR.left = arrowMargin.left;
                        rectArrowR.right = rectArrowR.left + arrowWidth;
                    }
                    else if (arrowMargin.right > 0) {
                        rectArrowR.right = viewWidth - arrowMargin.right;
                        rectArrowR.left = rectArrowR.right - arrowWidth;
                    }
                    else {
                        rectArrowR.left = (viewWidth - arrowWidth) / 2;
                        rectArrowR.right = rectArrowR.left + arrowWidth;
                    }
                    // The apex is at the top centre of the box and the base lies on the body's top
                    // edge.
                    pathArrowR = new Path();
                    pathArrowR.moveTo(rectArrowR.left
                            + (rectArrowR.right - rectArrowR.left) / 2,
                            rectArrowR.top);
                    pathArrowR.lineTo(rectArrowR.right, rectArrowR.bottom);// 箭头的三个顶点
                    pathArrowR.lineTo(rectArrowR.left, rectArrowR.bottom);
                    pathArrowR.close();// 使这些点构成封闭的箭头
                    break;
                // The body's right edge moves in by arrowWidth, and the box starts at that new
                // edge and runs to the view's right edge.
                case Gravity.RIGHT:
                    rectRoundPath.right = rectRoundPath.right - arrowWidth;
                    rectArrowR = new RectF(rectRoundPath.right, 0, viewWidth,
                            arrowHeight);

                    if (arrowMargin.top > 0) {
                        rectArrowR.top = arrowMargin.top;
                        rectArrowR.bottom = rectArrowR.top + arrowHeight;
                    }
                    else if (arrowMargin.bottom > 0) {
                        rectArrowR.bottom = viewHeight - arrowMargin.bottom;
                        rectArrowR.top = rectArrowR.bottom - arrowHeight;
                    }
                    else {
                        rectArrowR.top = (viewHeight - arrowHeight) / 2;
                        rectArrowR.bottom = rectArrowR.top + arrowHeight;
                    }
                    pathArrowR = new Path();
                    // The apex is on the view's right edge, halfway down the box.
                    pathArrowR.moveTo(rectArrowR.right, rectArrowR.top
                            + (rectArrowR.bottom - rectArrowR.top) / 2);

                    pathArrowR.lineTo(rectArrowR.left, rectArrowR.top);// 箭头的三个顶点
                    pathArrowR.lineTo(rectArrowR.left, rectArrowR.bottom);
                    pathArrowR.close();// 使这些点构成封闭的箭头
                    break;
                case Gravity.BOTTOM:
                    // The body's bottom moves up by arrowHeight, and the box fills the strip from
                    // that edge to the view's bottom.
                    rectRoundPath.bottom = rectRoundPath.bottom - arrowHeight;
                    rectArrowR = new RectF(0, rectRoundPath.bottom, arrowWidth,
                            viewHeight);

                    if (arrowMargin.left > 0) {
                        rectArrowR.left = arrowMargin.left;
                        rectArrowR.right = rectArrowR.left + arrowWidth;
                    }
                    else if (arrowMargin.right > 0) {
                        rectArrowR.right = viewWidth - arrowMargin.right;
                        rectArrowR.left = rectArrowR.right - arrowWidth;
                    }
                    else {
                        rectArrowR.left = (viewWidth - arrowWidth) / 2;
                        rectArrowR.right = rectArrowR.left + arrowWidth;
                    }
                    pathArrowR = new Path();
                    // The apex is at the bottom centre of the box and the base lies on the body's
                    // bottom edge.
                    pathArrowR.moveTo(rectArrowR.left
                            + (rectArrowR.right - rectArrowR.left) / 2,
                            rectArrowR.bottom);
                    pathArrowR.lineTo(rectArrowR.right, rectArrowR.top);// 箭头的三个顶点
                    pathArrowR.lineTo(rectArrowR.left, rectArrowR.top);
                    pathArrowR.close();// 使这些点构成封闭的箭头
                    break;
            }
        }

        // The body is added only after the switch, so it uses the bounds the arrow case has
        // already shrunk.
        path.addRoundRect(rectRoundPath, cornerRadii, Direction.CCW);
        // 圆角背景
        if (rectArrowR != null && pathArrowR != null && !isInEditMode()) {
            // Removing the triangle from the mask keeps the arrow's pixels, so the background
            // shows through in the arrow's shape.
            path.op(pathArrowR, Path.Op.DIFFERENCE); //编辑状态不做裁剪
        }

        // The background and children are drawn into the layer before the mask, so they get
        // clipped along with the border.
        super.draw(canvas);

        // pathArrowR is non-null only when an arrow case ran, so the outline either follows the
        // arrow shape or is a plain rounded rectangle.
        if (pathArrowR != null) {
            drawBorderPath(canvas, path);
        } else {
            drawBorderRect(canvas, rect);
        }

        // This erases every layer pixel under the mask path, which cuts the corners and the arrow
        // strip outside the triangle.
        canvas.drawPath(path, maskPaint);
        // This closes the layer saved by saveLayerAlpha and composites the clipped result onto the
        // real canvas.
        canvas.restore();

        //编辑状态处理
        if (pathArrowR != null && this.isInEditMode()) {
            // In the layout preview the arrow is not cut from the mask, so its area is erased. It
            // is painted here in a translucent colour, after restore, so the mask does not touch
            // it.
            Paint p = new Paint();
            p.setColor(0x990099ff);
            canvas.drawPath(pathArrowR, p);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    /**
     * The paints are configured in init. viewWidth and viewHeight stay 0 until the first layout,
     * and draw falls back to the canvas size while they are 0.
     */
    Paint maskPaint = new Paint();
    Paint borderPaint = new Paint();
    int viewWidth = 0;
    int viewHeight = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is cached here on every layout pass, so draw builds its paths from the latest
        // bounds.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
