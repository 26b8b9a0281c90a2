/*
 * A full ring in roundColor lies under an arc in progressColor whose sweep is progress / max of
 * 360 degrees. Each setter triggers a redraw; setMax keeps max at least 1, so onDraw never divides
 * by zero.
 */
package org.lorralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenrafen.android.R;

/**
 * A ring whose arc, from twelve o'clock clockwise, shows progress out of max.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float roundWidth = 6;
    private int max = 100;
    private int progress;
    private int roundColor = 0x33ffffff;
    private int progressColor;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        progressColor = getResources().getColor(R.color.progressbar_color);
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        invalidate();
    }

    public synchronized void setMax(int max) {
        // A max of 0 or less becomes 1.
        this.max = Math.max(1, max);
        invalidate();
    }

    /** Clamped to 0..max; safe to call from any thread. */
    public synchronized void setProgress(int progress) {
        // With max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        // postInvalidate works off the UI thread, where invalidate would not.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = roundWidth / 2;
        // Inset by half the stroke so the ring stays within the view's bounds.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // Progress 25 of 100 sweeps 90 degrees, from twelve o'clock to three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
