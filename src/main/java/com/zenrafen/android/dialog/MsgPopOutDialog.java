/*
 * Shows a centered pop-up for an incoming message. The constructor sizes the window and wires a
 * tap handler, and bindMessage then fills in the text and a fixed system avatar. Tapping anywhere
 * in the dialog layout opens the system notification list in the owning activity, clears pending
 * notifies in MsgMgr and dismisses the pop-up.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.view.mine.SystemNotifyListView;

import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.view.manager.ViewParam;

public class MsgPopOutDialog extends BaseDialog {

    private TextView titleView;
    private TextView contentView;
    private FrescoImageView avatarView;
    private RelativeLayout dialogLayout;


    public MsgPopOutDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_msg_popout);

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        // Width is the screen width minus 40dp converted to pixels, which leaves a margin on both
        // sides of the centered dialog.
        lpWindow.width = PhoneUtil.getScreenWidth(context) - PhoneUtil.dip2px(40F, context);
        lpWindow.gravity = Gravity.CENTER;
        onWindowAttributesChanged(lpWindow);

        // Views must be looked up before the click listener below is set on dialogLayout, or that
        // field would still be null.
        initViews();

        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure here, such as an owner activity that is not set or is not a
                // ViewController, is swallowed, and the dialog stays open because dismiss is then
                // skipped.
                try {
                    ViewParam param = new ViewParam("通知");
                    ((ViewController) getOwnerActivity()).pushView(SystemNotifyListView.class, param);
                    MsgMgr.getInstance().clearNotifies();
                    dismiss();
                } catch (Exception e) {
                }
            }
        });

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        avatarView = (FrescoImageView) findViewById(R.id.fiv_avatar);
        dialogLayout = (RelativeLayout) findViewById(R.id.layout_dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void bindMessage(MessageBaseBean msg) {
        // Falls back to the title when content is empty or equals the literal placeholder, writing
        // into the bean itself, so the caller's object changes; only contentView and the avatar
        // are filled, and titleView keeps its layout text.
        if (StringUtil.isEmpty(msg.content) || "空".equals(msg.content))
            msg.content = msg.title;

        contentView.setText(msg.content);
        // The avatar is always the same remote system image, with the bundled drawable set as its
        // default image.
        FrescoParam param = new FrescoParam("http://icons.example/icon/v2/2x/icon_avatar_system.jpg", FrescoParam.QiniuParam.C_M);
        param.DefaultImageID = R.drawable.icon_sys_avatar;
        FrescoImageHelper.getImage(param, avatarView, null);
    }
}
