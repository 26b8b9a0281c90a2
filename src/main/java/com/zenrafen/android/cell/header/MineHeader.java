/*
 * Shows the profile header of the user's own page: name, sign, follow and fan counts, a verified
 * tag, avatar, cover image and a shown medal. bindItem ignores its arguments and reads the login
 * state and current user from UserMgr on each call. When logged in it fills every section; when
 * logged out it clears the cached user, shows fixed prompt texts and hides the follow and medal
 * sections. Taps reach onClick, which is debounced, dispatches by view id to editing, medal
 * dialog, medal list, follows or fans, and is bracketed by trace enter and exit calls. The cover
 * height is fixed once in init from the screen width.
 */
package com.zenrafen.android.cell.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.dialog.MedalInfoDialog;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewController;

@NBSInstrumented
public class MineHeader extends LinearLayout implements View.OnClickListener, ListCell {
    /**
     * screenWidth, coverHeight and coverLayoutParams are set in init and left public for outside
     * code to read.
     */
    public int screenWidth;
    private FrescoImageView coverImage;
    public int coverHeight;
    public ViewGroup.LayoutParams coverLayoutParams;

    private FrescoImageView avatarImage;
    private TextView nameText;
    private TextView signText;

    private ImageView vUserTag;

    private TextView medalNameText;
    private FrescoImageView medalIcon;
    private ImageView medalMoreIcon;

    private RelativeLayout medalLayout;
    private RelativeLayout followLayout;

    private TextView followCountText;
    private TextView followText;
    private TextView fansCountText;
    private TextView fansText;

    /**
     * User from the last bindItem, or null after a logged-out bind; the medal click cases read it.
     */
    UserBean user;



    private void initViews() {
        this.coverImage = (FrescoImageView) findViewById(R.id.fiv_cover);
        this.avatarImage = (FrescoImageView) findViewById(R.id.fiv_avatar);
        this.vUserTag = (ImageView) findViewById(R.id.iv_vuser_tag);
        this.nameText = (TextView) findViewById(R.id.tv_name);
        this.signText = (TextView) findViewById(R.id.tv_sign);

        this.medalNameText = (TextView) findViewById(R.id.tv_medal_name);
        this.medalIcon = (FrescoImageView) findViewById(R.id.fiv_medal_icon);
        this.medalMoreIcon = (ImageView) findViewById(R.id.iv_medal_more);

        this.medalLayout = (RelativeLayout) findViewById(R.id.layout_medal);
        this.followLayout = (RelativeLayout) findViewById(R.id.layout_follow);

        this.followCountText = (TextView) findViewById(R.id.tv_follow_count);
        this.followText = (TextView) findViewById(R.id.tv_follow);
        this.fansCountText = (TextView) findViewById(R.id.tv_fans_count);
        this.fansText = (TextView) findViewById(R.id.tv_fans);
    }


    private void init() {
        // Inflate before initViews, since the lookups need the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.header_mine, this);
        initViews();

        this.avatarImage.setOnClickListener(this);
        this.nameText.setOnClickListener(this);
        this.followText.setOnClickListener(this);
        this.followCountText.setOnClickListener(this);
        this.fansText.setOnClickListener(this);
        this.fansCountText.setOnClickListener(this);
        this.medalIcon.setOnClickListener(this);
        this.medalNameText.setOnClickListener(this);
        this.medalMoreIcon.setOnClickListener(this);

        UiUtil.applyFont(followCountText);
        UiUtil.applyFont(fansCountText);
        // Padding is zeroed after applyFont so the count texts sit without extra spacing.
        followCountText.setPadding(0, 0, 0, 0);
        fansCountText.setPadding(0, 0, 0, 0);

        // Minimum cover height of 215dp, converted to pixels.
        int def = PhoneUtil.dip2px(215, getContext());
        screenWidth = PhoneUtil.getScreenWidth(getContext());
        // Cover height is screen width / 1.25, raised to the 215dp minimum if smaller; for example
        // a 1080 px screen gives 864 px, kept unless 215dp converts to more.
        coverHeight = (int) (screenWidth / 1.25f);
        coverHeight = coverHeight < def ? def : coverHeight;
        this.coverLayoutParams = coverImage.getLayoutParams();

        this.coverLayoutParams.height = coverHeight;
        coverImage.setLayoutParams(coverLayoutParams);
    }

    public MineHeader(Context context) {
        super(context);
        init();
    }

    public MineHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        if (UserMgr.getInstance().isLogin()) {
            user = UserMgr.getInstance().getUser();
            nameText.setText(user.nickname);
            String signStr = user.signature;
            // verified users without a sign show their verification text instead
            if (user.userType == 4 && StringUtil.isEmpty(signStr)) {
                signStr = user.authInfo;
            }
            // Sign falls back in order: own sign, then authInfo for userType 4, then the default
            // string.
            if (StringUtil.isEmpty(signStr)) {
                signStr = getResources().getString(R.string.def_user_sign);
            }
            signText.setText(signStr);
            followLayout.setVisibility(VISIBLE);
            // Counts go through formatCount rather than raw number strings.
            followCountText.setText(StringUtil.formatCount(user.followCount));
            fansCountText.setText(StringUtil.formatCount(user.fanCount));
            // userType 4 is the same type used for the sign fallback above.
            if (user.userType == 4) {
                vUserTag.setVisibility(VISIBLE);
            } else {
                vUserTag.setVisibility(GONE);
            }

            FrescoParam params = new FrescoParam(user.avatar, FrescoParam.QiniuParam.C_M);
            // Default avatar drawable for a missing or failed image.
            params.DefaultImageID = R.drawable.def_avatar;
            FrescoImageHelper.getImage(params, avatarImage, null);

            params = new FrescoParam(user.backgroundImg, FrescoParam.QiniuParam.Z_MAX_L);
            // Center crop is set for both the placeholder and the loaded image, so a cover of any
            // aspect fills the fixed height.
            params.setScaleTypeDef(ScalingUtils.ScaleType.CENTER_CROP);
            params.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            params.setDefaultImage(R.drawable.bg_mineview_header);
            FrescoImageHelper.getImage(params, coverImage);
            MedalBean medalBean = user.getShowMedal();
            // The medal row appears only when getShowMedal returns a medal; the more arrow shows
            // only when the user has more than one medal.
            if (medalBean == null) {
                medalLayout.setVisibility(GONE);
            } else {
                params = new FrescoParam(medalBean.icon, FrescoParam.QiniuParam.C_S);
                FrescoImageHelper.getImage(params, medalIcon, null);

                medalNameText.setText(medalBean.medalName);
                if (user.medals.size() > 1) {
                    medalMoreIcon.setVisibility(VISIBLE);
                } else {
                    medalMoreIcon.setVisibility(GONE);
                }
                medalLayout.setVisibility(VISIBLE);
            }
        } else {
            // Cleared so the medal click cases do not act on the previous account.
            user = null;
            // An empty URL is passed so the helper shows its default avatar.
            FrescoImageHelper.getAvatar_M("", avatarImage);
            vUserTag.setVisibility(GONE);
            nameText.setText("立即登录");
            signText.setText("登录后更加精彩");
            followLayout.setVisibility(GONE);

            // Logged-out cover comes from a fixed local resource id, not a network image.
            FrescoParam params = new FrescoParam("res:///2130837517",
                    FrescoParam.QiniuParam.Z_MAX_L);
            params.setScaleTypeDef(ScalingUtils.ScaleType.CENTER_CROP);
            params.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            FrescoImageHelper.getImage(params, coverImage, null);

            medalLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every exit path, including the early debounce return, must call onClickEventExit to
        // match this enter.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        switch (v.getId()) {
            case R.id.fiv_avatar:
            case R.id.tv_name:
                // Opens profile editing only when requireLogin returns true.
                if (UserMgr.requireLogin(getContext(), null)) {
                    // The context is cast to ViewController here and in the cases below, so this
                    // header must be hosted in one.
                    ViewGT.openUserInfoEdit((ViewController) getContext());
                }
                break;
            case R.id.fiv_medal_icon:
            case R.id.tv_medal_name:
                MedalInfoDialog medalInfoDialog = new MedalInfoDialog(getContext());
                // The medal comes from the cached user; the medal row is visible only after a
                // logged-in bind.
                medalInfoDialog.bindMedal(user.getShowMedal());
                medalInfoDialog.show();
                break;
            case R.id.iv_medal_more:
                // The whole user is passed so the list can show all their medals.
                ViewGT.showMedalList(user, (ViewController) getContext());
                break;
            case R.id.tv_follow:
            case R.id.tv_follow_count:
                ViewGT.openMyFollows((ViewController) getContext());
                break;
            case R.id.tv_fans:
            case R.id.tv_fans_count:
                ViewGT.openMyFans((ViewController) getContext());
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
