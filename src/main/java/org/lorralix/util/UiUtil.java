/*
 * View and bitmap helpers for the UI layer: deferring work until layout, measuring, snapshotting
 * and locating views, tinting and font settings, icon spans for tag markers, a cheap
 * downscale-and-box-blur for backgrounds, and click listeners that drop rapid repeats. The two
 * proxy classes wrap a caller's listener and forward only clicks that are not too close together,
 * using either ClickUtil's shared timing or a per-proxy timestamp.
 */
package org.lorralix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenrafen.android.R;

import org.lorralix.runtime.RT;

/**
 * 界面工具
 *
 */
public class UiUtil {

    /**
     * Runs r once view has been laid out: at once (posted) when it already is, else after the
     * next layout pass.
     */
    public static void runAfterLayout(final View view, final Runnable r) {
        // A view with a width and no pending layout request is already laid out; posting still
        // runs r after the current message rather than inside this call.
        if (view.getWidth() > 0 && !view.isLayoutRequested()) {
            view.post(r);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so r runs once, not after every later layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                r.run();
            }
        });
    }

    /**
     * Measures view at the given width (width 0 or less: as wide as it wants) and any height;
     * returns the measured size.
     */
    public static Point measureView(View view, int width) {
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Height is unspecified so the view reports the height its content wants, e.g. for a text
        // block of unknown length.
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * 截取view当前的画面，view还没有大小时返回null
     */
    public static Bitmap takeScreenshot(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the negative scroll offset puts the visible part of a scrolled view at the
        // bitmap origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Where child lies relative to parent (both on screen), e.g. y 0 when their tops meet.
     */
    public static Point getRelativeLocation(View parent, View child) {
        int[] a = new int[2];
        int[] b = new int[2];
        parent.getLocationInWindow(a);
        child.getLocationInWindow(b);
        // Both positions are in window coordinates, so the difference holds as long as both views
        // are in the same window.
        return new Point(b[0] - a[0], b[1] - a[1]);
    }

    /**
     * 给drawable着色，clearColorFilter()可还原
     */
    public static void setDrawableColor(Drawable d, int color) {
        // SRC_IN keeps the drawable's alpha shape and replaces its colours with color.
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * 数字字体：窄体、等宽数字，数字变化时文字不跳动
     */
    public static void applyFont(TextView tv) {
        tv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        if (Build.VERSION.SDK_INT >= 21) {
            // tnum asks for tabular figures, with every digit the same width.
            tv.setFontFeatureSettings("tnum");
        }
    }

    /**
     * 把"[ess]"、"[top]"换成精华、置顶图标；baseline为true时图标与文字基线对齐，否则与底部对齐
     */
    public static SpannableString toSpannable(String text, boolean baseline) {
        SpannableString ss = new SpannableString(text);
        String[] tags = {"[ess]", "[top]"};
        int[] icons = {R.drawable.icon_list_essence, R.drawable.icon_list_top};
        for (int t = 0; t < tags.length; t++) {
            // Each tag is searched separately, every occurrence gets its own Drawable and span,
            // and searching resumes after the tag's end.
            int i = text.indexOf(tags[t]);
            while (i >= 0) {
                Drawable d = RT.appContext.getResources().getDrawable(icons[t]);
                // An ImageSpan draws the drawable at its bounds, so they are set to the intrinsic
                // size first.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ss.setSpan(new ImageSpan(d, baseline ? ImageSpan.ALIGN_BASELINE : ImageSpan.ALIGN_BOTTOM),
                        i, i + tags[t].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = text.indexOf(tags[t], i + tags[t].length());
            }
        }
        return ss;
    }

    /**
     * 模糊图片(用作背景)：缩小到1/4后做两遍盒式模糊，返回缩小后的新图
     */
    public static Bitmap blurBitmap(Bitmap src) {
        // Quarter size in each dimension, at least 1 px: 1000x800 becomes 250x200, cutting the
        // blur work by about 16 times.
        int w = Math.max(1, src.getWidth() / 4);
        int h = Math.max(1, src.getHeight() / 4);
        // The copy gives a mutable ARGB_8888 bitmap, which setPixels requires.
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = 4;
        // Two horizontal-plus-vertical passes of a box blur approximate a smoother, Gaussian-like
        // blur.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, w, h, radius, true);
            boxBlur(pixels, w, h, radius, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /** one pass of a box blur along rows (horizontal) or columns */
    static void boxBlur(int[] px, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int[] out = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clamped at the edges, so edge pixels average fewer samples: at i 0
                // with r 4, indexes 0 to 4, n 5.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = px[horizontal ? l * w + k : k * w + l];
                    // >>> keeps alpha positive; a signed shift would make it negative for alpha at
                    // or above 128.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Results go to out and are written back only after the whole line, so every
                // average reads unblurred neighbours of that pass.
                out[i] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
            for (int i = 0; i < len; i++) {
                px[horizontal ? l * w + i : i * w + l] = out[i];
            }
        }
    }

    /**
     * software为true时用软件层绘制(大图超出硬件纹理上限时)，否则不用额外的层
     */
    public static void applyLayerType(View view, boolean software) {
        view.setLayerType(software ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE, null);
    }

    /**
     * 4.4起界面延伸到透明状态栏下
     */
    public static boolean isTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * 列表点击代理：丢弃快速连击(ClickUtil.isFastClick)
     */
    public static class OnItemClickProxy implements AdapterView.OnItemClickListener {
        final AdapterView.OnItemClickListener listener;

        public OnItemClickProxy(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null && !ClickUtil.isFastClick()) {
                listener.onItemClick(parent, view, position, id);
            }
        }
    }

    /**
     * 点击代理：丢弃快速连击。global为true时与ClickUtil共用点击时间；为false时用自己的，
     * 这样被代理的onClick里还能再用ClickUtil判断
     */
    public static class OnClickProxy implements View.OnClickListener {
        final View.OnClickListener listener;
        final boolean global;
        /**
         * 0 means no click has been accepted yet, so the first click always passes in local mode.
         */
        long lastClickTime = 0;

        public OnClickProxy(View.OnClickListener listener, boolean global) {
            this.listener = listener;
            this.global = global;
        }

        @Override
        public void onClick(View v) {
            boolean fast;
            if (global) {
                fast = ClickUtil.isFastClick();
            } else {
                long now = SystemClock.elapsedRealtime();
                // Only accepted clicks move lastClickTime, so the interval counts from the last
                // forwarded click; elapsedRealtime is unaffected by wall-clock changes.
                fast = lastClickTime > 0 && now - lastClickTime < ClickUtil.DEFAULT_INTERVAL;
                if (!fast) {
                    lastClickTime = now;
                }
            }
            if (listener != null && !fast) {
                listener.onClick(v);
            }
        }
    }
}
