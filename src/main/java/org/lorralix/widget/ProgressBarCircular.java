/*
 * Keeps no animation state: each onDraw works out the arc's angle and length from the uptime
 * clock, draws it and, while the view is visible, asks for the next frame. Drawing goes on only as
 * long as frames keep being requested.
 */
package org.lorralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zenrafen.android.R;

/**
 * An endless loading circle: an arc in progressbar_color that turns once a second while its
 * length grows and shrinks.
 */
public class ProgressBarCircular extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressBarCircular(Context context) {
        this(context, null);
    }

    public ProgressBarCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.progressbar_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // An empty content area draws nothing and requests no further frame.
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the side, never under 2 px: a side of 48 gives 4.8.
        float stroke = Math.max(2f, size / 10f);
        paint.setStrokeWidth(stroke);
        // Centres the square of side size inside the padded area.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Inset by half the stroke so the thick line stays inside the square.
        oval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        long t = SystemClock.uptimeMillis();
        // At t % 1000 = 250 the arc starts at 90 degrees, counted clockwise from three o'clock.
        float start = (t % 1000) * 360f / 1000f;
        // the arc swings between 30 and 270 degrees every 1.6 s
        float sweep = 150f + 120f * (float) Math.sin((t % 1600) * 2 * Math.PI / 1600);
        canvas.drawArc(oval, start, sweep, false, paint);
        // Only this view's own visibility is checked here.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
