/*
 * Handles the three quote controls on the publish view by view id. Add opens an empty link dialog,
 * tapping the title opens it filled with the current link, and cancel clears the quote and
 * refreshes the UI.
 */
package com.zenrafen.android.view.article;

import android.view.View;

import com.zenrafen.android.R;
import com.zenrafen.android.dialog.AddQuoteLinkDialog;

import org.lorralix.util.ClickUtil;

class UgcQuoteClickListener
    implements View.OnClickListener
{

    final UgcPublishView owner;

    UgcQuoteClickListener(UgcPublishView ugcpublishview)
    {
        owner = ugcpublishview;
    }

    @Override
    public void onClick(View view)
    {
        if (ClickUtil.isFastClick())
        {
            return;
        }
        switch (view.getId())
        {
            // In the add case, UgcQuoteAddListener takes the entered link and id and starts
            // loading the article.
            case R.id.ugc_publish_quote_add:
            {
                // 添加引用文章链接
                AddQuoteLinkDialog addquotelinkdialog = new AddQuoteLinkDialog(owner.getContext());
                addquotelinkdialog.setListener(new UgcQuoteAddListener(this));
                addquotelinkdialog.show();
                break;
            }
            case R.id.ugc_publish_quote_title:
            {
                // 修改引用文章链接
                AddQuoteLinkDialog addquotelinkdialog = new AddQuoteLinkDialog(owner.getContext());
                // In the edit case the dialog starts with the current link, and
                // UgcQuoteEditListener handles its confirm.
                addquotelinkdialog.setInputText(owner.quoteLink);
                addquotelinkdialog.setListener(new UgcQuoteEditListener(this));
                addquotelinkdialog.show();
                break;
            }
            case R.id.ugc_publish_quote_cancel:
                // 删除引用文章链接
                owner.quoteLink = null;
                owner.quoteArticle = null;
                owner.refreshQuoteView();
                break;
            default:
                break;
        }
    }

}
