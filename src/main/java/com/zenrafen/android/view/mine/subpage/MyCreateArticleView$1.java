package com.zenrafen.android.view.mine.subpage;

import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter.RecommendItemType;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

class MyCreateArticleView$1 implements JSONResponse {
final MyCreateArticleView listView;

    MyCreateArticleView$1(MyCreateArticleView view) {
        this.listView = view;
    }

    @Override
    public void onResponse(JSONObject response, int errCode, String errMsg, boolean beFromCache) {
        // Indicators are stopped first so they end whether the request succeeds or fails.
        this.listView.hideContentState();
        this.listView.listLayout.refreshComplete();
        this.listView.listLayout.loadMoreFinish(false, false);
        if (response != null && errCode == 0) {
            JSONObject data = response.optJSONObject("data");
            long total = data.optLong("total");
            JSONArray articles = data.optJSONArray("articles");
            ArrayList articlelist = new ArrayList();
            ArrayList list = ArticleBean.parseList(articles);
            if (list != null && list.size() > 0) {
                Iterator iterator = list.iterator();

                while(iterator.hasNext()) {
                    ArticleBean article = (ArticleBean) iterator.next();
                    article.isFavorite = true;
                    // listType 1 to 5 selects the row layout. Any other value keeps viewType 0,
                    // the first RecommendItemType constant by ordinal.
                    int type = 0;
                    switch (article.listType) {
                        case 1:
                            type = RecommendItemType.ARTICLE_BIG_COVER.ordinal();
                            break;
                        case 2:
                            type = RecommendItemType.ARTICLE_SMALL_COVER.ordinal();
                            break;
                        case 3:
                            type = RecommendItemType.ARTICLE_VIDEO.ordinal();
                            break;
                        case 4:
                            type = RecommendItemType.ARTICLE_AUDIO.ordinal();
                            break;
                        case 5:
                            type = RecommendItemType.ARTICLE_FEEDUGC.ordinal();
                    }

                    // Each article is wrapped so the adapter can choose a layout per row.
                    ListStateItem item = new ListStateItem(article);
                    item.viewType = type;
                    articlelist.add(item);
                }
            }

            // Page 1 replaces the list. An empty first page shows the Empty state.
            if (listView.page == 1) {
                if (articlelist != null && articlelist.size() > 0) {
                    listView.adapter.clearItems();
                    listView.adapter.addItems(articlelist);
                    listView.adapter.notifyDataSetInvalidated();
                } else {
                    listView.showContentState(ContentStateType.Empty, 0, null);
                }
            } else {
                listView.adapter.addItems(articlelist);
                listView.adapter.notifyDataSetChanged();
            }

            // Example with pageSize 20 and total 30: page 1 gives 20 < 30, so page becomes 2; page
            // 2 gives 40 < 30, false, so load-more stops.
            boolean hasMore = this.listView.page * this.listView.pageSize < total;
            // Cached responses never enable load-more or advance the page.
            hasMore = beFromCache ? false : hasMore;
            this.listView.listLayout.loadMoreFinish(false, hasMore);
            if (hasMore) {
                this.listView.page += 1;
            }
        } else if (listView.page == 1 && this.listView.adapter.getCount() == 0) {
            this.listView.showContentState(
                    errCode == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr, 0, (String)null);
        }

    }
}
