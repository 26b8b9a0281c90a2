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

/**
 * Dialog-style view that slides a comment thread up over a dimming overlay and pages replies from
 * API_Article.
 */
public class CommentTalkListView extends BaseView implements CodePullHandler {

	ArticleDetailsAdapter adapter;
	int pageIndex = 1;
	int pageSize = 20;
	CommentBean comment;
	String articleId;
	String authorId;
	/**
	 * Set once the hide animation finishes; until then back presses animate out instead of
	 * closing.
	 */
	boolean dismissed = false;
	
	private RelativeLayout rootLayout;
	private FrescoImageView headerImage;
	View overlayView;
	private View closeView;
	LinearLayout contentLayout;
	PtrListLayout refreshLayout;
	private ListView listView;

	JSONResponse commentsResponse = new CommentTalkListView$5(this);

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
		contentLayout.setAlpha(0);
		comment = (CommentBean)viewParam.data;
		
		// data1 is optional; a non-Bitmap value is caught and the header stays without an image.
		try{
		Bitmap bitmap =  (Bitmap) viewParam.data1;
		if(bitmap != null){
			headerImage.getHierarchy().setImage(new BitmapDrawable(getResources(),bitmap), 1f, true);
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		 // Both ids are user ids: the reply's author and the origin comment's author. comment, its
		 // user and originComment must be non-null.
		 articleId = comment.user.userId;
		 authorId = comment.originComment.user.userId;
		
		// Waits for layout so show() reads a real measured height instead of 0.
		UiUtil.runAfterLayout(headerImage, new CommentTalkListView$1(this));

		closeView.setOnClickListener(new CommentTalkListView$2(this));
		
	}
	
	final void show(){
		
		final int height = contentLayout.getMeasuredHeight();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new CommentTalkListView$3(this, height));
		animator.start();
	}
	
	private void hide(){
		final int height = contentLayout.getMeasuredHeight();
		ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f).setDuration(200);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new CommentTalkListView$4(this, height));
		animator.start();
	}

	@Override
	public boolean onBackPressed() {
		if (!dismissed) {
			hide();
			// Returning false keeps the view open while hide() runs; its last frame sets dismissed
			// and closes.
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
		// Uses the current pageIndex; the response handler advances it only when more pages
		// remain.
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
		// Resetting to 1 makes the response replace the list instead of appending.
		pageIndex = 1;
		API_Article.getCommentDialog(comment.article.articleId, articleId, authorId, pageIndex, pageSize, commentsResponse, isLoaded() == false, true);
		super.loadData();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	AdapterView.OnItemClickListener itemClickListener = new CommentTalkListView$6(this);
	
	CommentBtnClickListener btnClickListener  = new CommentTalkListView$7(this);
	

	static class CommentTalkListView$4 implements ValueAnimator.AnimatorUpdateListener {

		final CommentTalkListView view;
		final int height;
		CommentTalkListView$4(CommentTalkListView commenttalklistview, int i) {
			view = commenttalklistview;
			height = i;
		}


		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			float val = (Float) animation.getAnimatedValue();
			view.overlayView.setAlpha(val);
			// Value runs 1 to 0, lowering content by up to height while the overlay fades; the last
			// frame closes.
			float cY = (val - 1) * height;
			view.contentLayout.setScrollY((int) cY);
			if (val <= 0) {
				view.dismissed = true;
				view.close();
			}

		}

	}
}
