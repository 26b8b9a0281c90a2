/*
 * Tab strip that builds a row of equal-width tabs from a title array and draws a colored underline
 * indicator beneath them. Building needs the view's width, so setTabs called before the first
 * layout only stores the titles, and onLayout replays them once the width is known. The indicator
 * sits in its own container, and scrollTo and scrollBy are redirected to it so that scrolling
 * moves only the underline. Tab clicks report the tab's index through the listener, while
 * updateSelection and scrollToTab are driven by the caller.
 */
package org.lorralix.widget.tabhost.scrollbottomline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;

import org.lorralix.util.PhoneUtil;

public class BottomLineTabHost extends RelativeLayout implements View.OnClickListener {
    public interface OnTabCheckedChangeListener {
        public void onTabChecked(int pos);
    }


    /**
     * Titles of the tabs currently built; its length is the tab count used by scrollToTab.
     */
    String[] tabTitles;
    LinearLayout tabContainer;

    LinearLayout  indicatorContainer;
    /**
     * Measured width in pixels, 0 until the first layout; setTabs defers while it is 0.
     */
    int width = 0;
    int indicatorColor = Color.parseColor("#ffffff");
    /**
     * Layout inflated for each tab, overridable by the styled attribute at index 1; it must
     * contain the title, badge and dot views that setTabs looks up.
     */
    int tabLayoutRes = 2130903149;
    /**
     * 代表underline的宽度占tab宽度的比例
     */
    float indicatorRatio = 0.4f;
    private Context context;
    
    public BottomLineTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.bottomlinetabhost);
        readStyle(array);
        array.recycle();
    }

    /**
     * Clamps to 0..1, so 1.5 becomes 1; only indicators built by later setTabs calls use it.
     */
    public void setIndicatorRatio(float indicatorRatio) {
        if(indicatorRatio<0){
            indicatorRatio=0f;
        }
        if(indicatorRatio>1){
            indicatorRatio=1f;
        }
        this.indicatorRatio = indicatorRatio;
    }

    /**
     * Marks the child at position selected and all others unselected; an out-of-range position
     * clears every tab.
     */
    public void updateSelection(int position) {
        if (tabContainer != null) {
            int count = tabContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = tabContainer.getChildAt(i);
                if (i == position) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }
        }
    }

    public void scrollToTab(int pos, float offset) {
        if (tabTitles != null) {
            int len = tabTitles.length;
            // width / len is integer division. Example: width 1080, 3 tabs, pos 1 and offset 0.5
            // give 360 * 1.5 = 540, so x is -540 and the negative scroll shifts the underline 540
            // pixels right, halfway between the second and third tabs.
            int x = -(int) ((pos + offset) * (width / len));
            scrollTo(x, 0);
        }
    }

    public void readStyle(TypedArray array) {
        // Any failure while reading attributes is swallowed, and the defaults set above are kept.
        try {
            indicatorColor = array.getColor(0,
                    indicatorColor);
            tabLayoutRes = array.getResourceId(1, tabLayoutRes);
        } catch (Exception e) {

        }
    }

    private OnTabCheckedChangeListener tabListener;
    /**
     * Titles passed to setTabs before the width was known, held until onLayout replays them.
     */
    private String[] pendingTabs;

    public void setOnTabCheckedChangeListener(OnTabCheckedChangeListener tabListener) {
        this.tabListener = tabListener;
    }

    public void setTabs(String[] tabs) {
        // Before the first layout the titles are only stored, and nothing is built.
        if (width == 0) {
            pendingTabs = tabs;
            return;
        }
        pendingTabs=null;
        // Every child, including any previous indicator container, is removed before rebuilding; a
        // null or empty array leaves the view empty.
        removeAllViews();
        tabTitles = tabs;
        if (tabTitles != null && tabTitles.length > 0) {
            tabContainer = new LinearLayout(getContext());
            for (int i = 0; i < tabTitles.length; i++) {
                tabContainer.setOrientation(LinearLayout.HORIZONTAL);
                RelativeLayout tabLayout = (RelativeLayout) inflate(getContext(), tabLayoutRes, null);
                ((TextView) tabLayout.findViewById(R.id.item_text_tab_title))
                        .setText(tabTitles[i]);

                tabLayout.setClickable(true);
                // The view id doubles as the tab index that onClick reports, so ids run 0..n-1.
                tabLayout.setId(i);
                tabLayout.setOnClickListener(this);
                // Equal weights split the row evenly, matching the width / count step used by
                // scrollToTab and by the indicator.
                LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

                tabContainer.addView(tabLayout, tabParams);
                TextView tabBadge = (TextView) tabLayout.findViewById(R.id.item_txt_tab_badge);
                View tabDot = tabLayout.findViewById(R.id.item_txt_tab_dot);
                // Badge and dot start hidden at runtime but stay visible in the layout editor
                // preview.
                if (!isInEditMode()) {
                    tabBadge.setVisibility(View.GONE);
                    tabDot.setVisibility(View.GONE);
                }
            }
            addView(tabContainer, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);


           indicatorContainer = new LinearLayout(getContext());
           indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
            View indicator = new View(getContext());
            indicator.setBackgroundColor(indicatorColor);
            // Example: width 1080 and 3 tabs give a 360-pixel tab, indW 144 at ratio 0.4 and
            // leftMargin (360 - 144) / 2 = 108, which centers the underline under the first tab;
            // its height is 3 dp.
            int indW=(int)(width/tabs.length*indicatorRatio);
            LinearLayout.LayoutParams lineParams2 = new LinearLayout.LayoutParams(
                    indW, PhoneUtil.dip2px(3f, context));

            lineParams2.leftMargin=(width/tabs.length-indW)/2;
            indicatorContainer.addView(indicator,lineParams2);
            
            // Full width and aligned to the bottom, so scrolling this container slides the
            // underline across all tabs.
            RelativeLayout.LayoutParams lineParams3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lineParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            addView(indicatorContainer, lineParams3);
        }
    }


    @Override
    public void onClick(View v) {
        if (tabListener != null) {
            // The id set in setTabs is the tab index.
            tabListener.onTabChecked(v.getId());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Width is taken on the first layout or on any size change; tabs already built keep the
        // indicator size they were built with.
        if (width == 0 || changed) {
            width = r - l;
            // The rebuild is posted with a 10 ms delay, which keeps the removal and addition of
            // views out of the current layout pass.
            if(pendingTabs!=null){
                //宽度确定后再添加待显示的选项卡
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // setTabs clears pendingTabs, so only the first replay builds the tabs.
                        if (pendingTabs != null) {
                            setTabs(pendingTabs);
                        }
                    }
                },10);
                
            }
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        if(indicatorContainer!=null){
            indicatorContainer.scrollBy(x, y);
        }else{
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if(indicatorContainer!=null){
            indicatorContainer.scrollTo(x, y);
        }else{
            super.scrollTo(x, y);
        }
    }

    
}
