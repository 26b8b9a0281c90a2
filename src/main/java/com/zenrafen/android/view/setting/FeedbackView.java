/*
 * Collects feedback text and a contact entry and submits them. textWatcher caps the text at
 * maxLength and writes a count such as "12/2000" after each edit. init attaches the watcher before
 * clearing the field, so the counter starts at "0/2000". Submitting runs isInputValid, shows a
 * loading dialog and sends both fields through API_Feedback.create. The view closes only when the
 * response carries code 0 and a body.
 */
package com.zenrafen.android.view.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.logic.api.API_Feedback;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

/**
 * 意见反馈view
 */
public class FeedbackView extends BaseView implements View.OnClickListener {
    /**
     * Shared limit for the truncation in textWatcher, the counter text and isInputValid, counted
     * in Java chars.
     */
    public int maxLength = 2000;

    private RelativeLayout headerLayout;
    private ImageView backImage;
    private TextView titleText;
    private TextView submitText;
    private ImageView closeImage;
    EditText feedbackEdit;
    TextView wordCountText;
    private TextView hintText;
    private EditText contactEdit;

    public FeedbackView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "FeedbackView";
    }

    @Override
    public void init() {
        setContentView(R.layout.aty_feedback);
        findViews();
        feedbackEdit.addTextChangedListener(textWatcher);
        feedbackEdit.setText("");

        submitText.setVisibility(VISIBLE);
        submitText.setText("完成");
        submitText.setOnClickListener(this);

        // On KitKat and later, both this view and the activity's first content child fit system
        // windows. This casts the context to Activity, so the view must be built with an activity
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置根布局的参数
            this.setFitsSystemWindows(true);
            Window window = ((Activity) getContext()).getWindow();
            ViewGroup contentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
            View mContentView = contentView.getChildAt(0);
            mContentView.setFitsSystemWindows(true);
        }

        // Waits for layout so the field is on screen before the keyboard is requested for it.
        UiUtil.runAfterLayout(feedbackEdit, new Runnable() {
            @Override
            public void run() {
                showKeyboard(feedbackEdit);
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    public void findViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        backImage = (ImageView) findViewById(R.id.titlebar_back);
        titleText = (TextView) findViewById(R.id.titlebar_title);
        submitText = (TextView) findViewById(R.id.titlebar_sub);
        closeImage = (ImageView) findViewById(R.id.titlebar_close);
        feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        wordCountText = (TextView) findViewById(R.id.feedback_word_count_text);
        hintText = (TextView) findViewById(R.id.feedback_updown_text);
        contactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.titlebar_sub: {
                // Only valid input reaches the request; isInputValid shows its own toast
                // otherwise.
                if (isInputValid()) {// 发送
                    final LoadingDialog dialog = new LoadingDialog(getContext(), "");
                    dialog.show();

                    API_Feedback.create(feedbackEdit.getText().toString(),
                            contactEdit.getText().toString(),
                            new JSONResponse() {
                                @Override
                                public void onResponse(JSONObject jsonObject, int code, String msg, boolean isCache) {
                                    // Dismissed on every response, success or not.
                                    dialog.dismiss();
                                    // Success needs code 0 and a non-null object. On failure the
                                    // view stays open and the typed text remains for another try.
                                    if (code == 0 && jsonObject != null) {// 发送成功
                                        close();
                                        ToastHelper.show(getResources().getString(R.string.feedback_success));
                                    } else {
                                        ToastHelper.show(getResources().getString(R.string.feedback_fail));
                                    }
                                }
                            });
                    // Logged when the request is sent, before any response arrives.
                    DLOG.onEvent(UMConstant.SettingFeedbackSent);
                }
                break;
            }
            default:
                break;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = "";
            // Pasting 2005 chars keeps the first 2000 and shows "2000/2000".
            if (s.length() > maxLength) {
                temp = s.toString().substring(0, maxLength);
            } else {
                temp = s.toString();
            }
            int lenght_S = temp.length();
            // Replacing the content fires afterTextChanged again. The second pass sees equal
            // lengths and leaves the text alone, so it does not loop.
            if (temp.length() != s.length()) {
                s.clear();
                s.append(temp);
            }
            String count = lenght_S + "/" + maxLength;
            wordCountText.setText(count);
        }
    };

    private boolean isInputValid() {
        // The text is trimmed, so spaces alone count as empty. The contact field is not checked
        // and may be blank.
        String content = feedbackEdit.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            ToastHelper.show("还没写你的意见呢？？？");
            return false;
        } else if (content.length() > maxLength) {
            ToastHelper.show("最多可以写" + maxLength + "个字");
            return false;
        } else {
            return true;
        }
    }
}
