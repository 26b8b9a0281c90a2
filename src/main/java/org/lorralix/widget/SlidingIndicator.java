/*
 * A horizontal row of indicator views, one per page, with one of them marked selected. The
 * constructor reads the drawable, spacing and optional widths from XML. setCount must run first to
 * build the child views, and setSelectedIndex then flags one child as selected and, if both widths
 * are set, resizes each child. onMeasure forces every child to the drawable's intrinsic size,
 * unless width switching is on.
 */
package org.lorralix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrafen.android.R;

/**
 * 一个简单的滑动位置指示器
 *
 */
public class SlidingIndicator extends LinearLayout {
    /**
     * This ColorDrawable is the default when no src attribute is given. Each indicator receives
     * its own copy of it.
     */
    private Drawable indicatorDrawable = new ColorDrawable(); // 指示器资源
    private int count; // 一共有多少个指示器
    private View[] indicators; // 每个指示器本身
    private int indicatorSpacing = 0; // 每个指示器间的间距
    private int selectedIndex;
    private LayoutInflater inflater;

    /**
     * Only when both widths are positive does setSelectedIndex resize the children and onMeasure
     * skip its fixed-size pass.
     */
    private int indicatorWidth = 0; //未选中宽度
    private int selectedIndicatorWidth = 0; //选中宽度

    public SlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        //取出配置
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tiker_indicator);
        Drawable d = typedArray.getDrawable(R.styleable.tiker_indicator_tiker_indicator_src);
        if (d != null) {
            indicatorDrawable = d;
        }
        // This value becomes both the left and the right margin of each child, so neighbours end
        // up twice this far apart: a spacing of 4 gives 8 between dots and 4 at each end.
        indicatorSpacing = (int) typedArray.getDimension(R.styleable.tiker_indicator_tiker_indicator_spacing, 0);
        inflater = LayoutInflater.from(context);

        indicatorWidth = (int) typedArray.getDimension(R.styleable.tiker_indicator_tiker_indicator_width, 0);
        selectedIndicatorWidth = (int) typedArray.getDimension(R.styleable.tiker_indicator_tiker_indicator_selected_width, 0);

        //释放资源
        typedArray.recycle();

        setOrientation(LinearLayout.HORIZONTAL);

        // The layout preview shows five indicators with the third one selected.
        if (isInEditMode()) {
            setCount(5);
            setSelectedIndex(2);
        }
    }

    /**
     * 设置有多少个指示器
     *
     */
    public synchronized void setCount(int count) {
        // Calling this replaces any existing children and the array, which discards the previous
        // selection.
        this.count = count;
        removeAllViews();
        final int width = indicatorDrawable.getIntrinsicWidth();
        final int height = indicatorDrawable.getIntrinsicHeight();
        indicators = new View[this.count];
        for (int i = 0; i < this.count; i++) {
            indicators[i] = new View(getContext());
            // Each child gets a new drawable from the shared constant state, so each child keeps
            // its own selected drawable state.
            Drawable d = indicatorDrawable.getConstantState().newDrawable();
            indicators[i].setBackgroundDrawable(d);
            LinearLayout.LayoutParams lp_indicator = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp_indicator.width = width;
            lp_indicator.height = height;
            lp_indicator.setMargins(indicatorSpacing, 0, indicatorSpacing, 0);
            lp_indicator.gravity = Gravity.CENTER_VERTICAL;
            addView(indicators[i], lp_indicator);
        }
    }

    /**
     * 设置当前选中的是哪一个指示器
     *
     */
    public synchronized void setSelectedIndex(int index) {
        // This expects setCount to have run and reads this.count. An index outside 0 to count-1
        // leaves every indicator unselected.
        selectedIndex = index;
        for (int i = this.count - 1; i >= 0; i--) {
            boolean isSelect = selectedIndex == i;
            indicators[i].setSelected(isSelect);

            // For example, with widths 10 and 24 the selected child's layout width becomes 24 and
            // every other child's becomes 10.
            if (indicatorWidth > 0 && selectedIndicatorWidth > 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicators[i].getLayoutParams();
                layoutParams.width = isSelect ? selectedIndicatorWidth : indicatorWidth;
                indicators[i].setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // When width switching is on, the result of the normal measure is kept, so the widths set
        // in setSelectedIndex take effect.
        if (indicatorWidth > 0 && selectedIndicatorWidth > 0) {
            return;
        }

        int childCount = getChildCount();
        final int width = indicatorDrawable.getIntrinsicWidth();
        final int height = indicatorDrawable.getIntrinsicHeight();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Each child is measured again at exactly the drawable's intrinsic width and height.
            child.measure(
                    MeasureSpec.makeMeasureSpec(width,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.EXACTLY));
        }
    }
}
