/*
 * Renders one article row with a large cover, adapting to the screen that owns the adapter.
 * bindItem takes the ArticleBean from a ListStateItem, then checks adapter.parentView to choose
 * publish or update time, an edit row in place of the author row, and which top or elite tags
 * prefix the title. Three listeners act on the bound article: author taps open the profile, topic
 * taps open the topic stored in the view tag, and praise taps toggle the like on the server and
 * update the shared bean when the reply arrives.
 */
package com.zenrafen.android.cell.recommend;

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
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.community.CommunityNewestView;
import com.zenrafen.android.view.main.CommunityView;
import com.zenrafen.android.view.mine.subpage.MyCreateArticleView;
import com.zenrafen.android.view.mine.subpage.UserArticleListView;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.RatioRelativeLayout;
import org.lorralix.widget.ToastHelper;

public class ArticleBigCoverCell extends LinearLayout implements ListCell {
	ListStateItem listItem;
	ArticleBean article;
	RDBaseAdapter adapter;
	ViewGroup rootView;

	private RelativeLayout authorLayout;
	private FrescoImageView avatarView;
	private LinearLayout authorInfoLayout;

	private TextView timeText;
	private ImageView authorIcon;
	private TextView adTag;
	private TextView authorName;
	private ImageView authorBadge;
	private TextView authorTitleText;

	private RelativeLayout editLayout;
	private TextView editTimeText;
	private ImageView editButton;

	private TextView articleTitleText;
	protected TextView subtitleText;

	public RatioRelativeLayout coverLayout;
	public FrescoImageView coverImage;

	private LinearLayout statsLayout;
	private TextView readCountText;
	TextView praiseCountText;
	private TextView topicTagText;

	private RelativeLayout footerLayout;
	private View leftDivider;
	private View rightDivider;
	protected View divider;

	public ArticleBigCoverCell(Context context) {
		super(context);
		init();
	}

	/**
	 * The divider is hidden and the praise listener attached once at construction, not on each
	 * bind. Both depend on initViews having already filled the fields.
	 */
	protected void init() {
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.act_guan_article_big_cover, this);
		initViews();
		divider.setVisibility(GONE);
		praiseCountText.setOnClickListener(praiseClickListener);
	}

	@Override
	public void bindItem(Object item, int position, BaseAdapter adapter) {
		// Only an RDBaseAdapter is stored. The parentView reads further down assume one has been
		// stored by this or an earlier bind.
		if (adapter != null) {
			if (adapter instanceof RDBaseAdapter) {
				this.adapter = (RDBaseAdapter) adapter;
			}
		}

		if (item != null && item instanceof ListStateItem) {
			listItem = (ListStateItem) item;
			// When the item carries no ArticleBean, article keeps the value from the previous
			// bind.
			if (listItem.data != null && listItem.data instanceof ArticleBean) {
				article = (ArticleBean) listItem.data;
			}
			// The ad tag shows only when the item's data is an ADBean.
			adTag.setVisibility(listItem.data instanceof ADBean ? View.VISIBLE : View.GONE);

			if (article != null) {
				long time = article.publishTime;
				String suffix = "";
				// sortType 1: show the last update time instead of the publish time
				if (this.adapter.parentView instanceof CommunityNewestView
						&& ((CommunityNewestView) this.adapter.parentView).sortType == 1) {
					suffix = "更新";
					time = article.lastCommentTime;
				}
				// For example, with sortType 1 the label is the formatted lastCommentTime followed
				// by the 更新 suffix; otherwise it is the formatted publishTime alone.
				String timestr = TimeUtil.formatTime(time);
				timeText.setText(timestr + suffix);
				timeText.setVisibility(View.VISIBLE);
			}
		}

		if (article != null) {
			// On the user's own article list, the author row is swapped for an edit row showing
			// the publish time. The edit button is tagged with this article before it is given the
			// parent view's deleteClickListener.
			if (this.adapter.parentView instanceof MyCreateArticleView) {
				editTimeText.setText(TimeUtil.formatTime(article.publishTime));
				editButton.setTag(article);
				editButton.setOnClickListener(((MyCreateArticleView) this.adapter.parentView).deleteClickListener);
				authorLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
			}
			// The author block is filled only while authorLayout is visible, so rows switched to
			// the edit layout skip it. A null user leaves the previous author content in place.
			if (authorLayout.getVisibility() == View.VISIBLE && article.user != null) {
				FrescoImageHelper.getAvatar_S(article.user.avatar, avatarView);
				authorName.setText(article.user.nickname);

				avatarView.setOnClickListener(itemClickListener);
				authorName.setOnClickListener(itemClickListener);

				// userType 4 gets the badge, plus the authInfo line when that text is non-empty;
				// every other type hides both.
				if (article.user.userType == 4) {
					if (!StringUtil.isEmpty(article.user.authInfo)) {
						authorTitleText.setText(article.user.authInfo);
						authorTitleText.setVisibility(View.VISIBLE);
					} else {
						authorTitleText.setVisibility(View.GONE);
					}
					authorBadge.setVisibility(View.VISIBLE);
				} else {
					authorTitleText.setVisibility(View.GONE);
					authorBadge.setVisibility(View.GONE);
				}
			}

			// The top flag comes from isPgcTop only on a UserArticleListView. On a community view,
			// isCommunityTop can also set it, and isCommunityElite sets the elite flag. For
			// example, a community row with isCommunityTop true and isCommunityElite false passes
			// (title, true, false) to buildTaggedTitle; with neither flag set the plain title is
			// used.
			boolean isPgcTop = this.adapter.parentView instanceof UserArticleListView?article.isPgcTop:false;
			boolean isCommunityElite = false;
			if (CommunityView.isCommunityView((BaseView) this.adapter.parentView)) {
				if (isPgcTop || article.isCommunityTop) {
					isPgcTop = true;
				}
				if (article.isCommunityElite) {
					isCommunityElite = true;
				}
			}
			
			articleTitleText.setText(isPgcTop || isCommunityElite ? 
					ArticleBean.buildTaggedTitle(article.title, isPgcTop, isCommunityElite) : article.title);
			
			subtitleText.setText(article.summary);
			if (StringUtil.isEmpty(article.summary)) {
				subtitleText.setVisibility(View.GONE);
			} else {
				subtitleText.setVisibility(View.VISIBLE);
			}

			// The cover comes from coverImg first, else the first entry of pictures, else the
			// cover block is hidden. A prohibited picture is requested with B_Z_MAX_L instead of
			// Z_MAX_L, with DefaultImageID set to default_image_logo.
			if (!StringUtil.isEmpty(article.coverImg)) {
				FrescoImageHelper.getImage(article.coverImg, FrescoParam.QiniuParam.Z_MAX_L, coverImage);
				coverLayout.setVisibility(View.VISIBLE);
			} else if (article.pictures != null && article.pictures.size() > 0) {
				ArticlePictureBean picture = article.pictures.get(0);
				FrescoParam img = new FrescoParam(picture.url,
						picture.isProhibited() ? FrescoParam.QiniuParam.B_Z_MAX_L : FrescoParam.QiniuParam.Z_MAX_L);
				img.DefaultImageID = R.drawable.default_image_logo;
				FrescoImageHelper.getImage(img, coverImage, null);
				coverLayout.setVisibility(View.VISIBLE);
			} else {
				coverLayout.setVisibility(View.GONE);
			}

			// article.stat must be non-null here. The read-count view shows stat.commentCount, and
			// the praise view's selected state mirrors isUp.
			readCountText.setText(StringUtil.formatCount((double) article.stat.commentCount));
			praiseCountText.setText(StringUtil.formatCount((double) article.stat.upCount));
			praiseCountText.setSelected(article.isUp);

			// The topic tag appears only for a RecommendAdapter whose showFooter is true and an
			// article with at least one topic. Only the first topic is shown, prefixed with "# ",
			// and stored in the tag for topicClickListener.
			boolean isFooter = this.adapter == null || !(this.adapter instanceof RecommendAdapter) ? 
					false 
					: ((RecommendAdapter) this.adapter).showFooter;
			if (isFooter && article.topics != null && article.topics.size() > 0) {
				TopicBean topic = article.topics.get(0);
				topicTagText.setText("# " + topic.title);
				topicTagText.setTag(topic);
				topicTagText.setOnClickListener(topicClickListener);
				topicTagText.setVisibility(View.VISIBLE);
			} else {
				topicTagText.setText("");
				topicTagText.setVisibility(View.GONE);
			}

			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after inflation in init, because every later method uses the fields looked up here.
	 */
	public void initViews() {
		authorLayout = (RelativeLayout) findViewById(R.id.rl_author);
		avatarView = (FrescoImageView) findViewById(R.id.iv_avatar);
		authorInfoLayout = (LinearLayout) findViewById(R.id.ll_info);
		timeText = (TextView) findViewById(R.id.tv_time);
		authorIcon = (ImageView) findViewById(R.id.iv_dot);
		adTag = (TextView) findViewById(R.id.tv_type_tag);
		authorName = (TextView) findViewById(R.id.tv_name);
		authorBadge = (ImageView) findViewById(R.id.iv_badge);
		authorTitleText = (TextView) findViewById(R.id.tv_user_title);
		editLayout = (RelativeLayout) findViewById(R.id.rl_edit);
		editTimeText = (TextView) findViewById(R.id.tv_edit_time);
		editButton = (ImageView) findViewById(R.id.iv_edit);
		articleTitleText = (TextView) findViewById(R.id.tv_title);
		subtitleText = (TextView) findViewById(R.id.tv_summary);
		coverLayout = (RatioRelativeLayout) findViewById(R.id.rl_cover);
		coverImage = (FrescoImageView) findViewById(R.id.iv_cover);
		divider = findViewById(R.id.v_divider);
		statsLayout = (LinearLayout) findViewById(R.id.ll_stat);
		praiseCountText = (TextView) findViewById(R.id.tv_praise_count);
		readCountText = (TextView) findViewById(R.id.tv_read_count);
		topicTagText = (TextView) findViewById(R.id.tv_topic_tag);
		footerLayout = (RelativeLayout) findViewById(R.id.rl_footer);
		leftDivider = findViewById(R.id.v_left_divider);
		rightDivider = findViewById(R.id.v_right_divider);
	}

	OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener is attached only to the avatar and the name. A non-empty userId opens
			// the profile through the context cast to ViewController.
			if (!ClickUtil.isFastClick()) {
				switch (v.getId()) {
				case R.id.iv_avatar:
				case R.id.tv_name: {
					if (!(article == null || article.user == null)) {
						if (!StringUtil.isEmpty(article.user.userId)) {
							ViewGT.openUserInfo((ViewController) getContext(), article.user);
						}
					}
					break;
				}
				}
			}
		}

	};

	private OnClickListener topicClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The topic comes from the view tag set in bindItem. A failed cast or navigation error
			// is caught and ignored.
			if (!ClickUtil.isFastClick()) {
				try {
					TopicBean topic = (TopicBean) v.getTag();
					ViewGT.openTopic((ViewController) getContext(), topic);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Set while a praise request is outstanding and cleared only in its response, so taps during
	 * the request send nothing.
	 */
	boolean praiseInProgress = false;
	private OnClickListener praiseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Proceeds only for a non-fast tap, a true result from UserMgr.requireLogin and a
			// bound article.
			if (!ClickUtil.isFastClick() && UserMgr.requireLogin(getContext(), null) && article != null) {
				try {
					if (!praiseInProgress) {
						praiseInProgress = true;

						// The clicked bean and target state are captured, so the response updates
						// that bean even if the cell has been rebound to another article in the
						// meantime.
						final ArticleBean clicked = article;
						final boolean toUp = !clicked.isUp;

						DLOG.onEvent(UMConstant.ArticlePraiseClick, toUp ? "add" : "del");

						// 提交服务器
						API_Article.praise(clicked.articleId, toUp, new JSONResponse() {

							@Override
							public void onResponse(JSONObject json, int status, String message, boolean reLogin) {
								praiseInProgress = false;
								// Status 0, 509 or 510 with a non-null body all count as success.
								// Any other reply shows the server message as a toast and leaves
								// the bean unchanged.
								if (json != null && (status == 0
										|| status == 509
										|| status == 510)) {

									clicked.isUp = toUp;
									// The count moves by one and is clamped at zero. For example,
									// removing a like from a count of 0 gives -1, which is stored
									// as 0.
									clicked.stat.upCount += toUp ? 1 : -1;
									if (clicked.stat.upCount < 0) {
										clicked.stat.upCount = 0;
									}
									// The text views are refreshed only if this cell still shows
									// the clicked article.
									if (clicked.equals(article)) {
										// 更新点赞数
										praiseCountText.setText(StringUtil.formatCount((double) clicked.stat.upCount));
										praiseCountText.setSelected(clicked.isUp);
									}
									// Event 8196 is broadcast with 1 for a new like or 0 for a
									// removal, plus the article id.
									EventManager.getInstance().sendEvent(8196, toUp ? 1 : 0, 0, clicked.articleId);
								} else {
									ToastHelper.show(message);
								}
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}
	};

}
