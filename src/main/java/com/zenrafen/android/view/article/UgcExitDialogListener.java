/*
 * Handles the leave-with-unsaved-content dialog: confirming clears checkExitOnBack, so a later
 * back press passes without another prompt, and then closes the view; cancelling keeps the user on
 * the page.
 */
package com.zenrafen.android.view.article;

import android.app.Dialog;

import com.zenrafen.android.dialog.BaseDialog;

class UgcExitDialogListener
    implements BaseDialog.BaseDialogOnclicklistener
{
    final UgcPublishView owner;

    UgcExitDialogListener(UgcPublishView ugcpublishview)
    {
        owner = ugcpublishview;
    }

    @Override
    public void onConfirm(Dialog dialog)
    {
        owner.checkExitOnBack = false;
        owner.close();
    }

    @Override
    public void onCancel(Dialog dialog)
    {
    }
}
