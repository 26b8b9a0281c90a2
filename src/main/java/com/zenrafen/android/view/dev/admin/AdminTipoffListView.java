/*
 * Shows the admin tipoff list as a paged, pull-to-refresh list. loadData resets to page 1 and
 * sends a request, and onLoadMore requests the current page; both route the reply to
 * responseHandler. The handler parses the JSON into TipoffBean records, replaces or appends
 * adapter rows, and advances page when more remain. page is state shared between request and
 * reply: it names the page to fetch and moves forward only after a reply reports more data. Each
 * row is drawn by AdminTipoffCell through the adapter.
 */
package com.zenrafen.android.view.dev.admin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.bean.TipoffBean;
import com.zenrafen.android.logic.bean.TipoffMideasBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class AdminTipoffListView extends BaseListView {
    AdminTipoffAdapter adapter = new AdminTipoffAdapter(getContext());
    /**
     * page is 1-based and names the next page to request; pageSize is sent to the server and also
     * used in the hasMore calculation.
     */
    int page = 1;
    int pageSize = 20;
    JSONResponse responseHandler = new JSONResponse() {

        @Override
        public void onResponse(JSONObject obj, int errCode, String errMsg, boolean isCache) {
            // Every reply, success or error, first clears the loading state, the refresh spinner
            // and the load-more footer.
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (obj != null && errCode == 0) {
                JSONObject dataObj = obj.optJSONObject("data");
                // total is the server's overall record count, compared against the rows requested
                // so far.
                long totalCount = dataObj.optLong("total");
                JSONArray array = dataObj.optJSONArray("list");
                ArrayList<TipoffBean> items = new ArrayList<TipoffBean>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.optJSONObject(i);
                    if (jsonObj != null) {
                        TipoffBean item = new TipoffBean();
                        item.tipOffId = jsonObj.optString("tipOffId");
                        item.title = jsonObj.optString("title");
                        item.content = jsonObj.optString("content");
                        item.createTime = jsonObj.optLong("createTime");
                        // user is always a fresh UserBean, so the cell's user branch is taken for
                        // every parsed record; fillFromJson decides its fields.
                        item.user = new UserBean();
                        JSONObject user = jsonObj.optJSONObject("user");
                        item.user.fillFromJson(user);
                        // 媒体
                        JSONArray images = jsonObj.optJSONArray("medias");
                        if (images != null && images.length() > 0) {
                            item.medias = new ArrayList<TipoffMideasBean>();
                            for (int j = 0; j < images.length(); j++) {
                                JSONObject imgObj = images.optJSONObject(j);
                                if (imgObj != null) {
                                    TipoffMideasBean imgItem = new TipoffMideasBean();
                                    // A missing type defaults to 1, so untyped media are shown as
                                    // image thumbnails.
                                    imgItem.type = imgObj.optInt("type", 1);
                                    imgItem.url = imgObj.optString("url");
                                    item.medias.add(imgItem);
                                }
                            }
                        }
                        items.add(item);
                    }
                }
                // Page 1 replaces all rows; an empty first page shows the Empty state instead.
                // Later pages append.
                if (page == 1) {
                    if (items != null && items.size() > 0) {
                        adapter.clearItems();
                        adapter.addItems(items);
                        adapter.notifyDataSetInvalidated();
                    } else {
                        showContentState(ContentStateType.Empty, 0, null);
                    }
                } else {
                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();
                }

                // 最大临界下，不是来自缓存，说明还有更多
                boolean hasMore = (page * pageSize < totalCount && !isCache);
                listLayout.loadMoreFinish(false, hasMore);
                if (hasMore) {
                    page++;
                }
            } else {
                // 如果是读取第一页，而且一个ITEM都没有，就显示错误状态
                if (page == 1 && adapter.getCount() == 0) {
                    if (errCode == -2) {
                        showContentState(ContentStateType.NetErr, 0, null);
                    } else {
                        String info = "ErrCode=" + errCode + ",Msg=" + errMsg;
                        showContentState(ContentStateType.LoadErr, 0, info);
                    }
                }
            }
        }
    };

    public AdminTipoffListView(Context context, ViewParam viewParam) {
        super(context, viewParam);
    }

    /**
     * Sends a GET to baseUrl plus the admin tipoff path, with page, pageSize and a UD value from
     * UserMgr.buildAuthToken.
     */
    public static void requestTipoffList(int page, int pageSize, JSONResponse responseHandler, boolean useCache, boolean showDialog) {
        String url = API_Serviceinfo.baseUrl + "admin/tipoff/getTipOffList";
        HttpParam prams = new HttpParam();
        prams.put("page", page);
        prams.put("pageSize", pageSize);
        prams.put("UD", (Object) UserMgr.buildAuthToken());
        HttpUtil.get(url, prams, responseHandler, useCache, showDialog);
    }

    @Override
    public void onContentStateChanged(ContentStateType type, View extra) {
        super.onContentStateChanged(type, extra);
        // Any state change other than to Loading triggers a reload from page 1.
        if (type != ContentStateType.Loading) {
            loadData();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Uses page as last advanced by responseHandler, with no cache and no dialog; the handler
        // is wrapped by ofCurrentLoad, as in loadData.
        requestTipoffList(page, pageSize, ofCurrentLoad(responseHandler), false, false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        loadData();
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the list content can be pulled down, as decided by
        // PtrDefaultHandler.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void init() {
        super.init();
        listView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // The Loading overlay appears on the first load or when a state view is already up; a
        // refresh over existing rows keeps them on screen.
        if (!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        // The cache is used only before the first load. page is reset before the request so the
        // reply is handled as page 1.
        boolean useCache = !isLoaded();
        page = 1;
        beginLoad();
        requestTipoffList(page, pageSize, ofCurrentLoad(responseHandler), useCache, true);
        super.loadData();
    }

    public class AdminTipoffAdapter extends RDBaseAdapter<TipoffBean> {

        public AdminTipoffAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            View itemView = null;
            // A recycled view is reused; otherwise a new AdminTipoffCell is created.
            if (view == null) {
                itemView = new AdminTipoffCell(AdminTipoffListView.this.getContext());
            } else {
                itemView = view;
            }
            // Only ListCell views are bound. A binding exception is printed, and the view is still
            // returned.
            if ((itemView instanceof ListCell)) {
                try {
                    TipoffBean item = (TipoffBean) getItem(index);
                    ((ListCell) itemView).bindItem(item, index, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return itemView;
        }
    }
}
