/*
 * On confirming the long-post prompt, switches the view out of short mode, sets the counter to the
 * saved text's length over the long limit, and opens the keyboard on the content editor.
 */
package com.zenrafen.android.view.article;

import android.app.Dialog;

import com.zenrafen.android.dialog.BaseDialog;

class UgcLongPostTipListener
    implements BaseDialog.BaseDialogOnclicklistener
{
    final UgcPublishView owner;
    final String content;

    UgcLongPostTipListener(UgcPublishView ugcpublishview, String s)
    {
        owner = ugcpublishview;
        content = s;
    }

    @Override
    public void onConfirm(Dialog dialog)
    {
        // 修改成长贴，并且focus
        owner.setShortMode(false);
        // content is the text captured when the prompt was built. With short mode now off,
        // getMaxLength gives 2000, so 250 characters show as 250/2000.
        owner.countText.setText(content.length() + "/" + owner.getMaxLength());
        owner.showKeyboard(owner.contentEdit);
    }

    @Override
    public void onCancel(Dialog dialog)
    {
    }
}
