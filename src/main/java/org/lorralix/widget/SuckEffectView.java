package org.lorralix.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Draws a snapshot being sucked into a slot, like a window minimised into a lamp: the edges first
 * bend towards the slot, then the picture slides into it. playAnimation(false) plays it back out.
 */
public class SuckEffectView extends View {

    /** The side of the snapshot where the slot lies. */
    public enum MP_Gravity {
        Bottom
    }

    public interface SuckListener {
        void onSuckEnd();

        void onRestoreEnd();
    }

    private static final int MESH_W = 20;
    private static final int MESH_H = 20;
    private static final long DURATION = 600;

    public Bitmap sourceBitmap;
    private final Rect sourceRect = new Rect();
    private MP_Gravity gravity = MP_Gravity.Bottom;
    private final Point slotStart = new Point();
    private final Point slotEnd = new Point();
    private final float[] verts = new float[(MESH_W + 1) * (MESH_H + 1) * 2];
    private float progress;
    private ValueAnimator animator;
    private SuckListener suckListener;

    public SuckEffectView(Context context) {
        super(context);
    }

    public SuckEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * bitmap is drawn at rect (in this view's coordinates) and goes into the slot from slotStart
     * to slotEnd on the gravity side.
     */
    public void setup(Bitmap bitmap, Rect rect, MP_Gravity gravity, Point slotStart, Point slotEnd) {
        this.sourceBitmap = bitmap;
        this.sourceRect.set(rect);
        this.gravity = gravity;
        this.slotStart.set(slotStart.x, slotStart.y);
        this.slotEnd.set(slotEnd.x, slotEnd.y);
        progress = 0;
        invalidate();
    }

    public void setSuckListener(SuckListener suckListener) {
        this.suckListener = suckListener;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /** suck true plays into the slot, false back out of it. */
    public void playAnimation(final boolean suck) {
        if (sourceBitmap == null || isAnimating()) {
            return;
        }
        animator = ValueAnimator.ofFloat(suck ? 0f : 1f, suck ? 1f : 0f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress = suck ? 1f : 0f;
                invalidate();
                if (suckListener != null) {
                    if (suck) {
                        suckListener.onSuckEnd();
                    } else {
                        suckListener.onRestoreEnd();
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Rows slide down towards the slot line once the first 40% of the time has bent the edges;
     * a row's edges move towards the slot's ends the closer the row is to the slot line.
     */
    private void buildMesh() {
        float bend = Math.min(1f, progress / 0.4f);
        float slide = Math.max(0f, (progress - 0.4f) / 0.6f);
        float top = sourceRect.top;
        float bottom = sourceRect.bottom;
        float slotY = slotStart.y;
        float span = Math.max(1f, slotY - top);
        int k = 0;
        for (int i = 0; i <= MESH_H; i++) {
            float y = top + (bottom - top) * i / MESH_H + (slotY - top) * slide;
            y = Math.min(y, slotY);
            float f = Math.max(0f, Math.min(1f, (y - top) / span));
            float w = bend * (0.5f - 0.5f * (float) Math.cos(Math.PI * f));
            float left = sourceRect.left + (slotStart.x - sourceRect.left) * w;
            float right = sourceRect.right + (slotEnd.x - sourceRect.right) * w;
            for (int j = 0; j <= MESH_W; j++) {
                verts[k++] = left + (right - left) * j / MESH_W;
                verts[k++] = y;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null || sourceBitmap.isRecycled() || progress >= 1f) {
            return;
        }
        buildMesh();
        canvas.drawBitmapMesh(sourceBitmap, MESH_W, MESH_H, verts, 0, null, 0, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
}
