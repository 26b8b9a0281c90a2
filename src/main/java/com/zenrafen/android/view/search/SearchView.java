/*
 * Runs a search screen where submitting the keyboard, tapping a hot-word tag, tapping a history
 * entry, retrying after an error, or a keyword passed in through viewParam.data all lead to
 * performSearch. performSearch normalizes the text into the keyword field, resets page to 1 and
 * requests articles. searchCallback then rebuilds the result list with user, topic and article
 * sections on the first page, or appends articles on later pages, advancing page while more
 * remain. When autoSearch is set, opening and closing animate two margins between bounds that
 * initMargins computes, so onShow calls initMargins before any applyAnimationProgress. A keyword
 * is saved to history only when a result row is opened.
 */
package com.zenrafen.android.view.search;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.SearchResultAdapter;
import com.zenrafen.android.cell.header.SearchHotTagHeader;
import com.zenrafen.android.logic.SearchHistoryUnit;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.api.API_HotWord;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.net.Network;
import org.lorralix.net.Network.NetworkMode;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.tagcells.TagObj;
import org.lorralix.widget.tagcells.TagOnClickListener;

/**
 * 搜索页
 */
public class SearchView extends BaseView implements View.OnClickListener, CodePullHandler {

    TextView hintText;// 输入框为空时显示的提示符
    private TextView cancelButton;// 取消按钮
    EditText searchEdit;// 输入框
    ImageView clearButton;// 清除输入框的清空按钮
    private RelativeLayout searchRoot;
    private RelativeLayout searchContainer;
    private LinearLayout historyContainer;
    SearchHistoryUnit historyUnit;
    SearchHotTagHeader hotTagHeader;// 热点列表
    LinearLayout historyHeader;// 历史记录的header.作用是显示标题和一条分割线
    TextView historyTitle;// 历史记录标题控件
    private ListView historyList;// 历史记录列表
    PtrListLayout resultLayout;// 搜索结果界面
    ListView resultList;// 搜索结果列表
    private RelativeLayout emptyLayout;
    ViewGroup.MarginLayoutParams containerParams;// searchContainer的布局参数
    /**
     * Set in initMargins: the min is page_padding_left and the max is the right margin found in
     * the layout. applyAnimationProgress maps progress 0 to the min and 1 to the max.
     */
    int containerMinMargin;// 组件的动画最小值
    int containerMaxMargin;// 组件的动画最大值
    ViewGroup.MarginLayoutParams historyParams;// historyContainer的布局参数
    /**
     * Runs opposite to the container margin: progress 1 gives a left margin of historyMinMargin
     * (0), and progress 0 gives historyMaxMargin. That max centres the history container between
     * the page paddings.
     */
    int historyMinMargin;// 组件的动画最小值
    int historyMaxMargin;// 组件的动画最大值
    /**
     * Refilled from historyUnit after every change, so its order always matches the stored keyword
     * list.
     */
    HistoryAdapter historyAdapter = new HistoryAdapter();
    SearchResultAdapter resultAdapter = new SearchResultAdapter(this.getContext());
    /**
     * Holds the next page to request. performSearch resets it to 1, which makes searchCallback
     * treat the reply as a first page, and searchCallback increments it only when more results
     * remain.
     */
    int page = 1;
    int pageSize = 20;
    /**
     * Overwritten in init from viewParam.objectType == 1. When true, onShow plays the opening
     * animation and onBackPressed plays the closing one.
     */
    boolean autoSearch = true;
    /**
     * Set just before the exit animation closes the screen, so any later back press takes the
     * default path instead of animating again.
     */
    boolean hasPendingQuery = false;

    /**
     * Uses the page value that the previous response already advanced. For example, after page 1
     * of 45 results, page is 2 and this requests results 21 to 40 for the same keyword.
     */
    @Override
    public void onLoadMore(LoadMoreContainer container) {
        API_Article.search(keyword, page, pageSize, searchCallback);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
    }

    /**
     * Pull-to-refresh never starts because this returns false and init also disables refresh,
     * which leaves onRefreshBegin empty on purpose.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return false;
    }

    /**
     * Fills the hot-word tags above the history list. A failed reply is ignored, and so is any
     * reply that arrives once the tag content is already visible, so tags that are on screen are
     * not replaced.
     */
    JSONResponse hotWordCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject json, int code, String json_str, boolean cache) {
            if (json == null || code != 0 || (hotTagHeader.contentLayout.getVisibility() == View.VISIBLE))
                return;

            ArrayList<TagObj> items = new ArrayList<TagObj>();
            JSONArray array = json.optJSONObject("data").optJSONArray("list");
            // The tag id is the entry's index in the reply, not its position among the kept tags.
            // If entry 1 has an empty word, the tags get ids 0, 2, 3 and so on.
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                if (itemJson != null && itemJson.has("word")) {
                    String hotword = itemJson.optString("word");
                    if (!StringUtil.isEmpty(hotword)) {
                        items.add(new TagObj(i, hotword, false));
                    }
                }
            }
            hotTagHeader.setTags(items);

        }
    };
    /**
     * The normalized text of the current search. Later pages, result highlighting through
     * setKeyword, and history saving in resultItemListener all read this field.
     */
    String keyword = "";
    /**
     * Handles both the first page and load-more replies, and tells them apart only by page == 1.
     */
    JSONResponse searchCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject json, int code, String json_str, boolean cache) {
            boolean isFirstPage = page == 1 ? true : false;
            // The pull and load-more indicators and the loading state are cleared before any
            // branch, so every outcome starts from a settled list.
            resultLayout.refreshComplete();
            resultLayout.loadMoreFinish(false, false);
            hideContentState();
            if (json == null || code != 0) {
                if (isFirstPage) {
                    // Code -2 maps to a network error and any other failure to a load error.
                    // onContentStateChanged turns a tap on either state into a retry through
                    // performSearch.
                    ContentStateType type = (code == -2) ? ContentStateType.NetErr : ContentStateType.LoadErr;
                    showContentState(type, 0, null);
                } else {
                    resultLayout.loadMoreFinish(false, false);
                }
                return;
            }
            resultAdapter.setKeyword(keyword);
            try {
                JSONObject jsonData = json.optJSONObject("data");
                long total = jsonData.optLong("total");
                ArrayList<ArticleBean> articles = ArticleBean.parseList(jsonData.optJSONArray("articles"));
                ArrayList<ListStateItem> items = null;
                // Articles are wrapped as article rows here for both branches. items stays null
                // when the reply has no articles.
                if (articles != null && articles.size() > 0) {
                    items = new ArrayList<ListStateItem>();
                    ListStateItem item;
                    for (ArticleBean temp : articles) {
                        item = new ListStateItem(temp);
                        item.viewType = SearchResultAdapter.SearchResultViewType.type_article.ordinal();
                        items.add(item);
                    }
                }
                // The list is rebuilt in a fixed order: users, then topics, then articles. Each
                // section gets a sub-title row only when it has entries, so a reply with only
                // articles shows a single "相关文章" header.
                if (isFirstPage) {
                    resultAdapter.clearItems();
                    // add head for user
                    ArrayList<UserBean> users = UserBean.parseList(jsonData.optJSONArray("users"));
                    ListStateItem item;
                    if (users != null && users.size() > 0) {
                        item = new ListStateItem(null, SearchResultAdapter.SearchResultViewType.type_sub_title_A
                                .ordinal());
                        item.key = "相关用户";
                        resultAdapter.addItem(item);
                        for (UserBean temp : users) {
                            item = new ListStateItem(temp);
                            item.viewType = SearchResultAdapter.SearchResultViewType.type_user.ordinal();
                            resultAdapter.addItem(item);
                        }

                    }
                    // add head for topic
                    ArrayList<TopicBean> topics = TopicBean.parseList(jsonData.optJSONArray("topics"));
                    if (topics != null && topics.size() > 0) {
                        item = new ListStateItem(null, SearchResultAdapter.SearchResultViewType.type_sub_title_A
                                .ordinal());
                        item.key = "相关话题";
                        resultAdapter.addItem(item);
                        for (TopicBean temp : topics) {
                            item = new ListStateItem(temp);
                            item.viewType = SearchResultAdapter.SearchResultViewType.type_topic.ordinal();
                            resultAdapter.addItem(item);
                        }

                    }
                    // add head for article
                    if (items != null && items.size() > 0) {
                        item = new ListStateItem(null, SearchResultAdapter.SearchResultViewType.type_sub_title_A
                                .ordinal());
                        item.key = "相关文章";
                        resultAdapter.addItem(item);
                        resultAdapter.addItems(items);
                    }

                    // No rows in any section leads to the empty state, which showContentState
                    // fills with a random not-found message. The result layout is not made visible
                    // in this case.
                    if (resultAdapter.getCount() <= 0) {
                        showContentState(ContentStateType.Empty, 0, null);
                        resultLayout.loadMoreFinish(false, false);
                        return;
                    }
                    resultAdapter.notifyDataSetInvalidated();
                    // The scroll to the top is posted so it runs after the list has laid out the
                    // new rows. Without it, a new search could open at the old scroll position.
                    resultList.post(new Runnable() {
                        @Override
                        public void run() {
                            resultList.setSelectionFromTop(0, 0);
                        }
                    });
                } else {
                    // Later pages add only articles. Users and topics come only from the first
                    // page.
                    resultAdapter.addItems(items);
                    resultAdapter.notifyDataSetChanged();
                }
                // More pages remain while the items requested so far are fewer than total, and
                // never for a cached reply. For example, with pageSize 20 and total 45: page 1
                // gives 20 < 45 and page becomes 2, page 2 gives 40 < 45 and page becomes 3, and
                // page 3 gives 60 < 45, so load-more turns off.
                boolean canLoadmore = (page * pageSize < total && !cache);
                resultLayout.loadMoreFinish(false, canLoadmore);
                if (canLoadmore) {
                    page++;
                }
                showResults();
            } catch (Exception e) {
                e.printStackTrace();
                // If parsing fails on the first page, the empty state appears only when no rows
                // were added before the failure. Rows already added stay in the list.
                if (isFirstPage) {
                    if (resultAdapter.getCount() == 0) {
                        showContentState(ContentStateType.Empty, 0, null);
                        resultLayout.loadMoreFinish(false, false);
                    }
                } else {
                    resultLayout.loadMoreFinish(false, false);
                }
            }

        }
    };

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                DLOG.log("SearchView", "获取焦点");
            } else {
                DLOG.log("SearchView", "失去焦点");
            }
        }
    };
    /**
     * The IME search key starts a search. Returning false leaves the editor's default handling of
     * the action in place.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
            }
            return false;
        }
    };

    TagOnClickListener tagClickListener = new TagOnClickListener() {
        @Override
        public void onTagClick(TagObj tagObj, TextView view, int position) {
            if (!StringUtil.isEmpty(tagObj.text)) {
                // The tag text goes into the box first because performSearch reads its query from
                // the edit text.
                searchEdit.setText(tagObj.text);
                performSearch();
                DLOG.onEvent(UMConstant.SearchHotWordClick);
            }
        }
    };

    /**
     * 搜索历史列表的适配器，条目多于一个时末尾带一个清除按钮
     */
    public class HistoryAdapter extends RDBaseAdapter<String> {

        /**
         * One extra footer row, the clear-all button, is counted only when there are at least two
         * keywords. One keyword gives a count of 1, and three keywords give 4.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            if (count > 1) {
                count += 1;// Foot
            }
            return count;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * The last position is the footer when the count includes one. With three keywords the
         * count is 4, so position 3 is type 1 and positions 0 to 2 are type 0.
         */
        @Override
        public int getItemViewType(int position) {
            int count = getCount();// 包含Item和Foot;
            if (count > 1) {
                count -= 1;
                return position == count ? 1 : 0;// 1=Foot,0=Item;
            }
            return 0;
        }

        /**
         * Declaring two view types lets recycled views come back only to rows of the same type, so
         * a reused row view is never handed to the footer. Each row's delete button carries its
         * keyword as a tag, which historyDeleteListener reads.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 0:
                        // Rows inflate from the history item layout, while the footer is a plain
                        // TextView 80 dp tall that is built in code.
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_layout,
                                null);
                        break;
                    case 1:
                        TextView deleteTextView = new TextView(SearchView.this.getContext());
                        convertView = deleteTextView;
                        deleteTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(80, SearchView.this.getContext())));
                        deleteTextView.setGravity(Gravity.CENTER);
                        deleteTextView.setTextColor(SearchView.this.getResources().getColor(R.color.text_color_1));
                        deleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        deleteTextView.setText("清除搜索记录");
                        break;
                }
            }
            switch (type) {
                case 0:
                    TextView textView = (TextView) convertView.findViewById(R.id.history_text);
                    textView.setText(getItem(position));
                    View deleteButton = convertView.findViewById(R.id.clear_btn);
                    deleteButton.setTag(getItem(position));
                    deleteButton.setOnClickListener(historyDeleteListener);
                    break;
                case 1:

                    break;
            }

            return convertView;
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            // The title row hides whenever the adapter is empty. The null check covers
            // notifications sent before init has built the title.
            if (historyTitle != null)
                historyTitle.setVisibility(this.getCount() > 0 ? VISIBLE : GONE);
        }

        /**
         * Mirrors notifyDataSetInvalidated, so either kind of notification keeps the title in step
         * with the item count.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (historyTitle != null)
                historyTitle.setVisibility(this.getCount() > 0 ? VISIBLE : GONE);
        }

    }

    /**
     * Removes the tapped keyword, persists the change, then reloads the adapter from historyUnit
     * rather than editing the adapter directly.
     */
    View.OnClickListener historyDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String keyword = (String) v.getTag();
                historyUnit.removeKeyword(keyword);
                historyUnit.save();
                historyAdapter.clearItems();
                historyAdapter.addItems(historyUnit.getKeywords());
                historyAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    };
    AdapterView.OnItemClickListener historyItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rapid repeat taps are dropped before any search starts or the history is cleared.
            if (ClickUtil.isFastClick()) return;
            try {
                // parent.getAdapter() is the list's header-wrapping adapter, so positions include
                // the hot-tag and title headers. Those headers give no keyword and a header view
                // type other than 1, so tapping them does nothing.
                String keyword = (String) parent.getAdapter().getItem(position);

                if (!StringUtil.isEmpty(keyword)) {
                    searchEdit.setText(keyword);
                    performSearch();
                } else {
                    int viewType = parent.getAdapter().getItemViewType(position);
                    // A row with no keyword counts as the clear-all footer only when its view type
                    // is 1. Clearing wipes both the stored history and the adapter.
                    if (viewType == 1) {
                        historyUnit.clear();
                        historyAdapter.clearItems();
                        historyAdapter.notifyDataSetInvalidated();

                    }
                }
            } catch (Exception e) {

            }
            DLOG.onEvent(UMConstant.SearchHistoryClick);

        }
    };

    /**
     * Separator and sub-title rows are ignored. Any other row first saves the current keyword,
     * trimmed, to history and refreshes the history list, then opens a detail screen chosen by
     * view type. init wraps this listener in UiUtil.OnItemClickProxy.
     */
    AdapterView.OnItemClickListener resultItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                ListStateItem item = (ListStateItem) parent.getAdapter().getItem(position);
                if (item == null || item.viewType == SearchResultAdapter.SearchResultViewType.type_line.ordinal()
                        || item.viewType == SearchResultAdapter.SearchResultViewType.type_sub_title_A.ordinal()
                        || item.viewType == SearchResultAdapter.SearchResultViewType.type_sub_title_B.ordinal()) {
                    return;
                }
                try {
                    if (!StringUtil.isEmpty(keyword)) {
                        historyUnit.addKeyword(keyword.trim());
                        historyUnit.save();
                        historyAdapter.clearItems();
                        historyAdapter.addItems(historyUnit.getKeywords());
                        historyAdapter.notifyDataSetChanged();
                    }
                    if (item.viewType == SearchResultAdapter.SearchResultViewType.type_article.ordinal()) {
                        ViewGT.openArticleDetails(getController(), (ArticleBean) item.data);
                    } else if (item.viewType == SearchResultAdapter.SearchResultViewType.type_topic.ordinal()) {
                        ViewGT.openTopic(getController(), (TopicBean) item.data);
                    } else if (item.viewType == SearchResultAdapter.SearchResultViewType.type_user.ordinal()) {
                        ViewGT.openUserInfo(getController(), (UserBean) item.data);
                    }
                } catch (Exception e) {
                }
                DLOG.onEvent(UMConstant.SearchResultClick);
            } catch (Exception e) {

            }

        }
    };
    /**
     * Blocks a second transition while one is running. It is cleared only in onAnimationEnd.
     */
    boolean isAnimating = false;
    ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float progress = (float) valueAnimator.getAnimatedValue();
            applyAnimationProgress(progress);
        }
    };

    /**
     * Opening animates progress from 0 to 1 over 200 ms and then calls restoreKeyword to fill in
     * and search the passed keyword. Closing first empties the box, which makes the text watcher
     * hide the results, then animates from 1 to 0 and closes the screen.
     */
    private void animateTransition(final boolean show) {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        if (!show) {
            searchEdit.setText("");
        }
        ValueAnimator valueAnimator;
        if (show) {
            valueAnimator = ValueAnimator.ofFloat(0, 1);
        } else {
            valueAnimator = ValueAnimator.ofFloat(1, 0);
        }
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    isAnimating = false;
                    // Marked before close() so that a back press arriving after this goes to the
                    // default handler.
                    hasPendingQuery = true;
                    close();
                } else if (show) {
                    isAnimating = false;
                    restoreKeyword();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    public SearchView(Context context, ViewParam param) {
        super(context, param);
    }

    /**
     * An empty state with no message gets a random entry from the not_found array. Nothing is
     * shown if contentStateLayout is null.
     */
    @Override
    protected void showContentState(ContentStateType type, int imgId, String message) {
        if (contentStateLayout != null) {
            if (StringUtil.isEmpty(message) && type == ContentStateType.Empty) {
                message = ContentStateLayout.getRandomString(R.array.not_found);
            }
            contentStateLayout.setState(type, imgId, message);
        }
    }

    @Override
    public void onContentStateChanged(ContentStateType type, View view) {
        super.onContentStateChanged(type, view);
        // 网络恢复或加载失败时点击重试
        if (type == ContentStateType.NetErr && Network.getNetworkMode() == NetworkMode.NET_WORK_OK) {
            performSearch();
        } else if (type == ContentStateType.LoadErr) {
            performSearch();
        }
    }

    @Override
    public String getViewName() {
        return "SearchView";
    }

    /**
     * setContentView must come before bindViews, and bindViews before any listener setup, because
     * the fields it fills are used right after.
     */
    @Override
    public void init() {
        this.setContentView(R.layout.search_cover);
        bindViews();

        resultAdapter.parentView = this;

        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.setOnFocusChangeListener(focusListener);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that StringUtil.isEmpty rejects but that is not zero-length is reset to "".
                // That reset runs this watcher again with truly empty text.
                if (StringUtil.isEmpty(s.toString()) && s.toString().length() > 0) {
                    searchEdit.setText("");
                }
                clearButton.setVisibility(StringUtil.isEmpty(s.toString()) ? View.GONE
                        : View.VISIBLE);
                // Emptying the box hides and clears the results and any content state, which
                // brings the history view back.
                if (StringUtil.isEmpty(s.toString())) {
                    clearResults();
                    hideContentState();
                    hintText.setVisibility(View.VISIBLE);
                } else {
                    hintText.setVisibility(View.GONE);
                }
            }
        });
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        historyUnit = new SearchHistoryUnit("SearchView");

        hotTagHeader = new SearchHotTagHeader(this.getContext());
        hotTagHeader.setOnTagClickListener(tagClickListener);
        // The hot-tag header is added before the history title header, so tags appear above
        // "你搜过的". Both are added before setAdapter, which older Android versions require.
        historyList.addHeaderView(hotTagHeader);

        historyHeader = new LinearLayout(this.getContext());
        historyHeader.setBackgroundColor(Color.WHITE);
        historyHeader.setOrientation(LinearLayout.VERTICAL);
        View line = new View(this.getContext());
        line.setBackgroundResource(R.color.background_color_1);
        historyHeader.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(10, this.getContext()));
        historyTitle = new TextView(this.getContext());
        historyTitle.setTextColor(getResources().getColor(R.color.text_color_1));
        historyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_size_3));
        historyTitle.setText("你搜过的");
        int paddingTop = PhoneUtil.dip2px(14f, this.getContext());
        int paddingBottom = PhoneUtil.dip2px(5f, this.getContext());
        historyTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.page_padding_left), paddingTop, 0,
                paddingBottom);
        historyHeader.addView(historyTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        historyList.addHeaderView(historyHeader);

        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(historyItemListener);

        resultLayout.setPullHandler(this);
        resultList.setAdapter(resultAdapter);
        resultList.setBackgroundResource(R.color.background_color_5);
        resultLayout.setRefreshEnabled(false);

        resultList.setOnItemClickListener(new UiUtil.OnItemClickProxy(resultItemListener));
        autoSearch = viewParam.objectType == 1;
    }


    @Override
    public void onClick(View v) {
        // R.id.clear_btn is also the id of each history row's delete button. Those buttons get
        // historyDeleteListener in getView, so only the top clear button reaches this switch.
        switch (v.getId()) {
            case R.id.clear_btn:// 清空文本框
                searchEdit.setText("");
                break;
            case R.id.search_cancel_button_id:// 退出搜索页
                close();
                break;
            default:
                break;
        }
    }

    /**
     * initMargins runs first because applyAnimationProgress writes through the params it stores.
     * Without the animation, the layout jumps straight to its final state and the keyword is
     * searched at once. With it, the search waits until the opening animation ends. History is
     * reloaded on every show.
     */
    @Override
    public void onShow() {
        super.onShow();
        initMargins();
        if (!autoSearch) {
            applyAnimationProgress(1.0f);
            restoreKeyword();
        }
        API_HotWord.getHotWords(hotWordCallback, 1, 8, true, true);
        historyAdapter.clearItems();
        historyAdapter.addItems(historyUnit.getKeywords());
        historyAdapter.notifyDataSetInvalidated();
        // Waiting for layout lets the animation start from measured views. The keyboard opens only
        // when no keyword was passed in.
        UiUtil.runAfterLayout(searchEdit, new Runnable() {
            @Override
            public void run() {
                if (autoSearch) {
                    animateTransition(true);
                }
                if (StringUtil.isEmpty((String) viewParam.data)) {
                    showKeyboard(searchEdit);
                }
            }
        });
    }

    public void bindViews() {
        this.searchRoot = (RelativeLayout) this.findViewById(R.id.search_root_view_id);
        this.searchContainer = (RelativeLayout) this.findViewById(R.id.search_container_id);
        this.searchEdit = (EditText) this.findViewById(R.id.search_edit_id);
        this.clearButton = (ImageView) this.findViewById(R.id.clear_btn);

        this.historyContainer = (LinearLayout) this.findViewById(R.id.search_history_container_id);
        this.hintText = (TextView) this.findViewById(R.id.search_hint_text_id);
        this.cancelButton = (TextView) this.findViewById(R.id.search_cancel_button_id);

        this.historyList = (ListView) this.findViewById(R.id.search_history_head_list_id);

        this.resultLayout = (PtrListLayout) this.findViewById(R.id.search_result_layout_id);
        this.resultList = (ListView) this.findViewById(R.id.search_result_list_id);
        this.emptyLayout = (RelativeLayout) this.findViewById(R.id.search_empty_layout_id);
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    /**
     * Text that StringUtil.isEmpty rejects is ignored. The loading state stays until
     * searchCallback replaces it.
     */
    public void performSearch() {
        String keyword = searchEdit.getText().toString();
        if (!StringUtil.isEmpty(keyword)) {
            this.hideKeyboard(new View[0]);
            this.keyword = StringUtil.normalize(keyword);
            this.showContentState(ContentStateType.Loading, 0, null);
            page = 1;
            // The request sends the normalized form kept in this.keyword, the same text that later
            // pages, highlighting and history use.
            API_Article.search(this.keyword, page, pageSize, searchCallback);
        }
    }

    /**
     * viewParam.data is read as a String keyword, and a failed cast is caught. The text is
     * normalized before it goes into the box, and performSearch normalizes it again when it stores
     * the keyword.
     */
    final void restoreKeyword() {
        // 用传入参数中的关键词填充搜索框并搜索
        try {
            String data = (String) viewParam.data;
            if (!StringUtil.isEmpty(data)) {
                String kw = StringUtil.normalize(data);
                searchEdit.setText(kw);
                performSearch();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onBackPressed() {
        // Clicking the clear button empties the box, and the text watcher then hides the results.
        // Returning false keeps the screen open on the history view.
        if (resultLayout.getVisibility() == View.VISIBLE) {// 搜索结果界面，返回时清空输入框回到搜索初始界面
            clearButton.performClick();
            return false;
        }
        // Screens without the animation, and screens whose exit animation has already run, use the
        // default back handling.
        if (!autoSearch || hasPendingQuery) {
            return super.onBackPressed();
        }
        // 先播放退出动画，结束后关闭页面
        animateTransition(false);
        return false;
    }

    public void showResults() {
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also turns off load-more, so a hidden list cannot trigger onLoadMore for an old keyword.
     */
    public void clearResults() {
        resultLayout.setVisibility(View.GONE);
        resultLayout.loadMoreFinish(false, false);
        resultAdapter.clearItems();
        resultAdapter.notifyDataSetInvalidated();
    }

    /**
     * containerMaxMargin is read from the layout's right margin before that margin is overwritten.
     * The final writes put both containers in their progress-0 positions.
     */
    private void initMargins() {
        containerParams = (ViewGroup.MarginLayoutParams) searchContainer.getLayoutParams();
        containerMinMargin = getResources().getDimensionPixelSize(R.dimen.page_padding_left);
        containerMaxMargin = containerParams.rightMargin;

        historyParams = (ViewGroup.MarginLayoutParams) historyContainer.getLayoutParams();
        historyMinMargin = 0;
        // For example, a 1080 px screen, a 30 px page padding and a 600 px history width give
        // (1080 - 60 - 600) / 2 = 210.
        historyMaxMargin = (int) ((PhoneUtil.getScreenWidth(getContext())
                - getResources().getDimensionPixelSize(R.dimen.page_padding_left)
                * 2 - historyContainer.getLayoutParams().width) / 2f);

        containerParams.rightMargin = containerMinMargin;
        searchContainer.setLayoutParams(containerParams);

        historyParams.leftMargin = historyMaxMargin;
        historyContainer.setLayoutParams(historyParams);
    }

    /**
     * Interpolates both margins and clamps each to its bounds. With container bounds 30 to 150 and
     * a history max of 210, progress 0.5 gives a right margin of 90 and a left margin of 105.
     */
    private void applyAnimationProgress(float progress) {
        int width = (int) (containerMinMargin + (containerMaxMargin - containerMinMargin) * progress);
        if (width < containerMinMargin) {
            width = containerMinMargin;
        }
        if (width > containerMaxMargin) {
            width = containerMaxMargin;
        }
        containerParams.rightMargin = width;

        searchContainer.setLayoutParams(containerParams);

        // 历史记录界面的动画执行逻辑
        width = (int) (historyMinMargin + (historyMaxMargin - historyMinMargin) * (1 - progress));
        if (width < historyMinMargin) {
            width = historyMinMargin;
        }
        if (width > historyMaxMargin) {
            width = historyMaxMargin;
        }
        historyParams.leftMargin = width;
        historyContainer.setLayoutParams(historyParams);
    }
}
