/*
 * Shows one user's profile header and medal list, driven by the UserBean passed in the view
 * parameters. init builds the layout and list header, and onResume fills the header and refills
 * the adapter from user.medals. A scroll listener keeps the top profile block pinned under the
 * title bar. It also flips a collapsed flag that animates the title bar between transparent and
 * opaque black. Tapping a medal either asks the server to make it the displayed medal (own
 * profile) or opens an info dialog (another user's profile).
 */
package com.zenrafen.android.view.User;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.fresco.FrescoConfigConstants;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.cell.UserMedalCell;
import com.zenrafen.android.dialog.MedalInfoDialog;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Medal;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

@NBSInstrumented
public class UserMedalListView extends BaseView implements AdapterView.OnItemClickListener,
		CodePullHandler {

	private ListView listView;
	PtrListLayout refreshLayout;
	FrescoImageView headerBg;
	FrescoImageView avatar;
	private ImageView vuserTag;
	private TextView userName;
	private TextView userSign;
	private TextView medalName;
	private FrescoImageView medalIcon;
	private RelativeLayout layoutMedal;
	RelativeLayout layoutTop;
	private RelativeLayout emptyView;

	private View stateMask;
	private ImageView btnBack;
	LinearLayout titlebar;
	private TextView tvTip;

	/**
	 * True only when the logged-in user's id equals the viewed user's id; it decides between
	 * show-medal requests and the info dialog, and sets the header height.
	 */
	boolean isSelf = false;

	MedalAdapter adapter = new MedalAdapter(getContext());

	/**
	 * Pixel height of 300dp, used by the scroll listener as the full header height even when the
	 * list header itself is 350dp.
	 */
	int headerHeight = 0;
	/**
	 * Guards against overlapping show-medal requests; it is cleared in the response callback,
	 * whatever the outcome.
	 */
	boolean isRequesting = false;

	public UserMedalListView(Context context, ViewParam vp) {
		super(context, vp);
	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.listview);
		refreshLayout = (PtrListLayout) findViewById(R.id.ptrlistlayout);
		headerBg = (FrescoImageView) findViewById(R.id.fiv_header_bg);
		avatar = (FrescoImageView) findViewById(R.id.fiv_user_avatar);
		vuserTag = (ImageView) findViewById(R.id.iv_vuser_tag);
		userName = (TextView) findViewById(R.id.tv_user_name);
		userSign = (TextView) findViewById(R.id.tv_user_sign);
		medalName = (TextView) findViewById(R.id.tv_medal_name);
		medalIcon = (FrescoImageView) findViewById(R.id.fiv_medal_icon);
		layoutMedal = (RelativeLayout) findViewById(R.id.layout_medal);
		layoutTop = (RelativeLayout) findViewById(R.id.layout_top);
		emptyView = (RelativeLayout) findViewById(R.id.empty_view);
		stateMask = findViewById(R.id.statemask);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		tvTip = (TextView) findViewById(R.id.tv_tip);
	}

	@Override
	public String getViewName() {
		return UserMedalListView.class.getSimpleName();
	}

	UserBean user;

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {

	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {

	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {

		// Returning false keeps pull-to-refresh from ever starting, which is why onRefreshBegin
		// can stay empty.
		return false;
	}

	@Override
	public void init() {

		// The layout must be inflated before bindViews, since every findViewById there resolves
		// against it.
		setContentView(R.layout.user_medal_listview);
		bindViews();
		refreshLayout.setPullHandler(this);
		// Precondition: viewParam.data must be a UserBean; every bind method reads this field.
		user = (UserBean) viewParam.data;
		// 判断是否为用户自己
		if (UserMgr.getInstance().isLogin() && UserMgr.getInstance().getUserId().equals(user.userId)) {
			isSelf = true;
		}
		// Set before setAdapter, because cells receive this adapter in bindItem.
		adapter.isSelf = isSelf;
		listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
		// With a translucent status bar the avatar is pushed down by the status bar height, so it
		// does not sit under the bar.
		if (UiUtil.isTranslucentStatusBar()) {
			int topMargin = PhoneUtil.getStatusBarHeight(getContext());
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) avatar
					.getLayoutParams();
			mp.setMargins(mp.leftMargin, mp.topMargin + topMargin, 0, 0);
			avatar.setLayoutParams(mp);
		}
		tvTip.setVisibility(isSelf ? View.VISIBLE : View.GONE);
		// An empty list header reserves the space that the separately laid out profile block
		// (layoutTop) covers; it is 350dp for the owner to leave room for the tip text, otherwise
		// 300dp.
		headerView = new RelativeLayout(getContext());
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(
						isSelf ? 350f : 300f, getContext())));
		headerView.setBackgroundResource(R.color.view_background);
		listView.addHeaderView(headerView);
		if (isSelf) {

		}
		headerHeight = PhoneUtil.dip2px(300f, getContext());

		listView.setAdapter(adapter);

		refreshLayout.loadMoreFinish(false, false);

		// The listener is attached only after layout, so titlebar.getMeasuredHeight() is nonzero
		// when onScroll first computes stickyMargin.
		UiUtil.runAfterLayout(avatar, new Runnable() {

			@Override
			public void run() {
				refreshLayout.listView.addOnScrollListener(scrollListener);
			}
		});

		// Starts expanded, which sets the title bar fully transparent.
		setCollapsed(false);
	}

	RelativeLayout headerView;

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// Scroll distance after which layoutTop stops following the header; it is computed lazily
		// and recomputed while it is still 0.
		int stickyMargin = 0;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (stickyMargin == 0) {
				// Example: header 900px and title bar 150px give 750, so layoutTop may move up to
				// -750px and then stays pinned below the title bar.
				stickyMargin = headerHeight - titlebar.getMeasuredHeight();
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutTop
					.getLayoutParams();
			// The profile block tracks the header view's top so it scrolls with the list until the
			// clamp below applies.
			lp.topMargin = headerView.getTop();
			if (lp.topMargin <= -stickyMargin) {
				lp.topMargin = -stickyMargin;
			}
			layoutTop.setLayoutParams(lp);

			// Collapse state flips only when this y crosses zero: at or above zero expands, at or
			// below zero collapses. The flag check keeps toggleCollapse from being called on every
			// scroll event.
			Point point = UiUtil.getRelativeLocation(titlebar, avatar);

			if (isCollapsed) {// 从折叠状态转为非折叠状态
				if (point.y >= 0) {
					toggleCollapse(!isCollapsed);
				}
			} else if (point.y <= 0) {
				// In this branch isCollapsed is false, so this always requests collapse.
				toggleCollapse(isCollapsed ? false : true);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on every resume picks up changes made to the user or medals while this view
		// was hidden.
		bindUserInfo();
		bindMedalInfo();
		adapter.clearItems();
		adapter.addItems(user.medals);
		// Invalidated rather than changed, so the list rebuilds its views from the refilled items.
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (refreshLayout != null) {
				// Any exception from ending the refresh is ignored, so pausing can't fail here.
				refreshLayout.refreshComplete();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	public void bindUserInfo() {
		String avatarUrl = user.avatar;
		// One branch loads avatar and header background through FrescoImageHelper's helpers. The
		// other loads the avatar with a default image and makes the header background by blurring
		// the decoded avatar.
		if (FrescoParam.isGbImage(avatarUrl)) {
			FrescoImageHelper.getAvatar_M(avatarUrl, avatar);
			FrescoImageHelper.getImage(avatarUrl,
					FrescoParam.QiniuParam.B_C_L, headerBg);
		} else {
			final FrescoParam param = new FrescoParam(avatarUrl);
			param.DefaultImageID = R.drawable.def_avatar;
			param.setQiniuParam(FrescoParam.QiniuParam.C_M);
			FrescoImageHelper.getImage(
					param,
					avatar,
					new FrescoConfigConstants.FrescoPreHandleListener(avatar) {
						@Override
						public void handle(ImageInfo imageInfo,
								boolean isLastFrame, int frame, int width,
								float aspectRatio) {
							try {
								// Static images are blurred from the decoded bitmap. Animated ones
								// are blurred from the disk-cached copy of the same request,
								// because there is no single underlying bitmap.
								if (imageInfo instanceof CloseableBitmap) {
									CloseableBitmap bb = (CloseableBitmap) imageInfo;
									Bitmap newbitmap = UiUtil.blurBitmap(bb
											.getUnderlyingBitmap());
									GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) headerBg
											.getHierarchy();
									Drawable d = new BitmapDrawable(newbitmap);
									hierarchy.setImage(d, 1, true);
								} else if (imageInfo instanceof CloseableAnimatedImage) {
									Bitmap bb = FrescoImageHelper
											.getDiskCachedImage(param);
									Bitmap newbitmap = UiUtil.blurBitmap(bb);
									GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) headerBg
											.getHierarchy();
									Drawable d = new BitmapDrawable(newbitmap);
									hierarchy.setImage(d, 1, true);
								}
							} catch (Exception e) {
								e.printStackTrace();
								GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) headerBg
										.getHierarchy();
								// If blurring fails, the header background falls back to opaque
								// black.
								Drawable d = new ColorDrawable(0xFF000000);
								hierarchy.setImage(d, 1, true);
							}
						}
					});
		}

		// userType 4 shows the vuserTag badge and lets a non-empty authInfo replace the signature;
		// otherwise the signature is used, or a default string when that is empty.
		if (user.userType == 4) {
			vuserTag.setVisibility(View.VISIBLE);
		} else {
			vuserTag.setVisibility(View.GONE);
		}
		userName.setText(user.nickname);
		if (user.userType == 4 && !StringUtil.isEmpty(user.authInfo)) {
			userSign.setText(user.authInfo);
		} else if (!StringUtil.isEmpty(user.signature)) {
			userSign.setText(user.signature);
		} else {
			userSign.setText(RT.getString(R.string.def_user_sign));
		}

		// Available width = screen width - 75dp - medal block width. Example: 1080px screen at 3x,
		// medal 300px gives 1080-225-300 = 555px. A signature narrower than that gets the medal
		// beside it, otherwise below it.
		int dwidth = UiUtil.measureView(layoutMedal, 0).x;
		int awidth = PhoneUtil.getScreenWidth(getContext())
				- PhoneUtil.dip2px(75f, getContext()) - dwidth;
		if (userSign.getPaint()
				.measureText(userSign.getText().toString()) < awidth) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMedal
					.getLayoutParams();
			// Inline placement: right of the signature, aligned to its top with small negative
			// offsets. BELOW is cleared because both rule sets are written to the same params
			// object.
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.tv_user_sign);
			lp.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_user_sign);
			lp.topMargin = PhoneUtil.dip2px(-3f, getContext());
			lp.leftMargin = PhoneUtil.dip2px(-15f, getContext());
			lp.addRule(RelativeLayout.BELOW, 0);
			layoutMedal.setLayoutParams(lp);
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMedal
					.getLayoutParams();
			// Wrapped placement: below the signature, with the inline rules cleared so the two
			// layouts do not combine.
			lp.addRule(RelativeLayout.BELOW, R.id.tv_user_sign);
			lp.topMargin = PhoneUtil.dip2px(5f, getContext());
			lp.leftMargin = PhoneUtil.dip2px(25f, getContext());
			lp.addRule(RelativeLayout.RIGHT_OF, 0);
			lp.addRule(RelativeLayout.ALIGN_TOP, 0);
			layoutMedal.setLayoutParams(lp);

			int bottomHeight = PhoneUtil.dip2px(15f, getContext())
					+ layoutMedal.getMeasuredHeight();

		}

		layoutTop.setVisibility(View.VISIBLE);
	}

	public void bindMedalInfo() {
		// Only the medal the user currently shows is displayed; with none, the medal block is
		// hidden.
		MedalBean medal = user.getShowMedal();
		if (medal != null) {
			FrescoImageHelper.getImage(new FrescoParam(medal.icon,
					FrescoParam.QiniuParam.C_S), medalIcon, null);
			medalName.setText(medal.medalName);
			layoutMedal.setVisibility(View.VISIBLE);
		} else {
			layoutMedal.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every exit path, the early return included, pairs this enter call with onItemClickExit.
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		try {
			// For the header row the list's header-wrapping adapter returns no data object, so
			// item is null and the click is ignored.
			final MedalBean item = (MedalBean) parent.getAdapter()
					.getItem(position);
			if (item == null) {
				NBSEventTraceEngine.onItemClickExit();
				return;
			}
			if (isSelf) {
				// Tapping the medal already shown, or tapping while a request is running, does
				// nothing.
				if (!item.isShow && !isRequesting) {
					isRequesting = true;
					API_Medal.showMedal(item.medalId, true,
							new JSONResponse() {

								@Override
								public void onResponse(JSONObject response,
										int errCode, String info,
										boolean isCache) {
									isRequesting = false;
									if (response != null && errCode == 0) {
										try {
											// On success exactly the chosen medal is marked shown
											// and all others cleared, matching the
											// single-shown-medal rule used by getShowMedal. The
											// list, the header medal and the logged-in user's data
											// are then refreshed.
											for (MedalBean medalBean : user.medals) {
												if (medalBean.medalId == item.medalId) {
													medalBean.isShow = true;
												} else {
													medalBean.isShow = false;
												}
											}
											adapter.notifyDataSetChanged();
											bindMedalInfo();
											UserMgr.getInstance().refreshMineInfo();
											EventManager.getInstance().sendEvent(
													4099,
													0, 0, null);
										} catch (Exception e) {
										}
									} else {
										// errCode -2 gets the network error message; any other
										// failure gets the generic one.
										if (errCode == -2) {// 断网
											ToastHelper.show(RT
													.getString(R.string.error_network));
										} else {
											ToastHelper.show(RT
													.getString(R.string.error_do_anything));
										}
									}
								}
							});
				}
			} else {
				MedalInfoDialog dialog = new MedalInfoDialog(getContext());
				dialog.bindMedal(item);
				dialog.show();
			}
		} catch (Exception e) {
		}
		NBSEventTraceEngine.onItemClickExit();
	}

	/**
	 * The list of a user's medals. isSelf is read by cells through the adapter passed to bindItem.
	 */
	public static class MedalAdapter extends RDBaseAdapter<MedalBean> {

		public boolean isSelf = false;

		public MedalAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Recycled views are reused; new ones are UserMedalCell instances. Each receives
				// this adapter, so it can read isSelf.
				view = new UserMedalCell(context);
			}
			if (view instanceof ListCell) {
				((ListCell) view).bindItem(getItem(position), position,
						this);
			}
			return view;
		}
	}

	/**
	 * The true state is set as soon as a toggle begins, not when its animation ends.
	 */
	boolean isCollapsed = false;// 默认是非折叠状态
	ValueAnimator animator;

	private void updateTitleAlpha(float percent) {
		ArgbEvaluator mEvaluator = new ArgbEvaluator();
		// percent 1 gives transparent and 0 gives opaque black; 0.5 gives black at about half
		// alpha.
		int col = (int) mEvaluator.evaluate(percent, 0xFF000000, 0x00000000);
		titlebar.setBackgroundColor(col);
	}

	private void setCollapsed(boolean collapsed) {
		isCollapsed = collapsed;
		updateTitleAlpha(isCollapsed ? 0f : 1f);
	}

	final void toggleCollapse(final boolean collapsed) {
		// If an animation is running, it is jumped to its end and this call returns without
		// changing isCollapsed. A later scroll event repeats the request.
		if (animator != null && animator.isRunning()) {
			animator.end();
			animator = null;
			return;
		}
		isCollapsed = collapsed;
		if (collapsed) {
			// Collapsing animates 1 to 0 (transparent to black) over 200ms; expanding runs the
			// reverse.
			animator = ValueAnimator.ofFloat(1f, 0f);
		} else {
			animator = ValueAnimator.ofFloat(0f, 1f);
		}
		animator.setDuration(200L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float progress = (Float) animation.getAnimatedValue();

				updateTitleAlpha(progress);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Clearing the reference on end or cancel lets the next toggle start fresh instead
				// of ending a finished animator.
				animator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animator = null;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animator.start();
	}

}
