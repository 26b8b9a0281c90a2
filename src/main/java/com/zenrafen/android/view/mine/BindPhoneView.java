/*
 * Binds a phone number to the logged-in user in two steps: request a verification code for a valid
 * 11-digit number, then submit that code. The resend button asks the server whether the number is
 * already bound and caches the answer in checkedPhones. It then either calls requestCode directly
 * or first asks through a dialog handled by BindPhoneCheckDialogListener. requestCode starts a
 * 60-second countdown driven by timerHandler, which also fades out the inline tip. The submit
 * button calls requestBind only after a code was sent, using the number stored in the phone field.
 */
package com.zenrafen.android.view.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.dialog.BaseDialog.BaseDialogOnclicklistener;
import com.zenrafen.android.dialog.GbTipDialog;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.UserMgr.LoginListener;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.view.ViewGT;

import java.util.HashMap;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

public class BindPhoneView extends BaseView implements View.OnClickListener {

    private RelativeLayout rootLayout;

    private TextView titleView, hintView, sendCodeView, tipView;

    // 关闭，发验证码
    TextView bindButton, resendView;

    private EditText phoneInput, codeInput;

    Animation tipAnimation, hideAnimation;

    ImageView backIcon;

    /**
     * Maps a phone number to whether it is bound elsewhere. A cached false lets the resend button
     * skip the server check for that number.
     */
    HashMap<String, Boolean> checkedPhones = new HashMap<String, Boolean>();

    LoadingDialog loadingDialog;

    /**
     * Set true when a code request succeeds and false when one fails; the submit button refuses to
     * bind while it is false.
     */
    boolean codeSent = false;

    /**
     * Seconds left before another code may be requested; requestCode sends nothing while this is
     * above zero.
     */
    int countdown = 0;

    /**
     * Number and code that requestCode and requestBind send. The number is stored here only after
     * validation, separately from the click handler's local variable of the same name.
     */
    String phone, code;

    public BindPhoneView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public void init() {
        // 设置视图
        setContentView(R.layout.bind_phone_view);

        // 找视图中的控件
        findViews();

        // 设置数据
        bindButton.setOnClickListener(this);
        resendView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);

        // objectType 1 shows the back icon and hides the right-side button, and 2 does the
        // reverse. Other values keep the layout's own visibility. requestBind logs 1 as
        // "onsetting" and anything else as "onfistlogin".
        if (viewParam.objectType == 1) {
            backIcon.setVisibility(View.VISIBLE);
            bindButton.setVisibility(View.GONE);
        } else if (viewParam.objectType == 2) {
            backIcon.setVisibility(View.GONE);
            bindButton.setVisibility(View.VISIBLE);
        }
    }

    Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each tick decrements before displaying, so after requestCode sets 60 the
                    // first message shows 59 at once. Ticks repeat every 1000 ms until the count
                    // reaches 0, when the label turns blue and reads "重发验证码". Removing pending 0
                    // messages before rescheduling keeps only one countdown chain running.
                    countdown--;
                    if (countdown <= 0) {
                        resendView.setTextColor(getResources().getColor(
                                R.color.blue));
                        resendView.setText("重发验证码");
                        timerHandler.removeMessages(0);
                    } else {
                        resendView.setTextColor(getResources().getColor(
                                R.color.gray));
                        resendView.setText(countdown + "秒后可重发");
                        timerHandler.removeMessages(0);
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 1:
                    if (hideAnimation == null) {
                        hideAnimation = AnimationUtils.loadAnimation(
                                getContext(), R.anim.alpha_hide);
                    }
                    // The listener hides tipView once the fade ends, so the tip leaves the layout
                    // when the animation finishes.
                    hideAnimation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tipView.setVisibility(View.GONE);
                        }
                    });
                    tipView.clearAnimation();
                    tipView.startAnimation(hideAnimation);
                    break;
            }
        }
    };

    /**
     * Shows the text with a fade-in and schedules message 1 after 5000 ms. Clearing any earlier
     * message 1 first gives each new tip its own full five seconds.
     */
    private void showTip(String tip) {
        tipView.setText(tip);
        if (tipAnimation == null) {
            tipAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.alpha_show);
        }
        tipView.setVisibility(View.VISIBLE);
        tipView.clearAnimation();
        tipView.startAnimation(tipAnimation);

        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * Reuses a single LoadingDialog and only replaces its text on later calls. It is made
     * non-cancelable so the user cannot dismiss it while a request runs. Every caller in this
     * class passes autoDismiss false, so closing it is left to dismissLoading.
     */
    private void showLoading(String tip, boolean autoDismiss) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), tip);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        } else {
            loadingDialog.setMessage(tip);
        }
        if (autoDismiss) {
            loadingDialog.dismissDelayed(5000);
        }
        loadingDialog.show();
    }

    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public String getViewName() {
        return "BindPhoneView";
    }

    public void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.header_layout);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        titleView = (TextView) findViewById(R.id.title_view);
        bindButton = (TextView) findViewById(R.id.right_text);
        hintView = (TextView) findViewById(R.id.hint_view);
        resendView = (TextView) findViewById(R.id.resend_view);
        phoneInput = (EditText) findViewById(R.id.phone_input);
        codeInput = (EditText) findViewById(R.id.code_input);
        tipView = (TextView) findViewById(R.id.tip_view);
        sendCodeView = (TextView) findViewById(R.id.send_code_view);
    }

    /**
     * When this is the only view on the controller, this finishes the host Activity and returns
     * false, which requires the context to be an Activity. Otherwise it defers to BaseView.
     */
    @Override
    public boolean onBackPressed() {
        if (getController().getViewCount() == 1) {
            ((Activity) getContext()).finish();
            return false;
        } else
            return super.onBackPressed();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    /**
     * On success, stores the number on the current user, persists the login, sends event 4100 with
     * the number and leaves the view. On failure it shows the server message, or
     * R.string.bind_fail when that message is empty. The analytics event below is logged as soon
     * as the request is issued, before any response arrives.
     */
    private void requestBind() {
        API_User.bindPhone(phone, code, new JSONResponse() {

            @Override
            public void onResponse(JSONObject response, int statusCode,
                          String errMsg, boolean cache) {
                dismissLoading();
                if (response != null && statusCode == 0) {
                    UserMgr.getInstance().getUser().phoneNumber = phone;
                    UserMgr.getInstance().saveLoginUser();
                    EventManager.getInstance()
                            .sendEvent(4100,
                                    0, 0, phone);

                    // With a single view, onBackPressed finishes the activity and returns false,
                    // so close() is skipped. Otherwise close() runs only if BaseView.onBackPressed
                    // returns true.
                    if (onBackPressed())
                        close();
                    ToastHelper.show("绑定成功");
                } else {
                    ToastHelper.show(StringUtil.isEmpty(errMsg) ? getResources()
                            .getString(R.string.bind_fail) : errMsg);
                }
            }

        });
        DLOG.onEvent(UMConstant.BindPhone, viewParam.objectType == 1 ? "onsetting" : "onfistlogin");
    }

    /**
     * Sends a code to the stored phone only when no countdown is running. Success locks phoneInput
     * so the number cannot change before binding, sets codeSent and starts the 60-second
     * countdown. Failure clears codeSent and toasts the error. Each path through this method and
     * its callback dismisses the loading dialog.
     */
    public void requestCode() {
        // 请求验证码到手机
        if (countdown <= 0) {
            API_User.fetchVcode(phone, new JSONResponse() {

                @Override
                public void onResponse(JSONObject response, int statusCode,
                              String errMsg, boolean cache) {
                    dismissLoading();
                    if (response != null && statusCode == 0) {
                        phoneInput.setEnabled(false);
                        codeSent = true;
                        countdown = 60;
                        timerHandler.sendEmptyMessage(0);
                    } else {
                        // Status 321 replaces the server text with a fixed message. An empty
                        // message falls back to R.string.get_vip_msg_from_pay_fail.
                        if (statusCode == 321) // 频繁发送验证码
                            errMsg = "验证码获取太频繁，请稍后尝试~";
                        ToastHelper.show(StringUtil.isEmpty(errMsg) ? RT
                                .getString(R.string.get_vip_msg_from_pay_fail) : errMsg);
                        codeSent = false;
                    }
                }

            });
        } else {
            // 倒计时中不再请求，关掉加载框
            dismissLoading();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text:
                // 点关闭按钮
                backIcon.performClick();

                break;
            case R.id.resend_view:
                // 发送验证码
                String phone = phoneInput.getText().toString();
                // A number shorter than 11 characters is rejected before StringUtil.isMobileNumber
                // checks its format.
                if (phone == null || phone.length() < 11) {
                    showTip("要输入11位手机号码");
                    return;
                } else {
                    if (!StringUtil.isMobileNumber(phone)) {
                        showTip(RT.getString(R.string.illegal_phone));
                    } else {
                        // For a number not yet checked, the server reports whether it is bound. An
                        // unbound number is cached as false and goes straight to requestCode. A
                        // bound number closes the loading dialog and shows a dialog offering to
                        // continue binding or to log in to the original account. A failed check
                        // toasts errMsg.
                        if (!checkedPhones.containsKey(phone)) {
                            // 如果服务器没检查这个手机号的话，就去检查
                            showLoading("操作中...", false);
                            API_User.checkPhoneRegistered(phone, new JSONResponse() {

                                @Override
                                public void onResponse(JSONObject response, int statusCode,
                                              String errMsg, boolean cache) {
                                    if (response != null && statusCode == 0) {
                                        boolean bound = response.optBoolean("data", false);
                                        if (!bound) {
                                            checkedPhones.put(phone, bound);
                                            // The local variable shadows the field, so the
                                            // enclosing instance is named explicitly to store the
                                            // number that requestCode will send.
                                            BindPhoneView.this.phone = phone;
                                            requestCode();
                                        } else {
                                            dismissLoading();
                                            GbTipDialog dialog = new GbTipDialog(
                                                    getContext());
                                            dialog.setMessage("手机号已被其他账号绑定，继续绑定将解绑原账号，不再保留之前数据。");
                                            dialog.setConfirmText("继续绑定");
                                            dialog.setCancelText("登录原账号");
                                            dialog.setOnDialogClickListener(new BindPhoneCheckDialogListener(BindPhoneView.this, phone)

                                            );
                                            dialog.show();
                                        }
                                    } else {
                                        dismissLoading();
                                        ToastHelper.show(errMsg);
                                    }
                                }

                            });
                        } else {
                            // A cached number skips the server. False shows the loading dialog and
                            // requests a code at once, and true shows the same confirmation dialog
                            // as the server path.
                            boolean bound = checkedPhones.get(phone);
                            if (!bound) {
                                // 手机号未被绑定
                                this.phone = phone;
                                showLoading("操作中...", false);
                                requestCode();
                            } else {
                                // 如果在表里了，说明手机号已经被绑定，并且用户还决定要继续发送验证码，那就弹窗
                                GbTipDialog dialog = new GbTipDialog(getContext());
                                dialog.setMessage("手机号已被其他账号绑定，继续绑定将解绑原账号，不再保留之前数据。");
                                dialog.setConfirmText("继续绑定");
                                dialog.setCancelText("登录原账号");
                                dialog.setOnDialogClickListener(new BindPhoneCheckDialogListener(BindPhoneView.this, phone)

                                );
                                dialog.show();
                            }
                        }
                    }

                }

                break;
            case R.id.send_code_view:
                // This button submits the bind and requires three things: a non-empty phone field,
                // a successful code request with a stored phone, and a non-empty code. The number
                // bound is the stored phone, not phone2.
                String phone2 = phoneInput.getText().toString();
                if (StringUtil.isEmpty(phone2)) {
                    showTip("输入手机号，然后发送验证码...");
                } else {
                    if (!codeSent || StringUtil.isEmpty(this.phone)) {
                        showTip("还没有发送验证码啊！");
                    } else {
                        if (StringUtil.isEmpty(codeInput.getText().toString())) {
                            showTip(RT.getString(R.string.input_code));
                            return;
                        }
                        showLoading("操作中请稍候...", false);
                        this.code = codeInput.getText().toString();
                        requestBind();
                    }
                }
                break;
        }
    }

    /**
     * Handles the already-bound dialog for one number. As an inner class it reaches checkedPhones,
     * requestCode and viewParam of the enclosing view directly. It goes through outerView for
     * phone, which its own phone field shadows, and for the two buttons.
     */
    class BindPhoneCheckDialogListener implements BaseDialogOnclicklistener {

        /**
         * 外面的this
         */
        final BindPhoneView outerView;

        public BindPhoneCheckDialogListener(BindPhoneView outerView,
                                            String phone) {
            this.outerView = outerView;
            this.phone = phone;
        }

        public String phone;

        @Override
        public void onConfirm(Dialog d) {
            // Caching the number as unbound means a later resend tap for it goes straight to
            // requestCode without asking again.
            checkedPhones.put(phone, false);
            outerView.phone = phone;
            requestCode();
        }

        @Override
        public void onCancel(Dialog d) {
            // Declining logs the user out and closes this view through the button that objectType
            // made visible. It then opens third-party login without a listener and logs the event.
            UserMgr.getInstance().logout(); // 直接登出
            if (viewParam.objectType == 1) {
                // 关闭页面
                outerView.backIcon.performClick();
            } else if (viewParam.objectType == 2) {
                outerView.bindButton.performClick();
            }
            ViewGT.openThirdpartyLogin(getContext(), (LoginListener) null);
            DLOG.onEvent(UMConstant.ToOldAccountLogin);
        }
    }

}
