/*
 * A LinearLayout that wraps one vertical inner LinearLayout, which carries the menu padding and
 * background. The two addView overloads taking a size or layout params redirect their children
 * into that inner layout, so PopMenu's items and separators land inside the padded background.
 */
package com.zenrafen.android.pop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrafen.android.R;

/**
 * 菜单布局
 * 
 */
public class PopMenuLayout extends LinearLayout {
    
    private LinearLayout innerLayout;
    
    // 用于添加孩子的布局参数
    public static final LayoutParams childLayoutParams = new LayoutParams(-1, 0, 1);
    
    
    
    public PopMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (innerLayout == null) {
            innerLayout = new LinearLayout(getContext());
            innerLayout.setOrientation(VERTICAL);
            int padding = getResources().getDimensionPixelSize(R.dimen.pop_menu_padding);
            innerLayout.setPadding(padding, padding, padding, padding);
            innerLayout.setBackgroundResource(R.drawable.qa_menu_bottom_bg);
            super.addView(innerLayout, -1, -1);
        }
    }
    
    @Override
    public void addView(View child, int width, int height) {
        // PopMenu adds its items and separators through this width and height form.
        innerLayout.addView(child, width, height);
    }
    
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        innerLayout.addView(child, params);
    }
    
    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
    }
    
}
