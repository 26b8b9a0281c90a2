/*
 * Reads the edited link text and article id from the quote dialog and passes both to
 * loadQuoteArticle, the same call the add listener makes. A cast or read failure is swallowed, so
 * a bad dialog leaves the current quote unchanged.
 */
package com.zenrafen.android.view.article;

import android.app.Dialog;

import com.zenrafen.android.dialog.AddQuoteLinkDialog;
import com.zenrafen.android.dialog.BaseDialog;

/**
 * Confirm for editing a quote. The old quote stays until the edited link loads successfully.
 */
class UgcQuoteEditListener implements BaseDialog.BaseDialogOnclicklistener
{
    final UgcQuoteClickListener outer;

    UgcQuoteEditListener(UgcQuoteClickListener param)
    {
        outer = param;
    }

    @Override
    public void onConfirm(Dialog dialog)
    {
        try
        {
            String s = ((AddQuoteLinkDialog)dialog).text;
            String s1 = ((AddQuoteLinkDialog)dialog).articleId;
            outer.owner.loadQuoteArticle(s, s1);
        }
        catch (Exception exception)
        {
        }
    }

    @Override
    public void onCancel(Dialog dialog)
    {
    }
}
