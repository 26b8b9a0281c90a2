/*
 * Lists the current user's comments page by page and opens the article of a tapped row. loadData
 * sets page to 1 and requests the first page, and onLoadMore requests whatever page the last good
 * answer moved on to. Both land in responseCallback, which replaces the adapter rows on page 1 and
 * appends them otherwise. When the first page brings nothing, it shows an Empty, NetErr or LoadErr
 * state. The page field is the state shared by these three paths, and MyCommentCell draws each
 * CommentBean row together with its quoted article card.
 */
package com.zenrafen.android.view.mine.subpage;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.api.API_UserArticle;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * Tab "回复" of the my-posts pager: the comments and replies the current user wrote, 20 a page.
 * A row opens the article it was written under.
 */
public class MyCreateCommentView extends BaseListView implements AdapterView.OnItemClickListener {
	/**
	 * Page for the next request. It moves forward only after a good, non-cached answer, and the
	 * value 1 tells the callback to replace the rows rather than append to them.
	 */
	int page = 1;
	int pageSize = 20;
	/**
	 * Field initializers run after the super constructor, so getContext() already returns this
	 * view's context here.
	 */
	MyCommentAdapter adapter = new MyCommentAdapter(getContext());

	public MyCreateCommentView(Context context, ViewParam params) {
		super(context, params);
	}

	JSONResponse responseCallback = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int errCode, String errMsg, boolean fromCache) {
			// The loading, refresh and load-more indicators are all reset first, so every answer,
			// good or failed, ends them. Load-more stays off unless the success path below turns
			// it back on.
			hideContentState();
			listLayout.refreshComplete();
			listLayout.loadMoreFinish(false, false);
			if (response != null && errCode == 0) {
				JSONObject data = response.optJSONObject("data");
				// A missing total reads as 0, which makes hasMore false.
				long total = data.optLong("total");
				ArrayList<CommentBean> list = CommentBean.parseList(data.optJSONArray("comments"));
				if (list == null)
					list = new ArrayList<CommentBean>();

				// Page 1 replaces the list. An empty first page shows the Empty state.
				if (page == 1) {
					adapter.clearItems();
					adapter.addItems(list);
					adapter.notifyDataSetInvalidated();
					if (list.size() == 0) {
						showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					adapter.addItems(list);
					adapter.notifyDataSetChanged();
				}

				// Cached responses never enable load-more or advance the page.
				boolean hasMore = page * pageSize < total && !fromCache;
				listLayout.loadMoreFinish(false, hasMore);
				if (hasMore) {
					page += 1;
				}
			} else if (page == 1 && adapter.getCount() == 0) {
				showContentState(errCode == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr, 0, null);
			}
		}
	};

	@Override
	public String getViewName() {
		return "MyCreateCommentView";
	}

	@Override
	protected void showContentState(ContentStateType state, int errCode, String errMsg) {
		// A message passed in by the caller wins; only an Empty state with no message gets the
		// default text.
		if (StringUtil.isEmpty(errMsg) && state == ContentStateType.Empty) {
			errMsg = RT.getString(R.string.my_comment_empty);
		}
		super.showContentState(state, errCode, errMsg);
	}

	@Override
	public void onContentStateChanged(ContentStateType state, View v) {
		super.onContentStateChanged(state, v);
		// loadData shows Loading itself, so reacting to Loading would start another request. Empty
		// is left out as well, and every other state, such as NetErr or LoadErr, reloads.
		if (state != ContentStateType.Loading && state != ContentStateType.Empty)
			loadData();
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		// Requests the current page without resetting it; the callback advances page after a good
		// answer.
		API_UserArticle.fetchPublishCommentList(page, pageSize, responseCallback, false, false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// The check runs on listView rather than on the content view passed in, so a pull starts a
		// refresh only when the list is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void initViews() {
		super.initViews();
		headerLayout.setVisibility(View.GONE);
		// Cells can read parentView to tell which screen they sit in.
		adapter.parentView = this;
		listView.setAdapter(adapter);
		listLayout.setAutoLoadMore(false);
		listView.setOnItemClickListener(new OnItemClickProxy(this));
	}

	@Override
	public void loadData() {
		// Loading shows on the first load, or when an error or Empty state is up. A refresh over
		// rows that are already listed keeps them visible.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		// Page 1 makes the callback replace the adapter contents instead of appending.
		page = 1;
		API_UserArticle.fetchPublishCommentList(page, pageSize, responseCallback, !isLoaded(), true);
		super.loadData();
	}

	@Override
	public Object getTag() {
		// Overrides View.getTag, so the tag of this view is always its view name.
		return getViewName();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item through the list's own adapter so it matches the position ListView
		// passed. A row that is not a CommentBean is ignored, and so is a null from an
		// out-of-range position.
		Object item = parent.getAdapter().getItem(position);
		if (item instanceof CommentBean) {
			ViewGT.openArticleDetails(getController(), ((CommentBean) item).article);
		}
	}

	public class MyCommentAdapter extends RDBaseAdapter<CommentBean> {

		public MyCommentAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is a MyCommentCell, so a recycled convertView can be cast to ListCell and
			// bound again.
			if (convertView == null) {
				convertView = new MyCommentCell(context);
			}
			((ListCell) convertView).bindItem(getItem(position), position, this);
			return convertView;
		}
	}

	/**
	 * One of my comments: when it was written, its text (a reply starts with "回复@name") and the
	 * article it is under.
	 */
	static class MyCommentCell extends LinearLayout implements ListCell {
		private TextView timeView;
		private TextView contentView;
		private View articleCard;
		private FrescoImageView coverView;
		private TextView titleView;

		public MyCommentCell(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.cell_my_create_comment, this);
			timeView = (TextView) findViewById(R.id.layout_myitemtop_time);
			contentView = (TextView) findViewById(R.id.tv_content);
			articleCard = findViewById(R.id.quote_article_card_2);
			coverView = (FrescoImageView) findViewById(R.id.card_fiv_cover);
			titleView = (TextView) findViewById(R.id.card_tv_title);
		}

		@Override
		public void bindItem(Object obj, int position, BaseAdapter adapter) {
			if (!(obj instanceof CommentBean))
				return;
			CommentBean comment = (CommentBean) obj;
			timeView.setText(TimeUtil.formatTime(comment.createTime));
			// The reply form is tried first; when it yields null, the text is built as a plain
			// comment.
			CharSequence text = comment.createReplyText(true);
			if (text == null)
				text = CommentBean.createCommentText(comment, true);
			contentView.setText(text);
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			// The movement method makes the text focusable, which would take the row's clicks.
			contentView.setFocusable(false);

			// Rows are recycled, so each branch sets the visibility of the card and the cover
			// explicitly. Otherwise a row could keep the card of the comment it showed before.
			ArticleBean article = comment.article;
			if (article != null && !StringUtil.isEmpty(article.articleId)) {
				// An article with an empty title shows its summary instead.
				String title = StringUtil.isEmpty(article.title) ? article.summary : article.title;
				titleView.setText(title);
				if (StringUtil.isEmpty(article.coverImg)) {
					coverView.setVisibility(View.GONE);
				} else {
					FrescoImageHelper.getImage(article.coverImg, QiniuParam.C_M, coverView);
					coverView.setVisibility(View.VISIBLE);
				}
				articleCard.setVisibility(View.VISIBLE);
			} else {
				articleCard.setVisibility(View.GONE);
			}
		}
	}
}
