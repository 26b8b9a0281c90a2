package org.lorralix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenrafen.android.R;

/**
 * A RelativeLayout that keeps rl_aspectRatio (width / height). The height follows the measured
 * width, or with rl_adjustWidth the width follows the height. A ratio of 0 or less measures as a
 * plain RelativeLayout.
 */
public class RatioRelativeLayout extends RelativeLayout {

    private float aspectRatio;
    private boolean adjustWidth;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        aspectRatio = a.getFloat(R.styleable.RatioLayout_rl_aspectRatio, 0);
        adjustWidth = a.getBoolean(R.styleable.RatioLayout_rl_adjustWidth, false);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            if (adjustWidth) {
                int h = MeasureSpec.getSize(heightMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (h * aspectRatio), MeasureSpec.EXACTLY);
            } else {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (w / aspectRatio), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
