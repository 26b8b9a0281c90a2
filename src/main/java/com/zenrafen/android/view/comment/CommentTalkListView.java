/*
 * Shows a reply thread for one comment as an overlay panel. init() reads a CommentBean and an
 * optional header Bitmap from the ViewParam, wires the list adapter, and schedules show() once the
 * header has been laid out. Pages come from API_Article.getCommentDialog, and CommentsResponse
 * fills the adapter, decides whether load more stays open and advances pageIndex. show() and
 * hide() run 200 ms linear animations that fade the overlay and slide the content panel through
 * scrollY. Back and the close view both go through onBackPressed, which plays hide() first and
 * lets the last animation frame set dismissed and call close().
 */
package com.zenrafen.android.view.comment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.fresco.FrescoImageView;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ArticleDetailsAdapter;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.CommentBean;

import org.lorralix.http.JSONResponse;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import com.zenrafen.android.adapter.ListStateItem;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.view.ViewGT;

public class CommentTalkListView extends BaseView implements CodePullHandler {

	ArticleDetailsAdapter adapter;
	/**
	 * Next page to request, counting from 1. loadData() resets it to 1, and only CommentsResponse
	 * moves it forward, after a reply reports more rows.
	 */
	int pageIndex = 1;
	int pageSize = 20;
	CommentBean comment;
	String articleId;
	String authorId;
	/**
	 * Set by the final hide frame. Until then onBackPressed starts the hide animation instead of
	 * passing the press on.
	 */
	boolean dismissed = false;
	
	private RelativeLayout rootLayout;
	private FrescoImageView headerImage;
	View overlayView;
	private View closeView;
	LinearLayout contentLayout;
	PtrListLayout refreshLayout;
	private ListView listView;

	/**
	 * Shared by loadData() and onLoadMore(), so replies for the first page and for later pages go
	 * through the same paging logic.
	 */
	JSONResponse commentsResponse = new CommentsResponse(this);

	public CommentTalkListView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "CommentTalkListView";
	}

	@Override
	public void init() {
		setContentView(R.layout.cv_comment_talk_dialog);
		findViews();
		adapter = new ArticleDetailsAdapter(getContext());
		adapter.setCommentBtnClickListener(btnClickListener);
		adapter.parentView = this;
		listView.setAdapter(adapter);
		listView.setBackgroundResource(R.color.white);
		// Pull-to-refresh is off, so pages come only from load more and explicit loadData().
		refreshLayout.setRefreshEnabled(false);
		refreshLayout.setPullHandler(this);
		listView.setOnItemClickListener(itemClickListener);
		// Kept invisible until the first show frame has pushed the panel down by its full height,
		// so it never appears at rest before sliding in.
		contentLayout.setAlpha(0);
		// viewParam.data must be a CommentBean. Its user and its originComment.user supply the two
		// ids sent with every page request.
		comment = (CommentBean)viewParam.data;
		
		// The header bitmap is optional. A null value leaves the image unchanged, and a value of
		// the wrong type is caught and only logged.
		try{
		Bitmap bitmap =  (Bitmap) viewParam.data1;
		if(bitmap != null){
			headerImage.getHierarchy().setImage(new BitmapDrawable(getResources(),bitmap), 1f, true);
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		 articleId = comment.user.userId;
		 authorId = comment.originComment.user.userId;
		
		// show() needs contentLayout's measured height, so it waits until layout has run.
		UiUtil.runAfterLayout(headerImage, new ShowAfterLayout(this));

		closeView.setOnClickListener(new CloseClickListener(this));
		
	}
	
	final void show(){
		
		// The height is captured once. ShowUpdateListener offsets the panel by a fraction of it on
		// each frame.
		final int height = contentLayout.getMeasuredHeight();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ShowUpdateListener(this, height));
		animator.start();
	}
	
	private void hide(){
		final int height = contentLayout.getMeasuredHeight();
		// Runs the show animation backwards from 1 to 0. HideUpdateListener closes the view on the
		// frame that reaches 0.
		ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f).setDuration(200);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new HideUpdateListener(this, height));
		animator.start();
	}

	@Override
	public boolean onBackPressed() {
		// The first press only starts hide(), and the view closes itself when that animation ends.
		// Presses after that go to the base class.
		if (!dismissed) {
			hide();
			return false;
		}
		return super.onBackPressed();
	}

	public void findViews() {
        headerImage = (FrescoImageView) findViewById(R.id.comment_talk_header);
		overlayView = findViewById(R.id.comment_talk_overlay);
		closeView = findViewById(R.id.comment_talk_close);
		contentLayout = (LinearLayout) findViewById(R.id.comment_talk_content);
		refreshLayout = (PtrListLayout) findViewById(R.id.base_list_refresh_layout);
		listView = (ListView) findViewById(R.id.base_list_listview);
		rootLayout = (RelativeLayout) findViewById(R.id.base_list_layout);
	}

	@Override
	public void onLoadMore(LoadMoreContainer default_load_view) {
		// No reset here, because pageIndex already points past the last page CommentsResponse
		// accepted. Both trailing flags are false, unlike in loadData().
		API_Article.getCommentDialog(comment.article.articleId, articleId, authorId, pageIndex, pageSize, commentsResponse, false,false);
		
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout lay) {
        loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void loadData() {
		// Restarting at page 1 makes CommentsResponse replace the list instead of appending to it.
		// isLoaded() is read before super.loadData(), so the loading flag is true only on the
		// first load.
		pageIndex = 1;
		API_Article.getCommentDialog(comment.article.articleId, articleId, authorId, pageIndex, pageSize, commentsResponse, isLoaded() == false, true);
		super.loadData();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	
	CommentBtnClickListener btnClickListener  = new ReplyClickListener(this);
	

	static class HideUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		final CommentTalkListView view;
		final int height;
		HideUpdateListener(CommentTalkListView commenttalklistview, int i) {
			view = commenttalklistview;
			height = i;
		}


		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			float val = (Float) animation.getAnimatedValue();
			view.overlayView.setAlpha(val);
			// scrollY is (val - 1) * height. With a height of 600, val 0.5 gives -300, which
			// pushes the panel half its height down, and val 0 gives -600, which pushes it fully
			// out of view.
			float cY = (val - 1) * height;
			view.contentLayout.setScrollY((int) cY);
			// Setting dismissed before close() means any later onBackPressed goes to the base
			// class instead of starting another hide.
			if (val <= 0) {
				view.dismissed = true;
				view.close();
			}

		}

	}

	static class ShowAfterLayout implements Runnable {

		final CommentTalkListView view;

		ShowAfterLayout(CommentTalkListView commenttalklistview) {
			view = commenttalklistview;
		}

		@Override
		public void run() {
			 view.show();		
		}

	}

	static class CloseClickListener implements View.OnClickListener {

		final CommentTalkListView view;

		CloseClickListener(CommentTalkListView commenttalklistview) {
			view = commenttalklistview;

		}
		@Override
		public void onClick(View view) {
			this.view.onBackPressed();
		}


	}

	static class ShowUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		final CommentTalkListView view;
		final int height;

		ShowUpdateListener(CommentTalkListView commenttalklistview, int i) {
			view = commenttalklistview;
			height = i;		

		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			float val = (Float) animation.getAnimatedValue();
			view.overlayView.setAlpha(val);
			// Uses the same offset as hiding, but runs from -height up to 0, so the panel slides
			// up into place.
			float cY = (val - 1) *height;
			view.contentLayout.setScrollY((int) cY);
			// Only the starting frame makes the content visible. In that frame val is 0 and the
			// panel is already a full height down.
			if (val == 0) {
				view.contentLayout.setAlpha(1);
			}

		}

	}

	static class CommentsResponse implements JSONResponse {

		final CommentTalkListView view;

		CommentsResponse(CommentTalkListView commenttalklistview) {
			view = commenttalklistview;
		}

		@Override
		public void onResponse(JSONObject jsonObj, int errCode, String message,
				boolean noLoadMore) {

			// Both indicators are stopped and load more is closed before any parsing, so an error
			// reply or a null body leaves load more off.
			view.refreshLayout.refreshComplete();
			view.refreshLayout.loadMoreFinish(false, false);
			try {
				if(jsonObj == null || errCode != 0)return;
				ArrayList<ListStateItem<Object>> items = new ArrayList<ListStateItem<Object>>();
				long total = 0;
				JSONObject jsonData = jsonObj.optJSONObject("data");
				if(jsonData != null){
					total = jsonData.optLong("total");
					JSONArray comments = jsonData.optJSONArray("comments");
					if(comments != null){
						ListStateItem<Object> item;
						for(int i = 0;i < comments.length();i++){
							JSONObject  obj = comments.optJSONObject(i);
							if(obj != null){
								// Null array entries are skipped, and every parsed comment is
								// tagged as a TYPE_COMMENT row.
								CommentBean com = new CommentBean().fillFromJson(obj);
								item = new ListStateItem<Object>(com);
								item.viewType = ArticleDetailsAdapter.ArticleDetailsItemType.TYPE_COMMENT.ordinal();
								items.add(item);
							}
						}
					}
				}


				// Page 1 replaces the rows, and later pages append to them.
				if (view.pageIndex == 1) {
					view.adapter.clearItems();
					view.adapter.addItems(items);
					view.adapter.notifyDataSetInvalidated();
				} else {
					view.adapter.addItems(items);
					view.adapter.notifyDataSetChanged();
				}

				// Example with pageSize 20 and total 45: page 1 gives 20 < 45, so pageIndex
				// becomes 2, and page 2 gives 40 < 45, so it becomes 3. Page 3 gives 60, which is
				// not below 45, so load more closes. A true noLoadMore closes it in any case.
				boolean hasMore = view.pageIndex * view.pageSize < total && !noLoadMore;
				view.refreshLayout.loadMoreFinish(false, hasMore);
				if(hasMore)view.pageIndex++;

			} catch (Exception e) {

			}



		}

	}

	static class ItemClickListener implements AdapterView.OnItemClickListener {
		final CommentTalkListView view;

		ItemClickListener(CommentTalkListView commenttalklistview) {

			view = commenttalklistview;

		}


		/**
		 * Tapping a row does nothing; replies go through ReplyClickListener instead.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int position,
				long id) {

		}

	}

	static class ReplyClickListener implements CommentBtnClickListener {

		final CommentTalkListView view;
		boolean flag;
		ReplyClickListener(CommentTalkListView commenttalklistview) {

			view = commenttalklistview;
			flag=false;
		}


		@Override
		public void onReplyClick(CommentBean comment) {
			UserMgr userMgr = UserMgr.getInstance();
			// If requireLogin returns false, the reply is dropped, so the publish view opens only
			// once that check passes.
			if (!userMgr.requireLogin(view.getContext(), null))
				return;
			// Opens the publish view for the tapped comment's own article, with that comment as
			// the reply target.
			ViewGT.openCommentPublish(view.getController(),comment.article, comment);

		}

		@Override
		public void onCommentClick(CommentBean comment) {}

	}
}
