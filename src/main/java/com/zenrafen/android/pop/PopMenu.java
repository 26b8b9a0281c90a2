/*
 * Builds a vertical popup menu from a list of PopMenuParam. setItems inflates one PopMenuItem and
 * one separator per entry into a PopMenuLayout and sums their heights into the window height. It
 * then creates the PopupWindow, so it must run before show. Item ids start at 1, and onClick turns
 * a clicked id back into a list index, dismisses the menu, then calls the listener.
 */
package com.zenrafen.android.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.zenrafen.android.R;

import java.util.ArrayList;

import org.lorralix.util.PhoneUtil;

/**
 * 弹出菜单
 *
 */
public class PopMenu extends BasePopMenu implements View.OnClickListener {
    
    /** 菜单宽度 */
    private int menuWidth;
    
    /** 菜单高度 */
    private int menuHeight;
    
    /** 菜单项高度 */
    private int itemHeight;
    
    /** 菜单点击监听器 */
    private OnMenuItemClickListener itemClickListener;
    
    /** 菜单参数列表 */
    private ArrayList<PopMenuParam> menuParams;
    
    
    
    public PopMenu(Context context, View anchor) {
        super(context, anchor);
        // The cast requires the root of pop_menu_layout to be a PopMenuLayout, so added items go
        // into its inner layout.
        menuLayout = (PopMenuLayout)inflater.inflate(R.layout.pop_menu_layout, null);
        menuWidth = context.getResources().getDimensionPixelSize(R.dimen.pop_menu_width);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.pop_item_height);
    }
    
    public void setItemClickListener(OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    
    public void setItems(ArrayList<PopMenuParam> items) {
        this.menuParams = items;
        
        // 初始化菜单
        int size = menuParams.size();
        int itemId = 0;
        // menuHeight is added to and never reset. A second call to setItems stacks the new height
        // on the old one and appends views to the same layout.
        menuHeight += context.getResources().getDimensionPixelSize(R.dimen.pop_menu_padding_vertical);
        // A fixed 15dp is added on top of the vertical padding dimension.
        menuHeight += PhoneUtil.dip2px(15.0F, context);
        int separatorHeight = context.getResources().getDimensionPixelOffset(R.dimen.seperator_height);
        int i = 0;
        
        for (PopMenuParam menuParam : menuParams) {
            PopMenuItem popMenuItem = (PopMenuItem)inflater.inflate(R.layout.pop_menu_item_layout, null);
            popMenuItem.setData(menuParam.icon, menuParam.extra, menuParam.title);
            // Ids run 1..size so onClick can subtract one to get the list index; the third item
            // gets id 3 and index 2.
            popMenuItem.setId(++itemId);
            menuLayout.addView(popMenuItem, -1, itemHeight);
            popMenuItem.setOnClickListener(this);
            menuHeight += itemHeight;
            
            View separator = inflater.inflate(R.layout.seperator, null);
            menuLayout.addView(separator, -1, 2);
            menuHeight += separatorHeight;
            // With 3 items, i reaches 2, which equals size-1, only on the last pass, so only the
            // final separator is hidden. INVISIBLE still takes up space, which matches the height
            // already counted for it.
            if (i >= size -1) {
                separator.setVisibility(View.INVISIBLE);
            }
            i++;
        }
        
        // 初始化菜单窗口
        popupWindow = new PopupWindow(menuLayout, menuWidth, menuHeight);
        // Setting a background drawable together with outside-touchable lets a touch outside the
        // window close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }
    
    @Override
    public void onClick(View view) {
        // The menu closes before the listener runs, so the listener sees showing already false.
        // The index passed is id minus one, matching the order of menuParams.
        dismiss();
        if(itemClickListener != null) {
            itemClickListener.onItemClick(view.getId()-1, view, menuParams.get(view.getId()-1));
        }
    }
    
    /**
     * 菜单点击监听器
     *
     */
    public interface OnMenuItemClickListener {
        
        /**
         * 菜单被点击
         * 
         * @param pos
         * @param view
         * @param menu
         */
        abstract void onItemClick(int pos, View view, PopMenuParam menu);
    }
}
