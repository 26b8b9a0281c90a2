/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and load-more. loadData()
 * resets to page 1 and sends a request; onLoadMore() asks for the current page. Both share the
 * single listener, which fills the adapter and decides whether another page exists. The shared
 * page counter is only advanced after a successful response that reports more data. When the list
 * is empty, an empty, loading or error state replaces it.
 */
package com.zenrafen.android.view.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.cell.order.OrderRecordCell;
import com.zenrafen.android.logic.api.API_Order;
import com.zenrafen.android.logic.bean.OrderBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

@NBSInstrumented
public class MyOrderRecordListView extends BaseListView implements AdapterView.OnItemClickListener {

    /**
     * Built at field initialisation from getContext(), so it exists before initViews() sets its
     * owner and attaches it to the list.
     */
    MyOrderAdapter adapter = new MyOrderAdapter(getContext());

    /**
     * Next page to request, 1-based. It is reset to 1 by loadData() and advanced by the listener.
     */
    int page = 1;
    int pageSize = 20;

    public MyOrderRecordListView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "MyOrderRecordListView";
    }

    @Override
    protected void showContentState(ContentStateType type, int resId, String msg) {
        if(contentStateLayout != null) {
            // Empty states shown without a message fall back to the order-specific empty text.
            // Nothing is shown at all while contentStateLayout is null.
            if(StringUtil.isEmpty(msg) && type == ContentStateType.Empty) {
                msg = RT.getString(R.string.my_order_empty);
            }
            super.showContentState(type, resId, msg);
        }
    }

    @Override
    public void onContentStateChanged(ContentStateType cst, View cssv) {
        super.onContentStateChanged(cst, cssv);
        // Changes to any state other than Loading or Empty start a fresh first-page load.
        if(cst != ContentStateType.Loading && cst != ContentStateType.Empty) {
            loadData();
        }
    }

    JSONResponse listener = new JSONResponse() {

        @Override
        public void onResponse(JSONObject o, int errcode, String errmsg, boolean last) {
            // Both refresh and load-more indicators are stopped before the result is inspected, so
            // a failed request also ends the spinners.
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);

            if(o != null && errcode == 0) {
                JSONObject data = o.optJSONObject("data");
                long total = data.optLong("total");
                ArrayList<OrderBean> list = OrderBean.parseList(data.optJSONArray("list"));
                if(list== null) list = new ArrayList<OrderBean>();

                // Page 1 replaces the whole list, and later pages append to it.
                if(page == 1) {
                    adapter.clearItems();
                    adapter.addItems(list);
                    adapter.notifyDataSetInvalidated();

                    if(list == null || list.size() == 0) {
                        showContentState(ContentStateType.Empty, 0, null);
                    }
                } else {
                    adapter.addItems(list);
                    adapter.notifyDataSetChanged();
                }

                // Example with pageSize 20 and total 45: page 1 gives 20 < 45, so page becomes 2.
                // Page 2 gives 40 < 45, so page becomes 3. Page 3 gives 60 < 45, so page stays at
                // 3. A response flagged last also ends paging.
                boolean hasMore = page * pageSize < total && !last;
                listLayout.loadMoreFinish(false, hasMore);
                if(hasMore) page++;
            } else {
                // Errors are only surfaced as a full-screen state when nothing is on screen yet.
                // Otherwise the existing rows stay. Errcode -2 maps to NetErr and any other error
                // maps to LoadErr.
                if(page == 1 && adapter.getCount() == 0) {
                    ContentStateType tp = errcode == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr;
                    showContentState(tp, 0, null);
                }
            }
        }

    };

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        // Requests the current page, which the last successful response already advanced.
        API_Order.getUserOrders(10, page, pageSize, listener, false, false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View contentView, View headerView) {
        // Pull-to-refresh is allowed only when listView cannot scroll further up. The contentView
        // argument is ignored.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, headerView);
    }

    @Override
    public void initViews() {
        super.initViews();
        adapter.parentView = this;
        listView.setAdapter(adapter);
        // Automatic load-more is off.
        listLayout.setAutoLoadMore(false);
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
    }

    @Override
    public void loadData() {
        // The loading state covers the list only on the first load or when another state is
        // already visible. A refresh over existing rows keeps them shown.
        if(!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }

        page = 1;
        // The first of the two flags is true only before the view has been loaded once.
        API_Order.getUserOrders(10, page, pageSize, listener, !isLoaded(), true);

        super.loadData();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    public class MyOrderAdapter extends RDBaseAdapter<OrderBean> {

        public MyOrderAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            View cell = contentView;
            // Recycled cells are reused. A new OrderRecordCell is created only when there is
            // nothing to recycle.
            if(cell == null) {
                cell = new OrderRecordCell(context);
            }

            if(cell instanceof ListCell) {
                ((ListCell)cell).bindItem(getItem(position), position, MyOrderAdapter.this);
            }

            return cell;
        }
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item clicks only pass through the tracing engine; no action follows.
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        NBSEventTraceEngine.onItemClickExit();
    }

}
