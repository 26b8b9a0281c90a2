/*
 * Caps the title editor's text and then updates the submit state and the counter, shown as the
 * current length over the mode's maximum.
 */
package com.zenrafen.android.view.article;

import android.text.Editable;
import android.text.TextWatcher;

import org.lorralix.util.StringUtil;

class UgcTitleWatcher
    implements TextWatcher
{
    final UgcPublishView owner;

    UgcTitleWatcher(UgcPublishView paramUgcPublishView)
    {
        owner = paramUgcPublishView;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String content;
        int length;
        if (owner.countByBytes) { // 按字节限制的
            // With byte counting, text is cut to 2000 and the counter shows StringUtil.countLength
            // instead of the character count.
            content = StringUtil.limit(s.toString(), 2000);
            length = StringUtil.countLength(content);
        } else {
            // Short mode does not cut at 188 characters, only at 2000, so overlong short text
            // reaches the long-post prompt in onClick. For example, 250 characters are kept and
            // the counter reads 250/188.
            if (owner.shortMode && s.length() > owner.maxShortLength) {
                if (s.length() > owner.maxLongLength) {
                    content = s.toString().substring(0, owner.maxLongLength);
                } else {
                    content = s.toString();
                }
            } else if ((!owner.shortMode) && s.length() > owner.maxLongLength) {
                content = s.toString().substring(0, owner.maxLongLength);
            } else {
                content = s.toString();
            }
            length = content.length();
        }
        // The Editable is rewritten only when text was cut. The resulting second call finds
        // nothing to cut, so it stops.
        if (content.length() != s.length()) {
            s.clear();
            s.append(content);
        }
        owner.updateSubmitState();
        owner.countText.setText(length + "/" + owner.getMaxLength());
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
