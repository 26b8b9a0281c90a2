/*
 * A search result list that shows one result category (all, users, topics or articles), chosen by
 * the view parameter's index, for the keyword held by the parent page view. init wires the adapter
 * and reads pageType and pageView, and loadData reads the keyword and requests page 1. One of two
 * JSONResponse callbacks then fills the adapter and decides whether load-more stays enabled.
 * onLoadMore requests the page that the last successful response advanced to, and pull-to-refresh
 * and onShow go back through loadData. The callbacks and request methods share the page and
 * keyword fields.
 */
package com.zenrafen.android.view.search;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.AreaBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

@NBSInstrumented
public class SearchResultResourceListView extends BaseListView implements AdapterView.OnItemClickListener {

    /**
     * Set up in init; the callbacks fill it and notify it, and it highlights the current keyword.
     */
    ResourceAdapter adapter=new ResourceAdapter(getContext());
    /**
     * One-based page for the next request: loadData resets it to 1, and a callback raises it only
     * when it sees a further page.
     */
    int page=1;
    int pageSize=20;
    boolean requesting=false;
    /**
     * Keyword of the last load; onShow compares it with the page view's keyword to decide whether
     * to reload, and clearResults empties it.
     */
    String keyword = "";
    SearchResultPageView pageView;
    SearchResultPageView.SearchResultPageType pageType;

    public SearchResultResourceListView(Context context, ViewParam vp) {
        super(context, vp);
    }
    /**
     * Reads the keyword live from pageView, so it is only usable after init has set pageView.
     */
    final String getKeyword(){
        return pageView.getKeyword();
    }
    @Override
    public String getViewName() {
        return null;
    }

    @Override
    protected void showContentState(ContentStateLayout.ContentStateType stateType, int err, String msg) {
        super.showContentState(stateType, err, msg);
    }

    @Override
    public void onContentStateChanged(ContentStateLayout.ContentStateType stateType, View contentView) {
        super.onContentStateChanged(stateType, contentView);
        // Taps on the Loading or Empty state are ignored; any other state retries through loadData.
        if(stateType == ContentStateLayout.ContentStateType.Loading||stateType == ContentStateLayout.ContentStateType.Empty){//noloading
        }else{
            loadData();//请求内容
        }

    }

    /**
     * Load-more requests the page already advanced by the previous response and reads the keyword
     * live from pageView. The type codes must match those used in loadData.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        switch (pageType){
            case All: API_Article.search(getKeyword(),page,pageSize,ofCurrentLoad(allResponse));
                break;
            case USER: API_Article.searchByType(getKeyword(), 2, page, pageSize, ofCurrentLoad(typedResponse));
                break;
            case TOPIC: API_Article.searchByType(getKeyword(),3,page,pageSize,ofCurrentLoad(typedResponse));
                break;
            case ARTICLE: API_Article.searchByType(getKeyword(),1,page,pageSize,ofCurrentLoad(typedResponse));
                break;
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
        // Checks listView itself rather than the passed content view, so pull-to-refresh starts
        // only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, view2);
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void init() {
        super.init();
        adapter.context=getContext();
        adapter.showBottomLine=false;
        adapter.parentView = this;
        adapter.searchMode=true;
        adapter.highlightKeyword=true;
        adapter.setSearchResult(true);
        // Header and auto load-more are turned off, so further pages load only through onLoadMore.
        headerLayout.setVisibility(View.GONE);
        listLayout.setAutoLoadMore(false);
        // A 10dp spacer header is added before setAdapter. With a header, the list wraps the
        // adapter, so item positions in onItemClick count the spacer.
        View v = new View(getContext());
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,PhoneUtil.dip2px(10.0F,getContext())));
        v.setBackgroundResource(R.color.view_background);
        listView.addHeaderView(v);
        listView.setAdapter(adapter);
        // viewParam.index is used as an enum ordinal, so it must be within
        // SearchResultPageType.values(); viewParam.data must be the parent SearchResultPageView.
        pageType= SearchResultPageView.SearchResultPageType.values()[viewParam.index];
        pageView= (SearchResultPageView) viewParam.data;
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
    }

    @Override
    public void loadData() {
        // The Loading overlay shows only on a first load or while an overlay is already up. A
        // pull-to-refresh over a filled list keeps its content.
        if(!isLoaded() || isContentStateShown()){
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }
        keyword=getKeyword();
        // With no keyword, no request is made: the Empty state shows and highlighting is cleared.
        if(StringUtil.isEmpty(keyword)){
            showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
            adapter.setKeyword((String) null);
            super.loadData();
            return;
        }
        adapter.setKeyword(keyword);
        // A new search always starts from page 1, so the callback reads it as a first-page
        // response.
        page=1;
        requesting=true;
        beginLoad();
        // Type codes per category: 2 for USER, 3 for TOPIC, 1 for ARTICLE. All uses the combined
        // search, whose response holds separate arrays.
        switch (pageType){
            case All: API_Article.search(keyword,page,pageSize,ofCurrentLoad(allResponse));
                break;
            case USER: API_Article.searchByType(keyword, 2,page,pageSize,ofCurrentLoad(typedResponse));
                break;
            case TOPIC: API_Article.searchByType(keyword,3,page,pageSize,ofCurrentLoad(typedResponse));
                break;
            case ARTICLE: API_Article.searchByType(keyword,1,page,pageSize,ofCurrentLoad(typedResponse));
                break;
        }
        super.loadData();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reloads only when no keyword was loaded yet or the page view's keyword has changed
        // since. Switching back to a page with the same search keeps its list.
        if(!StringUtil.isEmpty(keyword)&&keyword.equals(getKeyword())){
            DLOG.log("searchlist"," onshow  in "+pageType);
        }else{
            DLOG.log("searchlist"," onshow  in "+pageType+" refresh");
            loadData();
        }
    }
    @Override
    public Object getTag() {
        return getViewName();
    }
    JSONResponse allResponse=new JSONResponse() {

        @Override
        public void onResponse(JSONObject j, int err, String msg, boolean cache) {
            // Page value at response time. It equals 1 exactly for a response to loadData, because
            // only a successful response raises the field.
            int page=SearchResultResourceListView.this.page;
            boolean first=page==1;
            requesting=false;

            // Ends the refresh, marks load-more as finished with no more data and hides the
            // overlay before the outcome is known; the hasNext check below can re-enable
            // load-more.
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false,false);
            SearchResultResourceListView.this.hideContentState();
            // If the keyword was cleared while the request was in flight, the response is dropped
            // and Empty is shown.
            if(StringUtil.isEmpty(getKeyword())){
                DLOG.log("searchlist"," callback  in "+pageType+" null");
                SearchResultResourceListView.this.showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                return ;
            }
            if(j!=null&&err==0){
                try{
                    JSONObject data=j.optJSONObject("data");
                    // A missing "data" object throws here and lands in the catch below.
                    long total=data.optLong("total");
                    ArrayList<ArticleBean> ary=ArticleBean.parseList(data.optJSONArray("articles"));

                    ArrayList<ListStateItem> articleList=null;
                    // articleList stays null when no articles came back, which later also ends
                    // paging.
                    if(ary!=null&&ary.size()>0)
                        articleList=ResourceAdapter.buildListItems(ary,null,SearchResultResourceListView.this);
                    // The first page builds sections in a fixed order: users, topics, products,
                    // then articles. Each non-empty group gets a LISTTAG_B header item with state
                    // -1 and its label as key.
                    if(first){
                        adapter.clearReadArticles();
                        ArrayList<UserBean> aryUser=UserBean.parseList(data.optJSONArray("users"));
                        if(aryUser!=null&&aryUser.size()>0){
                            ListStateItem itemLock=new ListStateItem(null, ResourceAdapter.ResourceItemType.LISTTAG_B.ordinal());
                            itemLock.key="相关用户";
                            itemLock.state = -1;
                            adapter.addItem(itemLock);
                            ArrayList<ListStateItem> user=ResourceAdapter.buildListItems(aryUser,null,SearchResultResourceListView.this);
                            adapter.addItems(user);
                        }

                        ArrayList<TopicBean> aryTopic=TopicBean.parseList(data.optJSONArray("topics"));
                        if(aryTopic!=null&&aryTopic.size()>0){
                            ListStateItem itemLock=new ListStateItem(null, ResourceAdapter.ResourceItemType.LISTTAG_B.ordinal());
                            itemLock.key="相关话题";
                            itemLock.state = -1;
                            adapter.addItem(itemLock);
                            ArrayList<ListStateItem> topic=ResourceAdapter.buildListItems(aryTopic, null, SearchResultResourceListView.this);
                            adapter.addItems(topic);
                        }

                        // Products are parsed with TopicBean.parseList, the same parser as topics.
                        ArrayList<TopicBean> aryProduct=TopicBean.parseList(data.optJSONArray("products"));
                        if(aryProduct!=null&&aryProduct.size()>0){
                            ListStateItem itemLock=new ListStateItem(null, ResourceAdapter.ResourceItemType.LISTTAG_B.ordinal());
                            itemLock.key="相关商品";
                            itemLock.state = -1;
                            adapter.addItem(itemLock);
                            ArrayList<ListStateItem> topic=ResourceAdapter.buildListItems(aryProduct, null, SearchResultResourceListView.this);
                            adapter.addItems(topic);
                        }

                        if(articleList!=null&&articleList.size()>0){
                            ListStateItem itemLock=new ListStateItem(null, ResourceAdapter.ResourceItemType.LISTTAG_B.ordinal());
                            itemLock.key="相关文章";
                            itemLock.state = -1;
                            adapter.addItem(itemLock);
                            adapter.addItems(articleList);
                        }
                        // When all four groups are empty, the Empty state is shown instead of a
                        // list.
                        if(adapter.getCount()<=0){
                            SearchResultResourceListView.this.showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                            listLayout.loadMoreFinish(false,false);
                            return;
                        }
                        // Invalidates the list and posts the scroll to the top, so it runs after
                        // the list has laid out the new data.
                        adapter.notifyDataSetInvalidated();
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(0,0);
                            }
                        });
                    }else{
                        // Later pages append only articles; users, topics and products come only
                        // with the first page.
                        adapter.addItems(articleList);
                        adapter.notifyDataSetChanged();
                    }

                    // A further page exists only if it is not cached and items seen so far are
                    // fewer than total. With pageSize 20 and total 45, pages 1 and 2 give 20<45
                    // and 40<45 and advance page; page 3 gives 60<45, false.
                    boolean hasNext=page*pageSize<total&&cache!=true;
                    if(articleList==null||articleList.size()==0)
                        hasNext=false;
                    // Raising page here is what makes onLoadMore fetch the next page.
                    if(hasNext){
                        listLayout.loadMoreFinish(false,true);
                        SearchResultResourceListView.this.page++;
                    }else
                        listLayout.loadMoreFinish(false,false);

                }catch(Exception e){
                    e.printStackTrace();
                    // A parse failure on the first page shows Empty only if nothing was added. On
                    // later pages it only ends load-more.
                    if(first){
                        if(adapter.getCount()==0){
                            SearchResultResourceListView.this.showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                            listLayout.loadMoreFinish(false,false);
                        }
                    }else{
                        listLayout.loadMoreFinish(false,false);
                    }
                }
            }else{
                if(first){
                    ContentStateLayout.ContentStateType type;
                    // Error code -2 shows the network error state; any other failure shows the
                    // load error state. Only first-page failures replace the list with a state
                    // view.
                    if(err==-2)
                        type= ContentStateLayout.ContentStateType.NetErr;
                    else
                        type= ContentStateLayout.ContentStateType.LoadErr;
                    SearchResultResourceListView.this.showContentState(type, 0, null);
                }else{
                    listLayout.loadMoreFinish(false,false);
                }
            }
        }
    };
    /**
     * Handles the single-category searches, where the response holds one "list" array parsed
     * through AreaBean.parseResources, with no section headers.
     */
    JSONResponse typedResponse =new JSONResponse() {

        @Override
        public void onResponse(JSONObject j, int err, String msg, boolean cache) {
            int page=SearchResultResourceListView.this.page;
            boolean first=page==1;
            requesting=false;

            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            SearchResultResourceListView.this.hideContentState();
            // Checks the keyword field copied in loadData, not the page view's live keyword.
            if(StringUtil.isEmpty(keyword)){
                DLOG.log("searchlist"," callback  in "+pageType+" null");
                SearchResultResourceListView.this.showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                return ;
            }
            if(j!=null&&err==0){
                try{
                    JSONObject data=j.optJSONObject("data");
                    long total=data.optLong("total");
                    ArrayList<ListStateItem> articleList=ResourceAdapter.buildListItems(AreaBean.parseResources(data.optJSONArray("list")),null,SearchResultResourceListView.this);
                    if(first){
                        adapter.clearReadArticles();
                        // The items are added only when the parse gave a non-empty list. An empty
                        // first page then falls through to the Empty state below.
                        if(articleList!=null&&articleList.size()>0)
                            adapter.addItems(articleList);

                        if(adapter.getCount()<=0){
                            SearchResultResourceListView.this.showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                            listLayout.loadMoreFinish(false,false);
                            return;
                        }
                        adapter.notifyDataSetInvalidated();
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(0, 0);
                            }
                        });
                    }else{
                        adapter.addItems(articleList);
                        adapter.notifyDataSetChanged();
                    }

                    // Same paging rule as in the combined search: cached responses and empty pages
                    // stop load-more.
                    boolean hasNext=page*pageSize<total&&cache!=true;
                    if(articleList==null||articleList.size()==0)
                        hasNext=false;
                    if(hasNext){
                        listLayout.loadMoreFinish(false,true);
                        SearchResultResourceListView.this.page++;
                    }else
                        listLayout.loadMoreFinish(false,false);

                }catch(Exception e){
                    e.printStackTrace();
                    if(first){
                        if(adapter.getCount()==0){
                            SearchResultResourceListView.this.showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                            listLayout.loadMoreFinish(false,false);
                        }
                    }else{
                        listLayout.loadMoreFinish(false,false);
                    }
                }
            }else{
                if(first){
                    ContentStateLayout.ContentStateType type;
                    if(err==-2)
                        type= ContentStateLayout.ContentStateType.NetErr;
                    else
                        type= ContentStateLayout.ContentStateType.LoadErr;
                    SearchResultResourceListView.this.showContentState(type, 0, null);
                }else{
                    listLayout.loadMoreFinish(false,false);
                }
            }
        }
    };

    /**
     * Resets paging and the stored keyword, so the next onShow sees an empty keyword and calls
     * loadData.
     */
    public void clearResults(){
        page=1;
        keyword="";
        adapter.clearReadArticles();
        adapter.notifyDataSetInvalidated();
        DLOG.log("searchlist"," clear  in "+pageType+"  shonw="+ isShown());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        NBSEventTraceEngine.onItemClickEnter(view, i, this);
        try{
            // The header spacer was added without data, so its position gives a null item and the
            // click is ignored.
            ListStateItem item=(ListStateItem) adapterView.getAdapter().getItem(i);
            if(item!=null&&item.data!=null){
                String keyword=pageView.getKeyword();
                if(!StringUtil.isEmpty(keyword)){
                    // Sends the current keyword with event 8200 before opening the clicked
                    // resource, and only when a keyword is present.
                    EventManager.getInstance().sendEvent(8200, 0, 0, keyword);
                }
                ResourceAdapter.openItem(item.data, getController());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
         NBSEventTraceEngine.onItemClickExit();
    }
}
