/*
 * On confirming the add-quote dialog, reads the entered link and article id from the dialog and
 * asks the publish view to load that article; any exception from the cast or the load is
 * swallowed.
 */
package com.zenrafen.android.view.article;

import android.app.Dialog;

import com.zenrafen.android.dialog.AddQuoteLinkDialog;
import com.zenrafen.android.dialog.BaseDialog;

class UgcQuoteAddListener implements BaseDialog.BaseDialogOnclicklistener
{
    final UgcQuoteClickListener outer;

    UgcQuoteAddListener(UgcQuoteClickListener param)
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
