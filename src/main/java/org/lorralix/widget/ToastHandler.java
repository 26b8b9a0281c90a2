/*
 * Shows toasts from messages on the looper passed to it. Message 0 carries text in msg.obj.
 * Message 1 carries a Bundle with "text" and "icon". Both create ToastHelper.toast the first time,
 * with a custom layout, and reuse it afterwards, then fill the layout's text view and image view
 * and show the toast.
 */
package org.lorralix.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrafen.android.R;

import org.lorralix.runtime.RT;

/**
 * 处理Toast显示消息的Handler
 *
 */
final class ToastHandler extends Handler {

    ToastHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the codes 0 and 1 are handled; any other what value is ignored.
        switch (msg.what) {
            case 0: // 纯文本
                //初始化toast
                if (ToastHelper.toast == null) {
                    // The toast is shared through the static field ToastHelper.toast and reused. A
                    // later message updates the same toast's view instead of creating a new toast.
                    ToastHelper.toast = new Toast(RT.appContext);
                    ToastHelper.toast.setDuration(Toast.LENGTH_SHORT);
                    ToastHelper.toast.setGravity(Gravity.CENTER, 0, 0);
                    View v = LayoutInflater.from(RT.appContext).inflate(
                            R.layout.toast_layout, null);
                    ToastHelper.toast.setView(v);
                }
                //显示
                if (msg.obj != null) {
                    // A null obj still creates the toast but shows nothing.
                    View view = ToastHelper.toast.getView();
                    TextView tv = (TextView) view
                            .findViewById(R.id.toast_layout_tv);
                    ImageView iv = (ImageView) view
                            .findViewById(R.id.toast_layout_iv);
                    // Any object is shown through toString. The icon view is hidden so that only
                    // the text appears.
                    tv.setText(msg.obj.toString());
                    iv.setVisibility(View.GONE);
                    ToastHelper.toast.show();
                }
                break;
            case 1: // 带图标
                //初始化toast
                if (ToastHelper.toast == null) {
                    ToastHelper.toast = new Toast(RT.appContext);
                    ToastHelper.toast.setDuration(Toast.LENGTH_SHORT);
                    ToastHelper.toast.setGravity(Gravity.CENTER, 0, 0);
                    View v = LayoutInflater.from(RT.appContext).inflate(
                            R.layout.toast_layout, null);
                    ToastHelper.toast.setView(v);
                }
                //显示
                if (msg.obj != null) {
                    // obj must be a Bundle, or the cast throws. A missing "icon" key reads as 0
                    // and a missing "text" key as null.
                    Bundle bnd = (Bundle) msg.obj;
                    String s = bnd.getString("text");
                    int icon = bnd.getInt("icon");

                    View view = ToastHelper.toast.getView();
                    TextView tv = (TextView) view
                            .findViewById(R.id.toast_layout_tv);
                    ImageView iv = (ImageView) view
                            .findViewById(R.id.toast_layout_iv);
                    tv.setText(s);
                    iv.setImageResource(icon);
                    // The icon view is made visible again, because an earlier text-only message
                    // may have hidden it on the shared toast view.
                    iv.setVisibility(View.VISIBLE);
                    ToastHelper.toast.show();
                }
                break;
        }
    }
}
