/*
 * Centered dialog that shows one medal's icon, name and description, closed by its OK button. The
 * constructor sets the layout, sizes the window and wires the button. bindMedal then fills the
 * views and can be called again to show another medal.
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
import com.zenrafen.android.logic.bean.MedalBean;

import org.lorralix.util.PhoneUtil;

public class MedalInfoDialog extends BaseDialog {

    private FrescoImageView iconImage;
    private TextView titleText;
    private RelativeLayout topLayout;
    private TextView descText;
    private TextView okButton;

    public MedalInfoDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_medal_info);
        // The window is the screen width minus 40dp, leaving 20dp on each side when centered. On a
        // 1080px screen at density 3 that is 1080 - 120 = 960px.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = PhoneUtil.getScreenWidth(context) - PhoneUtil.dip2px(40.0F, context);
        lp.gravity = Gravity.CENTER;
        onWindowAttributesChanged(lp);
        bindViews();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindViews() {
        iconImage = (FrescoImageView) findViewById(R.id.fiv_icon);
        titleText = (TextView) findViewById(R.id.tv_title);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        descText = (TextView) findViewById(R.id.tv_des);
        okButton = (TextView) findViewById(R.id.btn_ok);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void bindMedal(MedalBean medal){
        // medal must be non-null. Its icon loads with the C_L parameter and no listener.
        FrescoParam param = new FrescoParam(medal.icon , FrescoParam.QiniuParam.C_L);
        FrescoImageHelper.getImage(param,iconImage,null);
        titleText.setText(medal.medalName);
        descText.setText(medal.intro);
    }
}
