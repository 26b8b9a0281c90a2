/*
 * "Mine" profile header showing a cover image, avatar, name, signature, counts and a settings
 * entry. init sizes the cover once from the screen width and moves the settings view below the
 * status bar. bindItem ignores its arguments and reads the login state from UserMgr. It fills the
 * views from the current UserBean, or shows a login prompt and default images when no one is
 * logged in. onClick routes taps by view id. It uses the user cached by bindItem to decide whether
 * the fans list may be opened.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ViewGT;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.ToastHelper;

/**
 * 我的,Header,包括用户头像及大背景
 */
public class MineHeader extends LinearLayout implements View.OnClickListener, ListCell {

    private FrescoImageView coverImage;
    private FrescoImageView avatarView;
    private ImageView vipIcon;
    private TextView nameView;
    private TextView signView;
    private View statsLayout;
    private View divider;
    private TextView followCountView;
    private TextView fansCountView;
    private TextView postCountView;
    private TextView postLabelView;
    private TextView settingsView;

    public MineHeader(Context context) {
        super(context);
        init();
    }

    public MineHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void findViews() {
        coverImage = (FrescoImageView) findViewById(R.id.item_coverimage);
        avatarView = (FrescoImageView) findViewById(R.id.view_mineheader_avatar);
        vipIcon = (ImageView) findViewById(R.id.view_mineheader_vip);
        nameView = (TextView) findViewById(R.id.view_mineheader_name);
        signView = (TextView) findViewById(R.id.view_mineheader_sign);
        statsLayout = findViewById(R.id.view_mineheader_layout);
        divider = findViewById(R.id.view_mineheader_divider);
        followCountView = (TextView) findViewById(R.id.view_mineheader_follow_count);
        // This field holds the view with id view_mineheader_follow_label, which onClick routes to
        // the follows screen.
        fansCountView = (TextView) findViewById(R.id.view_mineheader_follow_label);
        postCountView = (TextView) findViewById(R.id.view_mineheader_post_count);
        postLabelView = (TextView) findViewById(R.id.view_mineheader_post_label);
        settingsView = (TextView) findViewById(R.id.minefrag_settings);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_mineheader, this);

        findViews();

        // All seven views share this one listener, and onClick tells them apart by id.
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        fansCountView.setOnClickListener(this);
        followCountView.setOnClickListener(this);
        postLabelView.setOnClickListener(this);
        postCountView.setOnClickListener(this);
        settingsView.setOnClickListener(this);

        int defaultHeight = PhoneUtil.dip2px(215.0F, getContext());
        screenWidth = PhoneUtil.getScreenWidth(getContext());
        // The height is screenWidth / 1.25 but never less than 215dp. For a 1080px screen at
        // density 3 that gives 864px against a 645px minimum, so 864px is used.
        headerHeight = (int) (screenWidth / 1.25f);
        if (headerHeight < defaultHeight) {
            headerHeight = defaultHeight;
        }
        coverParams = coverImage.getLayoutParams();
        coverParams.height = headerHeight;
        coverImage.setLayoutParams(coverParams);

        //设置完成后，在进行状态栏的处理
        //构建设置按钮的margin
        if (Build.VERSION.SDK_INT >= 19) {
            // The status bar height is added to the top margin from the layout, so this adjustment
            // must run only once per view.
            int statusBarHeight = PhoneUtil.getStatusBarHeight(getContext());
            ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) settingsView.getLayoutParams();
            mlp.topMargin = statusBarHeight + mlp.topMargin;
            settingsView.setLayoutParams(mlp);
        }

        // Hidden until bindItem finds a logged-in user.
        settingsView.setVisibility(View.GONE);
    }

    public int screenWidth;
    public int headerHeight;
    public ViewGroup.LayoutParams coverParams;

    /**
     * Set by bindItem to the logged-in user, or to null when logged out; onClick reads it.
     */
    UserBean user;

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        if (UserMgr.getInstance().isLogin()) {
            user = UserMgr.getInstance().getUser();

            nameView.setText(user.nickname);

            String sign = user.signature;
            // For userType 4, an empty signature falls back to authInfo. If the text is still
            // empty, as it always is for other types without a signature, the hint string is
            // shown.
            if (user.userType == 4 && StringUtil.isEmpty(sign)) {
                sign = user.authInfo;
            }

            if (StringUtil.isEmpty(sign)) {
                sign = getResources().getString(R.string.mineview_sign_hint);
            }
            signView.setText(sign);

            statsLayout.setVisibility(View.VISIBLE);

            followCountView.setText(StringUtil.formatCount((double) user.followCount));
            // postCountView displays the user's fanCount.
            postCountView.setText(StringUtil.formatCount((double) user.fanCount));
            // userType 4 gets orange post label and count text and a visible VIP icon; every other
            // type gets black text and no icon.
            if (user.userType == 4) {
                postLabelView.setTextColor(getResources().getColor(R.color.core_color_orange));
                postCountView.setTextColor(getResources().getColor(R.color.core_color_orange));
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                postLabelView.setTextColor(getResources().getColor(R.color.core_color_black));
                postCountView.setTextColor(getResources().getColor(R.color.core_color_black));
                vipIcon.setVisibility(View.GONE);
            }

            //顶部头像
            FrescoParam param = new FrescoParam(user.avatar, QiniuParam.C_M);
            // Used while the avatar loads or when it cannot be shown.
            param.DefaultImageID = R.drawable.default_center_avatar;
            FrescoImageHelper.getImage(param, avatarView, null);

            //封面头像
            FrescoParam param2 = new FrescoParam(user.backgroundImg, QiniuParam.Z_MAX_L);
            // Both the scale type and the default-image scale type are center crop, so the
            // placeholder cover and the loaded cover fill the view the same way.
            param2.setScaleTypeDef(ScalingUtils.ScaleType.CENTER_CROP);
            param2.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            param2.setDefaultImage(R.drawable.defaulty_cover_android);

            FrescoImageHelper.getImage(param2, coverImage);

            settingsView.setVisibility(View.VISIBLE);
        } else {
            user = null;
            FrescoImageHelper.getAvatar_M("", avatarView);
            vipIcon.setVisibility(View.GONE);
            nameView.setText("点击登录");
            signView.setText("");
            statsLayout.setVisibility(View.GONE);

            FrescoParam param = new FrescoParam("res:///" + R.drawable.defaulty_cover_android, QiniuParam.Z_MAX_L);
            param.setScaleTypeDef(ScalingUtils.ScaleType.CENTER_CROP);
            param.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            FrescoImageHelper.getImage(param, coverImage, null);

            settingsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.view_mineheader_avatar:
                case R.id.view_mineheader_name:
                case R.id.minefrag_settings:
                    // The user info editor opens only when UserMgr.requireLogin returns true.
                    if (UserMgr.requireLogin(getContext(), null)) {
                        ViewGT.openUserInfoEdit((ViewController) getContext());
                    }
                    break;
                case R.id.view_mineheader_follow_count:
                // The follows screen opens without a login check here.
                case R.id.view_mineheader_follow_label:
                    ViewGT.openMyFollows((ViewController) getContext());
                    break;
                case R.id.view_mineheader_post_count:
                case R.id.view_mineheader_post_label:
                    // A toast is shown when no user is cached, which is the case after a
                    // logged-out bind, or when the user is not type 4. Only a type 4 user reaches
                    // the fans screen.
                    if (user == null || user.userType != 4) {
                        //非大神
                        ToastHelper.show("努力发帖成为大神才有粉丝哦~");
                    } else {
                        ViewGT.openMyFans((ViewController) getContext());
                    }
                    break;
            }
        }
    }
}
