/*
 * Runs a two-step phone login. A send-code tap validates the number and calls fetchVcode, and a
 * success starts a 60-second countdown kept in countdown and ticked by timerHandler. A login tap
 * validates the number and code and calls loginByPhone. Success stores the user in UserMgr,
 * notifies the LoginListener and leaves the page. Failures toast by status code and call
 * onFailure. onDestroy stops the timer and closes the shared loading dialog.
 */
package com.zenrafen.android.view.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.UserMgr.LoginListener;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

/**
 * Login with a phone number and an SMS code. A number not known to the server is registered by
 * the same request. Opened from LoginViewThirdparty with its LoginListener in data.
 */
public class PhoneLoginView extends BaseView implements View.OnClickListener {

    private ImageView backButton;

    private EditText phoneInput;

    private EditText codeInput;

    TextView sendCodeButton;

    private TextView loginButton;

    LoadingDialog loadingDialog;

    LoginListener loginListener;

    /**
     * Seconds until another code may be requested.
     */
    int countdown = 0;

    public PhoneLoginView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "PhoneLoginView";
    }

    @Override
    public void init() {
        setContentView(R.layout.phone_login_view);
        findViews();
        // viewParam.data must be a LoginListener or null, since any other type makes this cast
        // throw. A null listener is allowed, and every use checks for it.
        loginListener = (LoginListener) viewParam.data;
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    public void findViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        phoneInput = (EditText) findViewById(R.id.et_input_phonenum);
        codeInput = (EditText) findViewById(R.id.et_input_vcode);
        sendCodeButton = (TextView) findViewById(R.id.btn_send_sms);
        loginButton = (TextView) findViewById(R.id.btn_ok);
    }

    /**
     * what 0 is the once-a-second countdown after a code was sent.
     */
    Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick lowers countdown by one. At 0 the button is re-enabled and no further tick
            // is queued; otherwise the next tick is posted a second later, so a start of 60 takes
            // sixty ticks.
            countdown--;
            if (countdown <= 0) {
                sendCodeButton.setText("重发验证码");
                sendCodeButton.setEnabled(true);
            } else {
                sendCodeButton.setText(countdown + "秒后可重发");
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private void showLoading(String msg) {
        // One dialog is created on first use and afterwards only gets a new message, so both
        // requests share it. Touches outside it do not close it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), msg);
            loadingDialog.setCanceledOnTouchOutside(false);
        } else {
            loadingDialog.setMessage(msg);
        }
        loadingDialog.show();
    }

    final void dismissLoading() {
        if (loadingDialog != null) {
            // Any exception from dismiss is swallowed, so callers such as onDestroy carry on.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The typed number, or null after a toast when it is no mobile number.
     */
    private String readPhone() {
        String phone = phoneInput.getText().toString().trim();
        if (!StringUtil.isMobileNumber(phone)) {
            ToastHelper.show(RT.getString(R.string.phonenum_format_error));
            return null;
        }
        return phone;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                hideKeyboard();
                close();
                break;
            case R.id.btn_send_sms:
                // This rejects sending while a countdown is running, on top of the disabled
                // button.
                if (countdown > 0) {
                    return;
                }
                String phone = readPhone();
                if (phone != null) {
                    requestCode(phone);
                }
                break;
            case R.id.btn_ok:
                String loginPhone = readPhone();
                if (loginPhone == null) {
                    return;
                }
                String code = codeInput.getText().toString().trim();
                if (StringUtil.isEmpty(code)) {
                    ToastHelper.show(RT.getString(R.string.smscode_error));
                    return;
                }
                hideKeyboard();
                requestLogin(loginPhone, code);
                break;
        }
    }

    private void requestCode(String phone) {
        showLoading("操作中...");
        API_User.fetchVcode(phone, new JSONResponse() {

            @Override
            public void onResponse(JSONObject response, int statusCode, String errMsg, boolean cache) {
                dismissLoading();
                // On success the countdown starts at 60 and the first tick is queued one second
                // later. removeMessages drops any pending tick first, so two countdown chains
                // never run at once.
                if (response != null && statusCode == 0) {
                    countdown = 60;
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText(countdown + "秒后可重发");
                    timerHandler.removeMessages(0);
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                    codeInput.requestFocus();
                } else {
                    // The server's message is preferred, and the generic text is used only when it
                    // is empty. No countdown starts, so the user may retry at once.
                    ToastHelper.show(StringUtil.isEmpty(errMsg) ? RT.getString(R.string.get_smscode_fail) : errMsg);
                }
            }
        });
    }

    private void requestLogin(String phone, String code) {
        showLoading("正在登录...");
        API_User.loginByPhone(phone, code, new JSONResponse() {

            @Override
            public void onResponse(JSONObject json, int statusCode, String errMsg, boolean cache) {
                dismissLoading();
                // A response counts as a login only when it is present, has status 0 and holds a
                // data object. Anything else, including status 0 without data, takes the failure
                // branch.
                JSONObject uObject = json != null && statusCode == 0 ? json.optJSONObject("data") : null;
                if (uObject != null) {
                    UserBean user = new UserBean().fillFromJson(uObject);
                    UserMgr.getInstance().setLoginUser(user);
                    // isFirstLogin, filled from the response, picks between the registration and
                    // login messages.
                    ToastHelper.show(RT.getString(user.isFirstLogin ? R.string.register_success : R.string.login_success));
                    onLoginFinished();
                } else {
                    // Status 305 and -2 get fixed messages, and other failures prefer errMsg. In
                    // every failure case the listener's onFailure follows.
                    if (statusCode == 305) {
                        ToastHelper.show(RT.getString(R.string.login_fail_blacklist));
                    } else if (statusCode == -2) {
                        ToastHelper.show(RT.getString(R.string.error_network));
                    } else {
                        ToastHelper.show(StringUtil.isEmpty(errMsg) ? RT.getString(R.string.login_fail) : errMsg);
                    }
                    if (loginListener != null) {
                        loginListener.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Logged in: the third-party login below is of no more use, so its activity ends with this
     * view.
     */
    final void onLoginFinished() {
        if (loginListener != null) {
            loginListener.onSuccess();
        }
        // When the previous view is LoginViewThirdparty, the whole activity is finished instead of
        // only this view being closed.
        if (getController().getPreviousView() instanceof LoginViewThirdparty) {
            ((Activity) getContext()).finish();
        } else {
            close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the countdown from touching views after destruction. The
        // loading dialog is closed in case a request is still running.
        timerHandler.removeMessages(0);
        dismissLoading();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }
}
