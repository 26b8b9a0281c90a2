/*
 * Four white bars are drawn from the bottom of the padded area, each at a fraction of its height.
 * While running, the frame Runnable picks new fractions, redraws and posts itself again every 150
 * ms. start posts it and pause removes it; stop also resets the fractions, and detaching from the
 * window pauses.
 */
package org.lorralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A few bars that jump to random heights while audio plays. pause freezes them, stop lays them
 * down to their lowest height.
 */
public class AudioSpectrumView extends View {

    private static final int BAR_COUNT = 4;
    private static final float MIN_LEVEL = 0.2f;
    private static final long FRAME_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BAR_COUNT];
    private final Random random = new Random();
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // A frame that was already queued does nothing once pause has run.
            if (!running) {
                return;
            }
            for (int i = 0; i < BAR_COUNT; i++) {
                // Each level falls in [0.2, 1): nextFloat 0.5 gives 0.2 + 0.5 × 0.8 = 0.6.
                levels[i] = MIN_LEVEL + random.nextFloat() * (1 - MIN_LEVEL);
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public AudioSpectrumView(Context context) {
        this(context, null);
    }

    public AudioSpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
        for (int i = 0; i < BAR_COUNT; i++) {
            levels[i] = MIN_LEVEL;
        }
    }

    public void start() {
        // The guard keeps a second start from posting another loop alongside the first.
        if (!running) {
            running = true;
            post(frame);
        }
    }

    public void pause() {
        running = false;
        removeCallbacks(frame);
    }

    public void stop() {
        pause();
        for (int i = 0; i < BAR_COUNT; i++) {
            levels[i] = MIN_LEVEL;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the repost loop when the view leaves the window.
        pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // bars and gaps share the width, a gap being half a bar
        float bar = w / (BAR_COUNT + (BAR_COUNT - 1) * 0.5f);
        float bottom = getPaddingTop() + h;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = getPaddingLeft() + i * bar * 1.5f;
            // A level of 0.6 in a 50 px tall area gives a 30 px bar.
            canvas.drawRect(left, bottom - h * levels[i], left + bar, bottom, paint);
        }
    }
}
