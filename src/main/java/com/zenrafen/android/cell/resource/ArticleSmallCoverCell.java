/*
 * Renders one article row with a small cover. The row holds an author header, a title and
 * description with optional keyword highlighting, the first topic, praise and comment counts, and
 * an optional menu button. The adapter calls bindItem on each reuse. That method reads the display
 * flags of a ResourceAdapter and the adapter's parentView to decide which parts appear, and it
 * wires the click listeners. The praise listener toggles the like through API_Article.praise. Its
 * isRequesting flag lets only one request run per cell. When the request succeeds it updates the
 * shared ArticleBean, refreshes the view if the cell still shows that article, and broadcasts an
 * event through EventManager.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.LightKeywordCell;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.mine.MyFavoriteView;
import com.zenrafen.android.view.mine.subpage.MyCreateArticleView;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.RatioRelativeLayout;
import org.lorralix.widget.ToastHelper;

/**
 * 文章 小封面cell
 * 
 */
public class ArticleSmallCoverCell extends LinearLayout implements
		LightKeywordCell, ListCell {

	/**
	 * inflate is given this cell as the root and returns it, so hiding container hides the entire
	 * row.
	 */
	ViewGroup container;

	/**
	 * These hold the most recent bind. The listeners and the menu tag read them, so they always
	 * refer to the row currently shown.
	 */
	ListStateItem listItem;

	ArticleBean article;

	private FrescoImageView avatarView;
	private ImageView vipTagView;
	private TextView userNameView;
	private FrescoImageView medalView;
	private RelativeLayout userLayout;

	private FrescoImageView coverBgView;

	private TextView titleView;

	private FrescoImageView coverView;
	private View playButton;
	private TextView audioTimeView;
	private RatioRelativeLayout imageLayout;

	private TextView desView;

	private FrescoImageView cardCoverView;
	private TextView cardTitleView;
	private LinearLayout quoteCardLayout;

	private TextView topicsView;
	private TextView timeView;

	TextView praiseView;

	private TextView commentView;

	private ImageView menuButton;

	private LinearLayout bottomStatLayout;


	private View bottomLineLastGroup;
	private View bottomLine5Transparent;
	private View bottomLine10;
	private View bottomLine1;
	private RelativeLayout bottomLineLayout;

	/**
	 * Kept so that bindItem can reach parentView for the menu button.
	 */
	RDBaseAdapter adapter;
	/**
	 * Set through setKeyword before bindItem. A non-empty value turns on highlighting of the title
	 * and description.
	 */
	String keyword;

	public ArticleSmallCoverCell(Context context) {
		super(context);
		init();
	}

	/**
	 * Has to follow inflation in init, because the children are looked up inside the layout just
	 * added to this cell.
	 */
	private void bindViews() {
		avatarView = (FrescoImageView) findViewById(R.id.fiv_user_avatar);
		vipTagView = (ImageView) findViewById(R.id.iv_vuser_tag);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		medalView = (FrescoImageView) findViewById(R.id.fiv_user_medal);
		userLayout = (RelativeLayout) findViewById(R.id.layout_user);

		coverBgView = (FrescoImageView) findViewById(R.id.fiv_cover_bg);
		
		titleView = (TextView) findViewById(R.id.tv_title);

		coverView = (FrescoImageView) findViewById(R.id.fiv_cover);
		playButton = findViewById(R.id.btn_play);
		audioTimeView = (TextView) findViewById(R.id.tv_audio_time);
		imageLayout = (RatioRelativeLayout) findViewById(R.id.layout_image);

		desView = (TextView) findViewById(R.id.tv_des);

		cardCoverView = (FrescoImageView) findViewById(R.id.card_fiv_cover);
		cardTitleView = (TextView) findViewById(R.id.card_tv_title);
		quoteCardLayout = (LinearLayout) findViewById(R.id.quote_article_card_in_item);

		topicsView = (TextView) findViewById(R.id.tv_topics);
		timeView = (TextView) findViewById(R.id.tv_time);

		praiseView = (TextView) findViewById(R.id.tv_praise_bottom);
		commentView = (TextView) findViewById(R.id.tv_comment_bottom);

		menuButton = (ImageView) findViewById(R.id.iv_menu_bottom);
		bottomStatLayout = (LinearLayout) findViewById(R.id.layout_articlecell_bottom_stat);

		bottomLineLastGroup = findViewById(R.id.item_bottom_line_lastgroup_30);
		bottomLine10 = findViewById(R.id.item_bottom_line_10);
		bottomLine1 = findViewById(R.id.item_bottom_line_1);
		bottomLine5Transparent = findViewById(R.id.item_bottom_line_5_transparent);
		bottomLineLayout = (RelativeLayout) findViewById(R.id.item_bottom_line);
	}

	/**
	 * The praise listener is attached once here. bindItem only refreshes the count and the
	 * selected state.
	 */
	protected void init() {
		container = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.cell_article_small_cover, this);
		bindViews();

		playButton.setVisibility(View.GONE);

		praiseView.setOnClickListener(praiseClickListener);
	}

	/**
	 * Handles avatar and name taps. Fast repeat taps are dropped, and the user page opens only for
	 * a user with a non-empty userId, using the context cast to ViewController.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.fiv_user_avatar:
			case R.id.tv_user_name:
				if (article != null && article.user != null) {
					if (!StringUtil.isEmpty(article.user.userId)) {
						ViewGT.openUserInfo((ViewController) ArticleSmallCoverCell.this.getContext(), article.user);
					}
				}
				break;
			}
		}
	};

	/**
	 * The topic comes from the view tag set in bindItem. Any failure, such as a missing tag or a
	 * context that is not a ViewController, is caught, and the click then does nothing.
	 */
	private OnClickListener topicClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}
			try {
				TopicBean topic = (TopicBean) v.getTag();
				ViewGT.openTopic((ViewController) getContext(), topic);
			} catch (Exception e) {
			}
		}
	};

	

	@Override
	public void bindItem(Object data, int position, BaseAdapter adapter) {
		// listAdapter stays null unless the adapter is a ResourceAdapter. In that case the author
		// header is not hidden, and the topic is not shown because showComments is never
		// consulted.
		ResourceAdapter listAdapter = null;
		if (adapter != null && adapter instanceof RDBaseAdapter) {
			this.adapter = (RDBaseAdapter) adapter;
			if (adapter instanceof ResourceAdapter) {
				listAdapter = (ResourceAdapter) this.adapter;
			}
		}

		if (data != null && data instanceof ListStateItem) {
			listItem = (ListStateItem) data;
			if (listItem.data != null && listItem.data instanceof ArticleBean) {
				article = (ArticleBean) listItem.data;
			}
			String time = TimeUtil.formatTime(article.publishTime);
			timeView.setText(time + "");
			timeView.setVisibility(VISIBLE);
		}

		if (article != null) {
			// This line only ever hides the header. Nothing in this class makes it visible again,
			// so a reused cell keeps it hidden.
			if(listAdapter != null && listAdapter.showAuthor==false) {
				userLayout.setVisibility(GONE);
			}

			if (userLayout.getVisibility() == VISIBLE && article.user != null) {
				FrescoImageHelper.getAvatar_M(article.user.avatar, avatarView);
				userNameView.setText(article.user.nickname);

				MedalBean medalBean = article.user.getShowMedal();
				if (medalBean != null) {
					FrescoImageHelper.getImage(
							new FrescoParam(medalBean.icon, QiniuParam.C_S),
							medalView, null);
					medalView.setVisibility(VISIBLE);
				} else {
					medalView.setVisibility(View.GONE);
				}

				avatarView.setOnClickListener(clickListener);
				userNameView.setOnClickListener(clickListener);

				if (article.user.userType == 4) {
					vipTagView.setVisibility(VISIBLE);
				} else {
					vipTagView.setVisibility(GONE);
				}
			}

			// With a keyword, both texts go through StringUtil.highlight using the colour #ED5E31.
			// In either branch the description is hidden when content is empty.
			if (!StringUtil.isEmpty(keyword)) {
				titleView.setText(StringUtil.highlight(article.title, keyword, "#ED5E31"));
				desView.setText(StringUtil.highlight(article.content, keyword, "#ED5E31"));
				desView.setVisibility(StringUtil.isEmpty(article.content)?GONE:VISIBLE);
			} else {
				titleView.setText(article.title);
				desView.setText(article.content);
				desView.setVisibility(StringUtil.isEmpty(article.content)?GONE:VISIBLE);
			}

			// The cover is loaded twice. A sharp copy at Z_MAX_M goes into coverView, and a
			// B_Z_MAX_M copy goes into coverBgView behind it, with auto-play of animations turned
			// off for that background copy.
			if (!StringUtil.isEmpty(article.coverImg)) {
				FrescoImageHelper.getImage(article.coverImg, QiniuParam.Z_MAX_M,
						coverView);
				FrescoParam bgParam = new FrescoParam(
						article.coverImg,
						QiniuParam.B_Z_MAX_M);
				bgParam.setAutoPlayAnimations(false);
				FrescoImageHelper.getImage(bgParam,
						coverBgView, null);
				imageLayout.setVisibility(VISIBLE);
			} else if (article.pictures != null && article.pictures.size() > 0) {
				// A prohibited picture uses B_Z_MAX_M in the front view as well. Default and
				// failure drawables cover loading and errors. The background uses B_Z_MAX_M in
				// every case.
				ArticlePictureBean pic = article.pictures.get(0);
				FrescoParam coverParam = new FrescoParam(
						pic.url,
						pic.isProhibited() ? QiniuParam.B_Z_MAX_M : QiniuParam.Z_MAX_M);
				coverParam.setDefaultImage(R.drawable.def_image);
				coverParam.setFailureImage(R.drawable.def_image_failure);
				FrescoImageHelper.getImage(coverParam, coverView, null);

				FrescoParam bgParam = new FrescoParam(
						pic.url,
						QiniuParam.B_Z_MAX_M);
				bgParam.setAutoPlayAnimations(false);
				FrescoImageHelper.getImage(bgParam,
						coverBgView, null);
				imageLayout.setVisibility(VISIBLE);
			} else {
				imageLayout.setVisibility(GONE);
			}
			

			// 4: 音频
			if (article.listType == 4) {
				playButton.setVisibility(VISIBLE);
				imageLayout.setVisibility(VISIBLE);

				int duration = 0;
				if (article.audio != null) {
					duration = article.audio.duration;
				}
				if (duration < 0) {
					duration = 0;
				}

				audioTimeView.setText(TimeUtil.formatDuration(duration * 1000));
			} else {
				playButton.setVisibility(View.GONE);
				// The text is cleared for other types so a reused cell does not show an old
				// duration.
				audioTimeView.setText("");
			}

			// The counts come from the stat object. The selected state of the praise view mirrors
			// article.isUp.
			commentView.setText(StringUtil
					.formatCount(article.stat.commentCount));
			praiseView.setText(StringUtil.formatCount(article.stat.upCount));
			praiseView.setSelected(article.isUp);

			// Only the first topic is shown, wrapped as #title#. Its TopicBean goes into the view
			// tag for topicClickListener.
			if ((listAdapter != null && listAdapter.showComments) 
					&& article.topics != null
					&& article.topics.size() > 0) {
				TopicBean topic = article.topics.get(0);
				topicsView.setText("#" + topic.title + "#");
				topicsView.setTag(topic);
				topicsView.setOnClickListener(topicClickListener);
				topicsView.setVisibility(VISIBLE);				
			} else {
				topicsView.setText("");
				topicsView.setVisibility(GONE);
			}
			
			// The menu appears only under MyCreateArticleView or MyFavoriteView. The tag holds
			// what the parent's listener reads (the article, or listItem) to know which row was clicked.
			if (this.adapter == null || this.adapter.parentView == null) {
				menuButton.setVisibility(GONE);
			} else {
				if (this.adapter.parentView instanceof MyCreateArticleView) {
					menuButton.setTag(article);
					menuButton.setVisibility(VISIBLE);
					menuButton.setOnClickListener(((MyCreateArticleView)this.adapter.parentView).deleteClickListener);
				} else if(this.adapter.parentView instanceof MyFavoriteView) {
					menuButton.setTag(listItem);
					menuButton.setVisibility(VISIBLE);
					menuButton.setOnClickListener(((MyFavoriteView)this.adapter.parentView).moreClickListener);
				} else {
					menuButton.setVisibility(GONE);
				}
			}

			container.setVisibility(VISIBLE);
		} else {
			container.setVisibility(GONE);
		}
	}

	/**
	 * Set before the request and cleared in its callback, so taps made while a praise call is in
	 * flight are ignored.
	 */
	boolean isRequesting = false;

	/**
	 * The guards run in order: fast tap, then login (requireLogin returning false stops the
	 * click), then no bound article.
	 */
	View.OnClickListener praiseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}
			if (!UserMgr.requireLogin(getContext(), null)) {
				return;
			}
			if(article == null){
				return;
			}

			try {
				if (isRequesting) {
					return;
				}
				isRequesting = true;

				// Capturing the bean at tap time means the callback updates this article even if
				// the cell is rebound to another row before the reply arrives.
				final ArticleBean article = ArticleSmallCoverCell.this.article;
				// This toggles the current state, so a praised article sends false and an
				// unpraised one sends true.
				final boolean isPraise = !article.isUp;

				DLOG.onEvent(UMConstant.ArticlePraiseClick, isPraise ? "add" : "del");

				// 请求
				API_Article.praise(article.articleId,
						isPraise,
						new JSONResponse() {

							@Override
							public void onResponse(JSONObject j, int statusCode,
									String errorMessage, boolean isCache) {
								// Cleared first so that any reply, whether success or error,
								// unlocks the next tap.
								isRequesting = false;
								// Status codes 0, 507 and 508 are all applied as success. A null
								// body or any other code leaves the local data unchanged and shows
								// errorMessage in a toast.
								if (j != null
										&& (statusCode == 0 || statusCode == 507 || statusCode == 508)) {
									// 修复本地数据
									article.isUp = isPraise;
									// 更新点赞数
									article.stat.upCount += isPraise ? 1 : -1;
									// Clamped so that unpraising at 0 gives 0 rather than -1.
									if (article.stat.upCount < 0) {
										article.stat.upCount = 0;
									}

									// The view is refreshed only if the cell is still bound to an
									// equal article. Otherwise only the bean changes.
									if (article.equals(ArticleSmallCoverCell.this.article)) {
										praiseView.setText(StringUtil
												.formatCount(article.stat.upCount));
										praiseView.setSelected(article.isUp);
									}

									// Event 8196 carries 1 for a praise and 0 for an unpraise,
									// together with the articleId.
									EventManager.getInstance().sendEvent(
											8196,
											isPraise ? 1 : 0,
											0,
											article.articleId);

								} else {
									ToastHelper.show(errorMessage);
								}
							}
						});
			} catch (Exception e) {
			}

		}
	};

	@Override
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
