/*
 * Renders one comment row in the article comment list and handles taps on it. bindItem fills the
 * views from a ListStateItem<CommentBean>: avatar, name, time, the first picture, praise count and
 * state, and either the plain content or the reply text with links. onClick reads the bound item,
 * so it relies on bindItem having run first. Reply and "more" taps go to the
 * CommentBtnClickListener. A praise tap calls API_Comment.vote asynchronously and blocks further
 * praise taps until the response arrives. The response updates the tapped comment's data, and it
 * only refreshes the count and runs the icon animation if this recycled cell still shows that same
 * item.
 */
package com.zenrafen.android.cell.articleinfo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Comment;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.logic.bean.StatBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.comment.CommentBtnClickListener;
import com.zenrafen.android.view.comment.CommentTalkListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.ToastHelper;

public class CommentCell extends LinearLayout implements View.OnClickListener,ListCell {

	private LinearLayout contentLayout;
	private FrescoImageView avatarView;
	private ImageView authorBadge;
	private TextView timeText;
	private TextView nameText;
	private TextView contentText;
	private FrescoImageView pictureView;
	private TextView moreText;
	private RelativeLayout praiseLayout;
	/**
	 * The two praise icons and the count are cross-faded by animatePraise and reset by
	 * resetPraiseIcon.
	 */
	ImageView praiseIconOff;
	ImageView praiseIconOn;
	TextView praiseCountText;
	private TextView replyText;
	private View divider;

	/**
	 * This is the item currently bound to this cell and is replaced on every bind. The vote
	 * callback compares it with the item it captured to tell whether the cell has been recycled.
	 */
	ListStateItem<CommentBean> item;
	CommentBtnClickListener btnClickListener;
	//数据列表
	ViewGroup listView;
	/** 点赞动画 */
	ValueAnimator animator;

	//是否在对话列表中
	boolean inTalkList=false;
	//是否在点赞
	boolean praiseInProgress=false;


	public CommentCell(Context context) {
		super(context);
		initView();
	}

	/**
	 * 点赞动画
	 */
	private void animatePraise(boolean showPraised){
		// Any running animator is stopped first so that two animators never write to the same icon
		// properties. The animated value runs 0→1 over 200 ms to show praised, and 1→0 to show
		// unpraised.
		cancelAnimator();
		animator = null;
		if (showPraised) {
			animator = ValueAnimator.ofFloat(0f, 1f);
		} else {
			animator = ValueAnimator.ofFloat(1f, 0f);
		}
		animator.setDuration(200);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Worked example: at ratio 0.5 the on icon is at half scale and half alpha, while
				// the off icon is at scale 1.5 and alpha 0.5. The off icon swells and fades as the
				// on icon grows in.
				float ratio = (Float) (animation.getAnimatedValue());
				praiseIconOn.setScaleX(ratio);
				praiseIconOn.setScaleY(ratio);
				praiseIconOn.setAlpha(ratio);
				praiseIconOff.setAlpha(1 - ratio);
				praiseIconOff.setScaleX(1 + ratio);
				praiseIconOff.setScaleY(1 + ratio);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The pivots come from the off icon's declared layout width and height, so both
				// icons scale about the same centre.
				ViewGroup.LayoutParams layoutParams = praiseIconOff.getLayoutParams();
				int w=layoutParams.width;
				int h=layoutParams.height;
				praiseIconOn.setPivotX(w * 0.5f);
				praiseIconOn.setPivotY(h * 0.5f);
				praiseIconOff.setPivotX(w * 0.5f);
				praiseIconOff.setPivotY(h * 0.5f);
				// Both icons are made visible for the cross-fade, even though one of them was GONE
				// at rest.
				praiseIconOff.setVisibility(View.VISIBLE);
				praiseIconOn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Only the target icon stays visible. The animated values stay at their end
				// points, for example scale 2 and alpha 0 on the hidden off icon after praising.
				if (showPraised) {
					praiseIconOff.setVisibility(View.GONE);
					praiseIconOn.setVisibility(View.VISIBLE);

				} else {
					praiseIconOff.setVisibility(View.VISIBLE);
					praiseIconOn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();
	}

	private void initView() {
		// Inflating with this as the root attaches the layout's children inside this LinearLayout,
		// which findViews then searches.
		LayoutInflater.from(getContext())
				.inflate(R.layout.article_comment_cell, this);
		findViews();
		praiseLayout.setOnClickListener(this);
		replyText.setOnClickListener(this);
		moreText.setOnClickListener(this);
		pictureView.setOnClickListener(this);
	}

	/**
	 * Puts both icons back to scale 1 and alpha 1 and shows only the icon that matches
	 * item.data.up. It must be called only after item is set.
	 */
	private void resetPraiseIcon() {
		// A cancelled ValueAnimator still fires onAnimationEnd, which sets the icon visibilities.
		// Cancelling before the reset lets the reset's values stand.
		cancelAnimator();
		praiseIconOff.setAlpha(1.0f);
		praiseIconOff.setScaleX(1.0f);
		praiseIconOff.setScaleY(1.0f);
		praiseIconOn.setAlpha(1.0f);
		praiseIconOn.setScaleX(1.0f);
		praiseIconOn.setScaleY(1.0f);
		praiseIconOff.setVisibility(item.data.up ? View.GONE : View.VISIBLE);
		praiseIconOn.setVisibility(item.data.up ? View.VISIBLE : View.GONE);
	}

	private void cancelAnimator(){
		if(animator!=null){
			animator.cancel();
		}
	}


	/**
	 * Each cast must match the view type declared in article_comment_cell.
	 */
	public void findViews() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		avatarView = (FrescoImageView) findViewById(R.id.avatarView);
		authorBadge = (ImageView) findViewById(R.id.authorBadge);
		timeText = (TextView) findViewById(R.id.timeText);
		nameText = (TextView) findViewById(R.id.nameText);
		contentText = (TextView) findViewById(R.id.contentText);
		pictureView = (FrescoImageView) findViewById(R.id.pictureView);
		moreText = (TextView) findViewById(R.id.moreText);
		praiseLayout = (RelativeLayout) findViewById(R.id.praiseLayout);
		praiseIconOff = (ImageView) findViewById(R.id.praiseIconOff);
		praiseIconOn = (ImageView) findViewById(R.id.praiseIconOn);
		praiseCountText = (TextView) findViewById(R.id.praiseCountText);
		replyText = (TextView) findViewById(R.id.replyText);
		divider = findViewById(R.id.divider);
	}

	public void setBtnClickListener(CommentBtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}
	/**
	 * inTalkList comes from the RDBaseAdapter's parentView. If the adapter is null or of another
	 * type, inTalkList keeps its value from the previous bind.
	 */
	@Override
	public void bindItem(Object obj, int indexInAdapter, BaseAdapter adapter) {
		//数据列表
		if(adapter!=null){
			if(adapter instanceof RDBaseAdapter){
				listView=((RDBaseAdapter)adapter).parentView;
				if(listView!=null&&listView instanceof CommentTalkListView){
					inTalkList=true;
				}else{
					inTalkList=false;
				}
			}
		}
		// A null or non-ListStateItem object only hides contentLayout, and item keeps the previous
		// binding.
		if (obj != null && obj instanceof ListStateItem) {
			item = (ListStateItem<CommentBean>) obj;
			item = (ListStateItem<CommentBean>) obj;
			timeText.setText(TimeUtil.formatTime(item.data.createTime));
			CommentBean dm = item.data;
			FrescoImageHelper.getAvatar_S(dm.user.avatar,avatarView);
			authorBadge.setVisibility(dm.user.userType == 4 ? View.VISIBLE : View.GONE);
			nameText.setText(dm.user.nickname);
			avatarView.setOnClickListener(avatarClickListener);
			nameText.setOnClickListener(avatarClickListener);
			// The int is concatenated into a String because setText(int) would treat the count as
			// a resource id.
			praiseCountText.setText("" + item.data.stat.upCount);
			// This runs after item is assigned because it reads item.data.up. It also cancels an
			// animation left over from the row this cell showed before.
			resetPraiseIcon();

			// Only the first picture is shown. A prohibited picture is loaded with B_C_M instead
			// of C_M.
			if (dm.pictures != null && dm.pictures.size() > 0) {
				ArticlePictureBean bean = dm.pictures.get(0);
				FrescoImageHelper.getImage(bean.url,bean.isProhibited()?FrescoParam.QiniuParam.B_C_M:FrescoParam.QiniuParam.C_M,pictureView);
				pictureView.setVisibility(View.VISIBLE);
			} else {
				pictureView.setVisibility(View.GONE);
			}
			// This local variable shadows the replyText field. A null result means a plain comment
			// with no reply text.
			SpannableString replyText = item.data.createReplyText(false);
			if (null == replyText) {
				moreText.setVisibility(View.GONE);
				contentText.setText(dm.content);
				contentText.setFocusable(false);
			} else {
				// setMovementMethod makes the TextView focusable and lets its link spans respond
				// to taps, so focusable is set back to false right after.
				contentText.setMovementMethod(LinkMovementMethod.getInstance());
				contentText.setText(replyText);
				contentText.setFocusable(false);
				// The "more" link appears only outside the talk list and only when the origin
				// comment has a user with a non-empty id.
				if(!inTalkList&&(item.data.originComment.user != null && !StringUtil.isEmpty(item.data.originComment.user.userId))){
					moreText.setVisibility(View.VISIBLE);
				}else{
					moreText.setVisibility(View.GONE);
				}
			}
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.replyText:
				if (item != null && item.data != null && btnClickListener != null) {
					btnClickListener.onReplyClick(item.data);
					DLOG.onEvent(UMConstant.CommentReplyClick);
				}
				break;
			case R.id.moreText:
				if (item != null && item.data != null && btnClickListener != null) {
					btnClickListener.onCommentClick(item.data);
					DLOG.onEvent(UMConstant.CommentLookTalkClick);
				}
				break;
			case R.id.praiseLayout:
				// The praise branch proceeds only when UserMgr.requireLogin returns true.
				if (UserMgr.requireLogin(getContext(), null)) {
					// praiseInProgress is cleared only in the response callback, so this cell
					// sends at most one vote at a time.
					if(praiseInProgress){
						return;
					}
					praiseInProgress=true;
					// The direction and the tapped item are captured before the async call, so the
					// response applies to the comment that was tapped even if the cell has been
					// rebound by then.
					final boolean needPraise = !item.data.up;
					final ListStateItem<CommentBean> clicked = item;
					DLOG.onEvent(UMConstant.CommentPraiseClick, needPraise ? "add" : "del");
					API_Comment.vote(item.data.commentId, needPraise, new JSONResponse() {

						@Override
						public void onResponse(JSONObject response, int status, String desc, boolean cache) {
							praiseInProgress=false;
							// 522、523 也按成功处理
							if (response != null
									&& (status == 0
										|| status == 522
										|| status == 523)) {
								clicked.data.up = needPraise;
								StatBean sb = clicked.data.stat;
								// Worked example: unpraising at upCount 5 gives 4. Unpraising at 0
								// gives -1, which is clamped back to 0.
								sb.upCount += clicked.data.up ? 1 : -1;
								if (clicked.data.stat.upCount < 0) {
									clicked.data.stat.upCount = 0;
								}
								// The data is updated in every case, so a later bind shows the new
								// state. The views are touched only if this cell still displays
								// the tapped item.
								if (item == clicked) {
									praiseCountText.setText("" + clicked.data.stat.upCount);
									if (!needPraise) {
										animatePraise(false);
									} else {
										animatePraise(true);
									}
								}
							} else {
								// On failure the server's desc is toasted, and the data and icons
								// stay as they were.
								ToastHelper.show(desc);
							}
						}
					});
				}
				break;
			case R.id.pictureView:

				// Only the first picture opens in the browser, and a prohibited one does nothing.
				// Any exception, such as the context not being an Activity, is swallowed and the
				// tap is ignored.
				try {
					CommentBean comment = item.data;
					if (comment.pictures != null && comment.pictures.size() > 0) {
						ArticlePictureBean b = comment.pictures.get(0);
						if(b.isProhibited())return;
						ArrayList<String> links = new ArrayList<String>();

						links.add(b.url);

						ViewGT.showBrowsePicturesDialog(
								(Activity) this.getContext(),
								links, 0,
								3, comment.article);
					}
				} catch (Exception e) {
				}

				break;

		}
	}

	/**
	 * Fast repeated taps are dropped through ClickUtil.isFastClick. The user page opens only for a
	 * user with a non-empty id, and the context is cast to ViewController.
	 */
	OnClickListener avatarClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ClickUtil.isFastClick()) {
				switch (v.getId()) {
					case R.id.avatarView:
					case R.id.nameText:
						if (item != null && item.data != null && item.data.user != null && !StringUtil.isEmpty(item.data.user.userId)) {
							ViewGT.openUserInfo((ViewController) getContext(), item.data.user);
						}
						break;
					default:
						break;
				}
			}
		}
	};
}
