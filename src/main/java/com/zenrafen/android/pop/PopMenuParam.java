/*
 * Holds the title, optional icon, optional extra text and id for one menu item; all fields are
 * public and can be changed after construction.
 */
package com.zenrafen.android.pop;

import android.graphics.drawable.Drawable;

/**
 * 菜单项参数
 *
 */
public class PopMenuParam {
    
    /** 标题 */
    public CharSequence title;
    
    /** 图标，可为空 */
    public Drawable icon;
    
    /** 标题右侧的附加文字，可为空 */
    public CharSequence extra;
    
    /** 菜单项id，点击时由监听器读取 */
    public int id;
    
    
    
    public PopMenuParam(CharSequence title, Drawable icon, CharSequence extra, int id) {
        this.title = title;
        this.icon = icon;
        this.extra = extra;
        this.id = id;
    }
}
