/*
 * Shows a discovery list: a header of hot search words above a paged list of users laid out two
 * per row. loadData shows a loading state when needed, then requests the hot words and the first
 * user page. userCallback rebuilds the list on page 1, appends on later pages, and advances
 * pageIndex while more users remain; load-more then asks for that page. A listener for event id
 * 8198, registered in initViews and removed on detach, writes follow-state changes into the cached
 * rows and sets a flag that is applied on the next resume or pause.
 */
package com.zenrafen.android.view.main;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.adapter.RecommendAdapter.RecommendItemType;
import com.zenrafen.android.cell.SearchHotTagHeaderBlack;
import com.zenrafen.android.logic.api.API_HotWord;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

public class FindView extends BaseListView
        implements  View.OnClickListener {

    /* 热门搜索封面 */
    SearchHotTagHeaderBlack hotTagHeader;
    /* 数据列表 */
    RecommendAdapter adapter = new RecommendAdapter(getContext());
    /* VUser列表标题 */
    ListStateItem tagItem;
    private RelativeLayout searchLayout;
    public ListView contentListView;
    private LinearLayout footerLayout;
    private TextView footerText;
    private RelativeLayout errorLayout;
    /**
     * The same object is also stored in the inherited listLayout field by findViews.
     */
    public PtrListLayout ptrListLayout;

    /* 用户关注状态已更新，需要更新ListView */
    boolean needsRefresh = false;
    /**
     * For event 8198 with a UserBean, it scans the rows; each row can hold a user in data and
     * another in extra. It copies followed onto the first user whose userId matches and then
     * leaves the loop. The list is not redrawn here; needsRefresh defers that to onResume or
     * onPause. A null userId throws inside the try and is ignored.
     */
    EventListener userUpdateListener = new EventListener() {

        @Override
        public void onEvent(int id, int param, int param2, Object object) {
            switch (id) {
                case 8198:
                    if (object != null && object instanceof UserBean) {
                        UserBean bean = (UserBean) object;
                        // 如果关注状态有更新，则更新UI状态，需要重置用户状态
                        if (adapter != null && adapter.getCount() > 0) {
                            List<ListStateItem> users = adapter.getData();
                            // 更新用户状态
                            for (ListStateItem listitem : users) {
                                // The tag row has null data, so it is skipped by this check.
                                if (listitem.data != null && listitem.data instanceof UserBean) {
                                    try {
                                        UserBean userBean = (UserBean) listitem.data;
                                        if (bean.userId.equals(userBean.userId)) {
                                            userBean.followed = bean.followed;
                                            needsRefresh = true;
                                            break;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Checks the second user slot of a two-user row.
                                if (listitem.extra != null && listitem.extra instanceof UserBean) {
                                    try {
                                        UserBean userBean = (UserBean) listitem.extra;
                                        if (bean.userId.equals(userBean.userId)) {
                                            userBean.followed = bean.followed;
                                            needsRefresh = true;
                                            break;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    public FindView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "FindView";
    }

    @Override
    public void onContentStateChanged(ContentStateType type, View errorView) {
        super.onContentStateChanged(type, errorView);
        // Any state change other than Loading starts a new load.
        if (type != ContentStateType.Loading) {
            loadData();
        }
    }

    /**
     * One-based number of the next user page to request. loadData resets it to 1, and it only
     * advances after a successful response that reports more data.
     */
    int pageIndex = 1;
    int pageSize = 20;

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Uses the pageIndex already advanced by the previous successful response.
        API_User.fetchVUserList(pageIndex, pageSize, userCallback, false, false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is decided from the user list itself rather than the content argument, so it
        // is allowed only when the list is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, contentListView, header);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.view_find);
        findViews();

        setBackgroundResource(R.color.bggrey);
        // 给上拉刷新控件设置刷新回调
        ptrListLayout.setPullHandler((CodePullHandler) this);
        contentListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 初始化热门搜索封面
        hotTagHeader = new SearchHotTagHeaderBlack(getContext());
        hotTagHeader.setOnTagClickListener(tagClickListener);
        // The header is added before setAdapter; older Android versions require that order.
        contentListView.addHeaderView(hotTagHeader);
        adapter.parentView = this;
        contentListView.setAdapter(adapter);
        ptrListLayout.setLoadMoreEnabled(true);
        searchLayout.setOnClickListener(this);

        // Clears the refresh and load-more indicators the same way userCallback does before
        // handling a response.
        ptrListLayout.refreshComplete();
        ptrListLayout.loadMoreFinish(false, false);
        // A single title row, reused as the first item each time page 1 is rebuilt.
        tagItem = new ListStateItem<Object>(null, RecommendItemType.LISTTAG_B.ordinal());
        tagItem.key = "他们都在这";
        tagItem.state = 0;

        // Paired with the removal in onDetachedFromWindow.
        EventManager.getInstance().addListener(8198, userUpdateListener);
    }

    @Override
    public void loadData() {
        boolean forceGet = true;
        // The loading overlay appears on first load, or when an empty or error state is already
        // shown. A refresh of content that is already loaded keeps the list visible.
        if (!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        //设置获取热门搜索关键字
        API_HotWord.getHotWords(hotWordCallback, 1, 8, true, forceGet);
        // 更新VUser列表
        pageIndex = 1;
        // Page 1 always replaces the list in userCallback.
        API_User.fetchVUserList(pageIndex, pageSize, userCallback, !isLoaded(), true);

        super.loadData();
    }

    /**
     * Starts the pull-refresh from code; failures are ignored.
     */
    public void requestRefresh() {
        try {
            if(ptrListLayout != null){
                ptrListLayout.autoRefresh();
            }
        }catch(Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies follow changes collected while the view was in the background.
        if (needsRefresh) {
            needsRefresh = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also flushes pending follow changes when the view is left.
        if (needsRefresh) {
            needsRefresh = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    /**
     * Ignored once the tag container is visible, so the header is filled only once. Entries
     * without a non-empty word are skipped, but the loop index is kept as the tag id. For example,
     * an empty word at index 1 gives ids 0 and 2.
     */
    JSONResponse hotWordCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject jobject, int statusCode, String errorMessage, boolean stop) {
            if (jobject != null && statusCode == 0) {
                if(hotTagHeader.tagsContainer.getVisibility() == View.VISIBLE){
                    return;
                }
                ArrayList<TagObj> tags = new ArrayList<TagObj>();
                JSONObject data = jobject.optJSONObject("data");
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.optJSONObject(i);
                    if(obj != null && obj.has("word")){
                        String key = obj.optString("word");
                        if(!StringUtil.isEmpty(key)){
                            tags.add(new TagObj(i, key,false));
                        }
                    }
                }
                hotTagHeader.setTags(tags);
            }
        }
    };

    /**
     * Both indicators are stopped first, whatever the outcome. Page 1 with users clears the list,
     * adds the title row and the paired rows, and hides the state view; page 1 with no users shows
     * Empty. Later pages only append.
     */
    JSONResponse userCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject jobject, int statusCode, String errorMessage, boolean stop) {
            ptrListLayout.refreshComplete();
            ptrListLayout.loadMoreFinish(false, false);
            if (jobject != null && statusCode == 0) {
                JSONObject data = jobject.optJSONObject("data");
                int total = data.optInt("total");
                ArrayList<UserBean> users = UserBean.parseList(data.optJSONArray("list"));
                if (pageIndex == 1) {
                    if(users != null && users.size() > 0){
                        adapter.clearItems();
                        adapter.addItem(tagItem);
                        appendUsers(users);
                        adapter.notifyDataSetInvalidated();
                        hideContentState();
                    }else{
                        showContentState(ContentStateType.Empty, 0, null);
                    }
                } else {
                    appendUsers(users);
                    adapter.notifyDataSetChanged();
                }
                // Example: pageIndex 2, pageSize 20 and total 45 give 40 < 45, so load-more stays
                // on and pageIndex becomes 3. On page 3, 60 >= 45 ends paging. A set stop flag
                // also prevents pageIndex from advancing.
                boolean fullContent = pageIndex * pageSize >= total;
                ptrListLayout.loadMoreFinish(false, !fullContent && !stop);
                if (!fullContent && !stop) {
                    pageIndex++;
                }
            } else {
                // Failures on later pages leave the list as it is. Status -2 shows NetErr; any
                // other failure shows LoadErr.
                if (pageIndex == 1) {
                    ContentStateType type = statusCode == -2 ? ContentStateType.NetErr
                            : ContentStateType.LoadErr;
                    showContentState(type, 0, null);
                }
            }
        }
    };

    /**
     * 加入用户列表
     */
    private void appendUsers(ArrayList<UserBean> newUsers) {
        // Does nothing for a null or empty list. Note that the caller's list is changed: its first
        // user may be removed.
        if(newUsers == null || newUsers.size() == 0){
            return;
        }
        try {
            // If the last row holds only one user, the first new user fills its second slot. For
            // example, after 19 users the last row is half full, and the next page's first user
            // completes it.
            if(adapter.getCount() > 0){
                ListStateItem lastItem = (ListStateItem)adapter.getItem(adapter.getCount()-1);
                if(lastItem != null && lastItem.viewType == RecommendItemType.RECOMMEND_VUSER_2IN1.ordinal()){
                    if(lastItem.data != null && lastItem.extra == null){
                        UserBean userBean = (UserBean)newUsers.get(0);
                        lastItem.extra = userBean;
                        newUsers.remove(0);
                    }
                }
            }
            //处理新的用户列表
            ArrayList<ListStateItem> itemList = new ArrayList<ListStateItem>();
            Iterator<UserBean> it = newUsers.iterator();
            ListStateItem newItem = null;
            // Pairs users into rows: data first, then extra, after which a new row starts. For
            // example, 5 users give the rows (u1,u2), (u3,u4) and (u5, empty).
            while (it.hasNext()) {
                UserBean userBean = (UserBean) it.next();
                if(newItem == null){
                    newItem = new ListStateItem<UserBean>(null);
                    newItem.viewType = RecommendItemType.RECOMMEND_VUSER_2IN1.ordinal();
                    itemList.add(newItem);
                }
                if (newItem.data == null) {
                    newItem.data = userBean;
                } else if(newItem.extra == null){
                    newItem.extra = userBean;
                    newItem = null;
                }
            }
            //添加不完整的元素
            if(newItem != null && newItem.data != null && !itemList.contains(newItem)){
                itemList.add(newItem);
            }
            // Appended without a redraw; userCallback notifies the adapter afterwards. Any
            // exception is printed, and the list stays as it was at that point.
            adapter.addItems(itemList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores rapid taps and empty tag text. Otherwise it opens search with the tag text and logs
     * the hot-word click.
     */
    TagOnClickListener tagClickListener = new TagOnClickListener() {

        @Override
        public void onTagClick(TagObj tagObj, TextView tagView, int position) {
            // 搜索关键字
            if (ClickUtil.isFastClick()) {
                return;
            }

            if (StringUtil.isEmpty(tagObj.text)) {
                return;
            }

            ViewGT.openSearch(getController(), tagObj.text, true);
            DLOG.onEvent(UMConstant.SearchHotWordClick);
        }
    };

    public void findViews() {
        //顶部搜索
        searchLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        footerLayout = (LinearLayout) findViewById(R.id.footerLayout);
        footerText = (TextView) findViewById(R.id.footerText);
        listLayout = ptrListLayout = (PtrListLayout) findViewById(R.id.listLayout);
        contentListView = (ListView) findViewById(R.id.listView);
        errorLayout = (RelativeLayout) findViewById(R.id.errorLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerLayout:

                // Opens search with an empty keyword.
                ViewGT.openSearch(getController(), "", true);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops follow-state updates once the view is detached, matching the registration in
        // initViews.
        EventManager.getInstance().removeListener(8198, userUpdateListener);
    }
}
