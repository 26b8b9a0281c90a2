/*
 * Handles the article-info request for a quote. The first successful response with a data object
 * stores the link and parsed article on the view, refreshes the quote UI and hides loading. Failed
 * responses hide loading and show a toast unless flag is set.
 */
package com.zenrafen.android.view.article;

import com.zenrafen.android.logic.bean.ArticleBean;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.widget.ToastHelper;

class UgcQuoteArticleResponse
    implements JSONResponse
{

    /**
     * Once a quote has been applied, any later call on this instance returns at once, so the
     * stored quote cannot be overwritten.
     */
    boolean done;
    final UgcPublishView owner;
    final String quoteLink;

    UgcQuoteArticleResponse(UgcPublishView ugcpublishview, String s)
    {
        owner = ugcpublishview;
        quoteLink = s;
        done = false;
    }

    @Override
    public void onResponse(JSONObject jsonobject, int i, String s, boolean flag)
    {
        if (done)
        {
            return;
        }
        if (jsonobject != null && i == 0)
        {
            try
            {
                JSONObject itemObj = jsonobject.optJSONObject("data");
                if (itemObj != null)
                {
                    ArticleBean articleBean = (new ArticleBean()).fillFromJson(itemObj);
                    // Link and article are set together before refreshQuoteView, which shows the
                    // quote only when both are present.
                    owner.quoteLink = quoteLink;
                    owner.quoteArticle = articleBean;
                    done = true;
                    owner.refreshQuoteView();
                    owner.hideLoading();
                    return;
                }
            }
            catch (Exception exception) { }
        }
        // The failure toast (and hiding the loading dialog) is skipped when flag is true.
        if (!flag)
        {
            owner.hideLoading();
            ToastHelper.show("\u52A0\u8F7D\u5F15\u7528\u6587\u7AE0\u5931\u8D25");
        }
    }
}
