/*
 * Presents a third-party login screen: the user picks WeChat, QQ or Weibo, authorizes through
 * ShareSDK, and the returned identity is sent to the server to log in. A selectable agreement
 * view, selected from the start, gates both the platform rows and the phone-login link. init reads
 * a LoginListener and an optional background bitmap from the view parameters; the listener hears
 * success, failure or cancel. One shared loading dialog covers the waits and is dismissed on each
 * outcome the code handles. On server success the user is stored in UserMgr, the listener is told,
 * and the view closes, finishing the Activity when it is the only view.
 */
package com.zenrafen.android.view.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.fresco.FrescoImageView;
import com.zenrafen.android.R;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.UserMgr.LoginListener;
import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ViewGT;

import java.util.HashMap;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

public class LoginViewThirdparty extends BaseView {

    public LoginViewThirdparty(Context context, ViewParam p_params) {
        super(context, p_params);

    }

    private FrescoImageView backgroundImage;

    private RelativeLayout weiboLayout;

    private RelativeLayout wechatLayout;

    private RelativeLayout qqLayout;

    private TextView policyText;

    private LinearLayout thirdPartyLayout;

    /**
     * Created on first use and reused afterwards with a new message, so at most one loading dialog
     * exists for this view.
     */
    LoadingDialog loadingDialog;

    /**
     * Its selected state is the consent flag checked by both the platform and phone-login
     * listeners.
     */
    TextView agreementCheck;

    private TextView agreementLink;

    /**
     * Taken from viewParam.data; may be null, so each notification checks it first.
     */
    LoginListener loginListener;

    @Override
    public String getViewName() {
        return "LoginViewThirdparty";
    }

    @Override
    public void init() {
        setContentView(R.layout.act_login_thirdparty);
        findViews();
        // Setting the flags replaces the paint's existing flags, which is why anti-aliasing is set
        // again right after.
        policyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        policyText.getPaint().setAntiAlias(true);
        // data1 is optional; when present it must be a Bitmap, shown as the background image.
        if (viewParam != null && viewParam.data1 != null) {
            Bitmap bitmap = (Bitmap) viewParam.data1;
            backgroundImage.getHierarchy().setImage(
                    new BitmapDrawable(getResources(), bitmap), 1.0f,
                    true);
        }
        wechatLayout.setOnClickListener(platformClickListener);
        qqLayout.setOnClickListener(platformClickListener);
        weiboLayout.setOnClickListener(platformClickListener);
        loginListener = (LoginListener) viewParam.data;
        agreementCheck.setOnClickListener(agreementClickListener);
        agreementLink.setOnClickListener(agreementClickListener);
        // Starts selected, so the user can log in without toggling it first.
        agreementCheck.setSelected(true);
        // The policy text uses loginClickListener, which opens phone login after the consent
        // check.
        policyText.setOnClickListener(loginClickListener);
        // A tap on the root view itself, outside any child that handles clicks, closes this
        // screen.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    public void findViews() {
        backgroundImage = (FrescoImageView) findViewById(R.id.background_image);
        weiboLayout = (RelativeLayout) findViewById(R.id.weibo_layout);
        wechatLayout = (RelativeLayout) findViewById(R.id.wechat_layout);
        qqLayout = (RelativeLayout) findViewById(R.id.qq_layout);
        policyText = (TextView) findViewById(R.id.policy_text);
        thirdPartyLayout = (LinearLayout) findViewById(R.id.third_party_layout);
        agreementCheck = (TextView) findViewById(R.id.agreement_check);
        agreementLink = (TextView) findViewById(R.id.agreement_link);
    }

    @Override
    protected void close() {
        // When this is the only view the controller holds, the host Activity is finished so no
        // empty screen remains.
        if (getController().getViewCount() == 1) {
            ((Activity) getContext()).finish();
        } else {
            super.close();
        }
    }

    /**
     * Exceptions from dismiss are ignored, so callbacks can call this on any outcome.
     */
    final void dismissLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * With expire true the dialog is also scheduled to dismiss after 30000 ms, that is 30 seconds,
     * in case no callback arrives.
     */
    private void showLoadingDialog(String msg, boolean expire) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), msg);
        } else {
            loadingDialog.setMessage(msg);
        }
        // Touching outside must not hide the dialog while a login is in progress.
        loadingDialog.setCanceledOnTouchOutside(false);
        if (expire) {
            loadingDialog.dismissDelayed(30000L);
        }
        loadingDialog.show();
    }

    View.OnClickListener loginClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            // Login is refused with a toast while the agreement is not selected.
            if (!agreementCheck.isSelected()) {
                ToastHelper.show("需要接受关八用户协议");
                return;
            }
            ViewGT.openPhoneLogin(getController(), loginListener);

        }
    };

    View.OnClickListener platformClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            if (!agreementCheck.isSelected()) {
                ToastHelper.show("需要接受关八用户协议");
                return;
            }
            switch (v.getId()) {
                case R.id.weibo_layout:
                    startPlatformAuth(SinaWeibo.NAME);
                    break;
                case R.id.wechat_layout:
                    startPlatformAuth(Wechat.NAME);
                    break;
                case R.id.qq_layout:
                    startPlatformAuth(QQ.NAME);
                    break;
            }
        }
    };

    View.OnClickListener agreementClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.agreement_check:
                    // Toggles consent; the selected state is what the login listeners read.
                    agreementCheck.setSelected(!agreementCheck.isSelected());
                    break;
                case R.id.agreement_link:
                    // The page address is the service's website URL with the agreement path
                    // appended.
                    ViewGT.openWebPage(getController(), "关八用户协议",
                            API_Serviceinfo.getWebsiteUrl() + "userargeement");
                    break;
            }
        }
    };

    /**
     * Dismisses the dialog before notifying success, then closes, finishing the Activity if this
     * is the only view.
     */
    final void onLoginFinished() {
        dismissLoading();
        if (loginListener != null) {
            loginListener.onSuccess();
        }
        close();
    }

    /**
     * Shows a platform-specific waiting message, clears any earlier authorization on that
     * platform, attaches the result listener, then starts the platform flow. Names other than the
     * three known ones keep the generic message.
     */
    private void startPlatformAuth(String name) {

        String usingTip = "执行中...";
        if (Wechat.NAME.equals(name)) {
            usingTip = "正在召唤微信...";
        }
        if (SinaWeibo.NAME.equals(name)) {
            usingTip = "正在召唤微博...";
        }
        if (QQ.NAME.equals(name)) {
            usingTip = "正在召唤QQ...";
        }
        showLoadingDialog(usingTip, true);
        // The SDK is initialized before looking up the platform, since getPlatform needs it.
        ShareSDK.initSDK(getContext());
        final Platform platform = ShareSDK.getPlatform(
                name);
        // An unknown platform name yields null; the dialog is dismissed and a data error toast is
        // shown.
        if (platform == null) {
            dismissLoading();
            ToastHelper.show(RT.getString(R.string.data_error));
            return;
        }
        try {
            // Failures while clearing the old account or setting SSO are only printed, so the flow
            // still continues.
            platform.removeAccount(true);
            platform.SSOSetting(false);
        } catch (Throwable t) {
            t.printStackTrace();
        } // 解除登录
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int errCode, Throwable t) {
                // UI work is posted to the view's thread because the SDK callback thread is not
                // assumed to be the main one.
                post(new Runnable() {
                    public void run() {
                        try {
                            dismissLoading();
                            if (loginListener != null) {
                                loginListener.onFailure();
                            }
                            DLOG.log("LoginViewThirdparty", platform.getName()
                                    + " onError=" + errCode);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> results) {
                DLOG.log("LoginViewThirdparty", platform.getName() + " info="
                        + platform.getDb());
                DLOG.onEvent(UMConstant.AppLogin, platform.getName());
                // The type code sent to the server: 2 for WeChat, also the default, 3 for QQ,
                // which also supplies pf from the platform db, and 1 for Weibo.
                String pf = "";
                int type = 2; // 微信
                if (Wechat.class.isInstance(platform)) { // 微信
                    type = 2;
                } else if (QQ.class.isInstance(platform)) {
                    pf = platform.getDb().get("pf");
                    type = 3;
                } else if (SinaWeibo.class.isInstance(platform)) {
                    type = 1;
                }
                String accessToken = platform.getDb().getToken();
                String openid = platform.getDb().getUserId();
                DLOG.log("devlog", "openid=" + openid + "\nPf=" + pf);
                String wxUniontId = null;
                // Only a gender of exactly "m" gives 1; anything else, including null, stays 0.
                int sex = 0;// 性别 0=未知 1=男
                String nickName;
                String headUrl;
                String gender = platform.getDb().getUserGender();// m 表示男
                if ("m".equals(gender)) {
                    sex = 1;
                }
                nickName = platform.getDb().get("nickname");
                // An empty nickname is replaced with the profile string resource so the server
                // always gets a name.
                if (StringUtil.isEmpty(nickName)) {
                    nickName = RT.getString(R.string.profile);
                }
                headUrl = platform.getDb().getUserIcon();
                // The union id is read from the results map and stays null when that key is
                // absent.
                Object oId = results.get("unionid");
                if (oId != null) {
                    wxUniontId = oId.toString();
                }

                // The openid is required; when it is empty no server call is made and the failure
                // path runs on the view thread.
                if (!StringUtil.isEmpty(openid)) {
                    post(new Runnable() {
                        public void run() {
                            showLoadingDialog("正在登录...", true);
                        }
                    });
                    // Sends name, avatar, sex, type code, openid, token, union id and pf; the
                    // response decides the outcome.
                    API_User.loginByThirdpart(nickName, headUrl, sex, type, openid,
                            accessToken, wxUniontId, pf, new JSONResponse() {

                                @Override
                                public void onResponse(JSONObject json, int statusCode,
                                                       String failReason, boolean cached) {
                                    dismissLoading();
                                    boolean loginSuccess = false;
                                    // Success needs a non-null body, status 0 and a "data" object;
                                    // status 0 without "data" falls through to the generic failure
                                    // toast.
                                    if (json != null && statusCode == 0) {
                                        JSONObject uObject = json
                                                .optJSONObject("data");
                                        if (uObject != null) {
                                            UserBean user = new UserBean()
                                                    .fillFromJson(uObject);
                                            UserMgr.getInstance().setLoginUser(
                                                    user);
                                            loginSuccess = true;
                                            onLoginFinished();
                                            // The toast comes after onLoginFinished and uses the
                                            // first-login flag to choose between a registration
                                            // thanks and a login success message.
                                            ToastHelper.show(RT.getString(user.isFirstLogin ? R.string.thanks_registering : R.string.login_success));
                                        }
                                    }
                                    if (!loginSuccess) {
                                        // Status 305 and -2 get their own messages; any other
                                        // failure gets the generic one, and the listener's
                                        // onFailure runs in every failure case.
                                        if (statusCode == 305) {
                                            ToastHelper.show(RT.getString(R.string.phone_nunum_lock));
                                        } else if (statusCode == -2) {
                                            ToastHelper
                                                    .show(RT.getString(R.string.error_network));
                                        } else {
                                            ToastHelper
                                                    .show(RT.getString(R.string.login_fail));
                                        }
                                        if (loginListener != null) {
                                            loginListener.onFailure();
                                        }
                                    }
                                }
                            });
                } else {
                    post(new Runnable() {
                        public void run() {
                            try {
                                ToastHelper.show("获取信息失败");
                                if (loginListener != null) {
                                    loginListener.onFailure();
                                }
                                dismissLoading();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                post(new Runnable() {
                    public void run() {
                        try {
                            dismissLoading();
                            if (loginListener != null) {
                                loginListener.onCancel();
                            }
                            DLOG.log("LoginViewThirdparty", platform.getName() + " onCancel="
                                    + action);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
        // Starts the platform flow; the outcome arrives through the listener set above.
        platform.showUser(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }
}
