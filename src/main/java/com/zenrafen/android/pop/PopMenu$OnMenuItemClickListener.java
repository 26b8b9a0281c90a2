package com.zenrafen.android.pop;

import android.view.View;

/**
 * 菜单点击监听器
 *
 */
public interface PopMenu$OnMenuItemClickListener {
    
    /**
     * 菜单被点击
     * 
     * @param pos
     * @param view
     * @param menu
     */
    abstract void onItemClick(int pos, View view, PopMenuParam menu);
}
