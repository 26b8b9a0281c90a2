/*
 * Base for a popup menu attached to an anchor view. Subclasses must create popupWindow before show
 * or dismiss is called, because both use it directly. show registers this object as the window's
 * dismiss listener, so onDismiss clears the showing flag however the window closes.
 */
package com.zenrafen.android.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenrafen.android.R;

/**
 * 弹出菜单基类
 *
 */
public class BasePopMenu implements PopupWindow.OnDismissListener {
    /** 上下文 */
    protected Context context;
    
    /** 锚点视图 */
    protected View anchor;
    
    /** 菜单窗口 */
    protected PopupWindow popupWindow;
    
    /** 菜单布局 */
    protected ViewGroup menuLayout;
    
    /** 布局加载器 */
    protected LayoutInflater inflater;
    
    /** 取消事件监听器 */
    private PopupWindow.OnDismissListener dismissListener;
    
    /** 是否正在显示 */
    protected boolean showing = false;
    
    
    
    public BasePopMenu(Context context, View anchor) {
        super();
        this.context = context;
        this.anchor = anchor;
        inflater = LayoutInflater.from(context);
    }
    
    public boolean show() {
        popupWindow.setOnDismissListener(this);
        if (anchor != null) {
            showing = true;
            // The drop-down is offset by the anchor's right and top edges plus a shadow dimension.
            // With a null anchor nothing is shown, yet true is still returned.
            popupWindow.showAsDropDown(anchor, anchor.getRight(), anchor.getTop()+context.getResources().getDimensionPixelSize(R.dimen.quick_action_shadow_height));
        }
        return true;
    }
    
    public boolean dismiss() {
        // Closing the window triggers onDismiss through the listener set in show, which resets
        // showing.
        popupWindow.dismiss();
        return true;
    }
    
    @Override
    public void onDismiss() {
        showing = false;
        if(dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
