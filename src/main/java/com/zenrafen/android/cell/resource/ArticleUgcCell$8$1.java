package com.zenrafen.android.cell.resource;

import com.zenrafen.android.logic.bean.ArticleBean;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

/**
 * Praise callback that holds the article and target state captured at click time, not the cell's
 * current article.
 */
class ArticleUgcCell$8$1 implements JSONResponse {
    final ArticleUgcCell$8 outer;
    final ArticleBean article;
    final boolean praised;

    ArticleUgcCell$8$1(ArticleUgcCell$8 clickListener, ArticleBean article, boolean praised) {
        this.outer = clickListener;
        this.article = article;
        this.praised = praised;
    }

    public void onResponse(JSONObject response, int errorCode, String errorMsg, boolean isFromCache) {
        // Cleared before any check, so every outcome, including errors, allows the next praise
        // click.
        outer.cell.praiseInProgress = false;
        // Error codes 507 and 508 are handled like success.
        if (response == null || (errorCode != 0 && errorCode != 507 && errorCode != 508)) {
            ToastHelper.show(errorMsg);
            return;
        }
        article.isUp = praised;
        article.stat.upCount = article.stat.upCount + (praised ? 1 : -1);
        // The count is clamped so it never drops below 0.
        if (article.stat.upCount < 0)
            article.stat.upCount = 0;
        // The view is updated only if the cell is still bound to this article, since it may have
        // been reused.
        if (article.equals(outer.cell.article)) {
            outer.cell.praiseCountText.setText(StringUtil.formatCount((double) article.stat.upCount));
            outer.cell.praiseCountText.setSelected(article.isUp);
        }
        EventManager.getInstance()
                .sendEvent(8196, praised ? 1 : 0, 0, article.articleId);
    }
}
