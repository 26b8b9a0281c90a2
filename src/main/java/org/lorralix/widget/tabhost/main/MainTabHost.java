/*
 * Horizontal tab bar whose MainTabButton children act as a single-choice group. After inflation it
 * registers itself as click listener on each button. A click, or setCurrentTab from code, marks
 * only the matching child selected and tells the listener whether the change came from the user.
 * Badge counts are forwarded to the button at a given child index.
 */
package org.lorralix.widget.tabhost.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MainTabHost extends LinearLayout implements View.OnClickListener {
    /**选项卡切换时触发*/
    public interface OnCheckedChangeListener {

        //index：切换后的index
        //isUser：是否为用户点击控件导致的的切换/代码切换
        public void onTabChecked(int index, boolean isUser);

    }

    private OnCheckedChangeListener checkedListener;

    public MainTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * index is a child index that counts non-button children too. The listener fires once, and
     * only if that child is a MainTabButton; an out-of-range index deselects all buttons and fires
     * nothing.
     */
    private void selectTab(int index, boolean isUser) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof MainTabButton) {
                MainTabButton btn = (MainTabButton) v;
                btn.setSelected(index == i);
                if (index == i && checkedListener != null) {
                    checkedListener.onTabChecked(index, isUser);
                }
            }
        }

    }

    public void setCurrentTab(int index) {
        selectTab(index, false);
    }

    /**
     * getChildAt returns null for an out-of-range index, which is skipped; a child that is not a
     * MainTabButton makes the cast throw.
     */
    public void setTabBadge(int index, long count) {
        MainTabButton btn = (MainTabButton) getChildAt(index);
        if (btn != null) {
            btn.setBadgeCount(count);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        checkedListener = l;
    }

    @Override
    public void onClick(View v) {
        // Finds the clicked view's index among the children; clicks from views that are not
        // children change nothing.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (v == view) {
                selectTab(i, true);
                break;
            }
        }
    }
    

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        // Only buttons present at inflation get the click listener; children added later are not
        // wired.
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof MainTabButton) {
                MainTabButton btn = (MainTabButton) v;
                btn.setOnClickListener(this);
            }
        }
        
    }

}
