/*
 * Keeps edited text within maxLength characters and free of line breaks, then asks the publish
 * view to re-evaluate whether the publish button is enabled.
 */
package com.zenrafen.android.view.article;

import android.text.Editable;
import android.text.TextWatcher;

import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

class UgcContentWatcher implements TextWatcher
{
    final UgcPublishView owner;
    int maxLength;

    UgcContentWatcher(UgcPublishView paramUgcPublishView)
    {
        owner = paramUgcPublishView;
        // The limit is fixed at 30 here and does not follow the view's getMaxLength.
        maxLength = 30;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String content;
        if (owner.countByBytes) { // 按字节限制的
            // With byte counting, StringUtil.limit does the cutting, and truncation is found by
            // comparing character lengths afterwards.
            content = StringUtil.limit(s.toString(), maxLength);
        } else if (s.length() > maxLength) {
            content = s.toString().substring(0, maxLength);
        } else {
            content = s.toString();
        }
        // This is measured before newlines are removed, so stripping newlines alone does not raise
        // the limit toast.
        boolean truncated = content.length() != s.length();
        // 移除换行
        if (content.contains("\n")) {
            content = content.replaceAll("\\n", "");
            // Rewriting the Editable calls afterTextChanged again. That second pass finds no
            // newline and nothing to cut, so it does not rewrite again.
            s.clear();
            s.append(content);
        }
        if (truncated) {
            s.clear();
            s.append(content);
            ToastHelper.show("\u6700\u591a\u53ea\u80fd\u8f93\u5165" + maxLength + "\u4e2a\u5b57");
        }
        owner.updateSubmitState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
