/*
 * Dialog that takes a link to an article and returns it to a listener. The window is centred and
 * as wide as the screen minus 30dip. A QuoteTextWatcher strips newlines from the input. On
 * confirm, the input goes through LinkScheme.parseLink, and the result must have the path
 * article/detail/{id}. Then the public fields are filled and onConfirm runs; otherwise an error is
 * shown and the dialog stays open. On show, an empty input is prefilled from the clipboard when
 * parseLink finds a link there.
 */
package com.zenrafen.android.dialog;

import android.content.Context;
import android.net.Uri;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.LinkScheme;

import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;

import java.util.List;

/**
 * Link input dialog. On confirm, text holds the trimmed input, link holds whatever
 * LinkScheme.parseLink extracted from it and articleId the id of the article it points at.
 */
public class AddQuoteLinkDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set only after a successful confirm, just before onConfirm, so they are null until the first
     * success.
     */
    public String text, link, articleId;
    BaseDialogOnclicklistener listener;

    private TextView titleView, subtitleView;
    private EditText inputEdit;
    private TextView errorText;
    private TextView cancelButton, confirmButton;

    public AddQuoteLinkDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The content is set in the constructor, so initViews finds the views at once and setTitle
        // and setInputText work before show.
        setContentView(R.layout.article_detail_menu_quote_link);

        WindowManager.LayoutParams getWindowAttributes = getWindow().getAttributes();
        getWindowAttributes.width = PhoneUtil.getScreenWidth(context)
                - PhoneUtil.dip2px(30, context);

        getWindowAttributes.gravity = Gravity.CENTER;

        // Passes the changed width and gravity to the window so they take effect.
        this.onWindowAttributesChanged(getWindowAttributes);

        initViews();

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(watcher);

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.editor_dialog_title);
        subtitleView = (TextView) findViewById(R.id.editor_dialog_subtitle);
        inputEdit = (EditText) findViewById(R.id.editor_dialog_edittext);
        errorText = (TextView) findViewById(R.id.editor_dialog_error_text);
        cancelButton = (TextView) findViewById(R.id.editor_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.editor_dialog_confirm);
    }

    /**
     * Field initializers run before the constructor body, so this is non-null when the constructor
     * registers it.
     */
    TextWatcher watcher = new QuoteTextWatcher(this);

    /**
     * Passing null or empty text keeps whatever error text is already displayed. The selected
     * state on the EditText marks the error.
     */
    private void showError(boolean show, String string) {
        if (show) {
            inputEdit.setSelected(true);
            if (!StringUtil.isEmpty(string))
                errorText.setText(string);
            errorText.setVisibility(View.VISIBLE);
        } else {
            inputEdit.setSelected(false);
            errorText.setVisibility(View.GONE);
        }

    }

    public void setListener(BaseDialogOnclicklistener baseDialogOnclicklistener) {
        listener = baseDialogOnclicklistener;
    }

    public void setInputText(String inputText) {
        inputEdit.setText(inputText);
        try {
            // A null inputText throws here; the exception is caught, leaving the field empty.
            inputEdit.setSelection(inputText.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.editor_dialog_cancel:
            dismiss();
            if (listener != null)
                listener.onCancel(this);
            break;
        case R.id.editor_dialog_confirm:
            try {
                String text = inputEdit.getText().toString();
                String link = LinkScheme.parseLink(text);
                // only article/detail/{id} links quote an article
                List<String> segments = Uri.parse("link:///" + link).getPathSegments();
                String id = segments.size() == 3 && "article".equals(segments.get(0))
                        && "detail".equals(segments.get(1)) ? segments.get(2) : null;
                // The error path returns without dismissing, so the user can correct the input.
                if (StringUtil.isEmpty(link) || StringUtil.isEmpty(id)) {
                    showError(true, null);
                    return;
                } else {
                    showError(false, null);
                    dismiss();
                    // text keeps the trimmed input, while link is parsed from the untrimmed text.
                    this.text = text.trim();
                    this.link = link;
                    this.articleId = id;
                    if (listener != null)
                        listener.onConfirm(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during parsing shows the same error as an invalid link.
                showError(true, null);
            }
            break;
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        // Goes to the layout's own title view rather than the window title.
        titleView.setText(title);
    }

    @Override
    public void show() {
        super.show();
        // Only an empty input is prefilled, so text given to setInputText before show is kept.
        if (StringUtil.isEmpty(inputEdit.getText().toString())) {
            try {
                String url = StringUtil.getClipboardText(getContext());
                if (url != null) {
                    url = url.trim();
                    // This check accepts any link parseLink recognises, so a prefilled link may
                    // still be rejected on confirm for not being article/detail/{id}.
                    if (!StringUtil.isEmpty(LinkScheme.parseLink(url)))
                        setInputText(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
