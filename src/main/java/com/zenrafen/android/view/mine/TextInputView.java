/*
 * Edits one text value under length limits given by a TextInputLimit passed in viewParam.data.
 * init inflates the layout, reads the limit and fills in the label, hint and initial text. After
 * layout it shows the keyboard with the cursor at the end. textWatcher enforces maxLength while
 * typing and refreshes the count label. The confirm button checks the trimmed length against both
 * bounds, hands the trimmed text and requestCode to the callback, then closes the view.
 */
package com.zenrafen.android.view.mine;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;

import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

public class TextInputView extends BaseView implements View.OnClickListener {

    public interface TextInputCallback {
        void onTextConfirmed(String text, int requestCode);
    }

    /**
     * maxLength is both the hard cap applied while typing and the upper bound checked on confirm.
     * A minLength of 0 or less imposes no minimum.
     */
    public static class TextInputLimit {
        public String label;
        public int maxLength;
        public int minLength;
        public String initialText;
        public String hint;
        public int requestCode;
        /**
         * Package-private, so only code in this package can set it. When it is null, confirming
         * just closes the view.
         */
        TextInputCallback callback;
    }

    public TextInputView(Context context, ViewParam vp) {
        super(context, vp);
    }

    @Override
    public String getViewName() {
        return "TextInputView";
    }

    String title;
    TextInputLimit limit;

    private RelativeLayout headerLayout;
    private ImageView backButton;
    private TextView confirmButton;
    private TextView labelText;
    EditText inputEdit;
    TextView countText;

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = 0;
            // Truncate to the maximum length
            String inputText = s.length() > limit.maxLength ? s.toString().substring(0, limit.maxLength) :
                    s.toString();
            length = inputText.length();
            if (inputText.length() != s.length()) {
                s.clear();
                s.append(inputText);
            }
            countText.setText(length + "/" + limit.maxLength);
        }
    };

    @Override
    public void init() {
        setContentView(R.layout.view_textinput);
        initViews();
        int screenHeight = PhoneUtil.getScreenHeight(getContext());
        // Caps the editor at 45% of the screen height, for example 864 px on a 1920 px screen.
        inputEdit.setMaxHeight((int) (screenHeight * 0.45f));
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText("完成");
        confirmButton.setOnClickListener(this);

        // Attached before setText, so an overlong initialText is truncated and the counter is
        // filled in from the start.
        inputEdit.addTextChangedListener(textWatcher);
        title = viewParam.title;
        // limit must be a non-null TextInputLimit, because init dereferences it right away.
        limit = (TextInputLimit) viewParam.data;
        labelText.setText(limit.label);
        if (!TextUtils.isEmpty(limit.hint)) {
            inputEdit.setHint(limit.hint);
        }
        inputEdit.setText(limit.initialText);
        UiUtil.runAfterLayout(inputEdit, new Runnable() {

            @Override
            public void run() {
                try {
                    showKeyboard(inputEdit);
                    String content = inputEdit.getText().toString();
                    if (!StringUtil.isEmpty(content)) {
                        int length = content.length();
                        // Clamping to maxLength keeps the cursor position inside the text. Any
                        // failure while showing the keyboard or setting the selection is
                        // swallowed.
                        int defaultLength = length > limit.maxLength ? limit.maxLength : length;
                        inputEdit.setSelection(defaultLength);
                    }
                } catch (Throwable t) {
                }
            }
        });

    }

    @Override
    public void loadData() {
        super.loadData();
    }

    public void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        backButton = (ImageView) findViewById(R.id.titlebar_back_btn);
        confirmButton = (TextView) findViewById(R.id.titlebar_confirm_btn);
        labelText = (TextView) findViewById(R.id.textinput_label);
        inputEdit = (EditText) findViewById(R.id.textinput_edittext);
        countText = (TextView) findViewById(R.id.textinput_count);
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_confirm_btn:
                if (validateInput()) {
                    if (limit != null && limit.callback != null) {
                        String result = inputEdit.getText().toString().trim();
                        if (result == null) {
                            result = "";
                        }
                        limit.callback.onTextConfirmed(result, limit.requestCode);
                    }
                    // Runs only after validation passes, whether or not a callback was set.
                    close();
                }
                break;
        }
    }

    private boolean validateInput() {
        // Validation counts trimmed text, so with minLength 2 the input "  a " fails with length
        // 1. The toast shows only the maximum when minLength is 0 or less, and the full range
        // otherwise.
        String content = StringUtil.trim(inputEdit.getText().toString());
        if (limit.minLength <= content.length() && content.length() <= limit.maxLength) {
            return true;
        } else {
            ToastHelper.show(
                    limit.minLength <= 0 ? "最多只能输入" + limit.maxLength + "个字" : "需要输入" + limit.minLength + "~" +
                            limit.maxLength + "个字");
            return false;
        }
    }
}
