package com.zenrafen.android.view.mine.subpage;

import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

class CommentToMeListView$2   implements JSONResponse {
    final CommentToMeListView listView;

    CommentToMeListView$2(CommentToMeListView view) {
        this.listView = view;
    }

    @Override
    public void onResponse(JSONObject response, int errCode, String errMsg, boolean beFromCache) {
        // Refresh and load-more indicators are stopped before parsing, so they end even if parsing
        // throws or the request failed.
        this.listView.hideContentState();
        this.listView.listLayout.refreshComplete();
        this.listView.listLayout.loadMoreFinish(false, false);

        try {
            // Null entries in the messages array are skipped.
            if (response != null && errCode == 0) {
                ArrayList<MessageBaseBean> home_list = new ArrayList();
                long total = 0L;
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    total = data.optLong("total");
                    JSONArray messages = data.optJSONArray("messages");
                    if (messages != null) {
                        for(int i = 0; i < messages.length(); ++i) {
                            JSONObject item = messages.optJSONObject(i);
                            if (item != null) {
                                home_list.add(MessageBaseBean.parseMessage(item));
                            }
                        }
                    }
                }

                // Page 1 replaces the list. An empty first page shows the Empty state instead.
                if (listView.page == 1) {
                    if (home_list != null && home_list.size() > 0) {
                        listView.adapter.clearItems();
                        this.listView.adapter.addItems(home_list);
                        this.listView.adapter.notifyDataSetInvalidated();
                    } else {
                        this.listView.showContentState(ContentStateType.Empty, 0, null);
                    }
                } else {
                    this.listView.adapter.addItems(home_list);
                    this.listView.adapter.notifyDataSetChanged();
                }

                // Example with pageSize 20 and total 45: page 1 gives 20 < 45, so there is more
                // and page becomes 2; page 2 gives 40 < 45, so page becomes 3; page 3 gives 60 <
                // 45, false, so paging stops.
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
        } catch (Exception e) {
        }

    }
}
