/*
 * Applies the result of a like request to the article it was sent for. It first clears the cell's
 * praising flag. On a non-null body with error code 0, 509 or 510, it sets isUp, moves upCount by
 * one, refreshes the cell if it still shows the same article, and sends event 8196 with the new
 * state and the article id. Otherwise it shows errorMsg as a toast.
 */
package com.zenrafen.android.cell.resource;

import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.StatBean;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

class PraiseResponseHandler implements JSONResponse {

    final PraiseClickListener owner;
    final ArticleBean article;
    final boolean praised;

    PraiseResponseHandler(PraiseClickListener lis, ArticleBean article, boolean isAdd) {
        this.owner=lis;
        this.article = article;
        praised = isAdd;
    }

    @Override
    public void onResponse(JSONObject json, int errorCode, String errorMsg,
                           boolean isSucess) {
        owner.cell.praising = false;
        if (json != null
                && (errorCode == 0 || errorCode == 509 || errorCode == 510)) {

            article.isUp = praised;// 被请求的点赞状态一定与当前需要更新的状态相同
            StatBean stat = article.stat;
            // The count floors at zero: unliking at upCount 0 gives -1, which is reset to 0.
            stat.upCount = stat.upCount
                    + (praised ? 1 : -1);
            if (article.stat.upCount < 0) {
                article.stat.upCount = 0;
            }
            // The cell may have been rebound while the request was pending, so only a matching
            // article updates its views.
            if (article.equals(owner.cell.article)) {
                owner.cell.praiseText.setText(StringUtil
                        .formatCount((double) article.stat.upCount));
                owner.cell.praiseText.setSelected(article.isUp);
            }
            EventManager.getInstance().sendEvent(8196,
                    praised ? 1 : 0, 0, article.articleId);
        } else {
            ToastHelper.show(errorMsg);
        }

    }
}
