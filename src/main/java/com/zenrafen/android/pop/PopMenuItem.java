/*
 * A menu-row view that looks up its icon, title and extra-text children after inflation and fills
 * them from setData. The icon and extra views are hidden when they have nothing to show.
 */
package com.zenrafen.android.pop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrafen.android.R;

/**
 * 菜单项视图，由pop_menu_item_layout加载
 *
 */
public class PopMenuItem extends LinearLayout {
    
    /** 图标 */
    private ImageView iconView;
    
    /** 标题 */
    private TextView titleView;
    
    /** 附加文字 */
    private TextView extraView;
    
    
    
    public PopMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are only found here, so calling setData before inflation finishes would
        // use null views.
        iconView = (ImageView) findViewById(R.id.pop_item_icon);
        titleView = (TextView) findViewById(R.id.pop_item_title);
        extraView = (TextView) findViewById(R.id.pop_item_extra);
    }
    
    /**
     * A null icon or an empty extra hides its view.
     */
    public void setData(Drawable icon, CharSequence extra, CharSequence title) {
        // The argument order is icon, extra, title, unlike PopMenuParam's constructor, which takes
        // the title first.
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        extraView.setText(extra);
        extraView.setVisibility(TextUtils.isEmpty(extra) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
    }
}
