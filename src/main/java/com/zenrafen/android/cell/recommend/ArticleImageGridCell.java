/*
 * A list cell that shows one article: author row or manage row, title and summary, an image grid,
 * a quoted article, a latest-comment preview, and a praise button. The adapter calls bindItem each
 * time the view is reused; it reads the article from a ListStateItem and sets the visibility and
 * content of every section. Which sections appear depends on the adapter's parentView type and on
 * the RecommendAdapter showHeader and showFooter flags. The praise listener sends an API request
 * and then updates the shared ArticleBean. Image taps call openPicture, which reads the
 * pictureUrls list built in bindPictures.
 */
package com.zenrafen.android.cell.recommend;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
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
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.community.CommunityNewestView;
import com.zenrafen.android.view.main.CommunityView;
import com.zenrafen.android.view.mine.subpage.MyCreateArticleView;
import com.zenrafen.android.view.mine.subpage.UserArticleListView;

import java.util.ArrayList;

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
import org.lorralix.widget.ToastHelper;

/**
 * Built in code from one layout resource; all child views are looked up once in init, and bindItem
 * refills them for each row.
 */
public class ArticleImageGridCell extends LinearLayout implements ListCell {

	/**
	 * inflate with this as root and attachToRoot true returns the root, so rootView is this cell;
	 * hiding it hides the whole row.
	 */
	ViewGroup rootView;

	ListStateItem stateItem;
	/**
	 * Kept from the last bindItem whose adapter was an RDBaseAdapter; its parentView decides the
	 * manage row, the time source, the top or elite tags and the comment preview.
	 */
	RDBaseAdapter adapter;

	// Display
	private TextView timeText;
	private ImageView adIcon;
	private TextView adLabel;

	private LinearLayout infoLayout;
	private FrescoImageView avatar;
	private TextView nickname;
	private ImageView verifiedIcon;
	private TextView verifyText;

	private RelativeLayout userInfoLayout;

	private TextView manageTimeText;// 文章管理时间
	private ImageView deleteIcon;// 文章删除按钮
	private RelativeLayout manageLayout;// 文章管理按钮布局

	private TextView titleText;
	private TextView summaryText;
	/**
	 * The summary's top margin from the layout, read in init before any bind changes it, so
	 * non-quote articles can restore it after a contentType 3 article set it to 0.
	 */
	int summaryTopMargin = 0;

	private FrescoImageView singleImage;
	private LinearLayout multiImageLayout;
	private TextView imageCountText;

	private TextView commentContentText;
	private LinearLayout commentLayout;

	private LinearLayout refLayout;
	private FrescoImageView refImage;
	private TextView refTitle;

	private LinearLayout footerLayout;
	private TextView upCountText;
	private TextView commentCountText;
	private TextView topicText;
	private View extraView1;
	private View extraView2;

	private RelativeLayout extraLayout;

	// Data
	ArticleBean article;
	/**
	 * Built in bindPictures in the same order as article.pictures; prohibited pictures are kept as
	 * empty strings and pictures with an empty url are skipped.
	 */
	ArrayList<String> pictureUrls;

	OnClickListener userClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that isFastClick flags are ignored here, as in every listener in this cell.
			if (ClickUtil.isFastClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.friend_icon_avatar:
			case R.id.food_nickname:
				// A user with no userId does not open a profile.
				if (article != null && article.user != null && !StringUtil.isEmpty(article.user.userId)) {
					ViewGT.openUserInfo((ViewController) getContext(), article.user);
				}
				break;
			}
		}
	};

	private View.OnClickListener topicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}
			try {
				// The tag is the TopicBean that bindItem sets; a missing or wrong tag ends in the
				// empty catch.
				TopicBean topic = (TopicBean) v.getTag();
				ViewGT.openTopic((ViewController) getContext(), topic);
			} catch (Exception e) {
			}
		}
	};

	private View.OnClickListener refClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}
			try {
				if (article != null && article.refArticle != null) {
					ViewGT.openArticleDetails((ViewController) getContext(), article.refArticle);
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * True while a praise request is in flight, so repeated taps send nothing until the response
	 * clears it.
	 */
	boolean praising;
	private View.OnClickListener praiseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}
			// If requireLogin returns false, the tap is dropped before any request is made.
			if (!UserMgr.requireLogin(getContext(), null)) {
				return;
			}
			try {
				if (article != null && !praising) {
					praising = true;
					// The bean is captured because the cell may be rebound to another article
					// before the response arrives; the result is applied to the bean that was
					// tapped.
					final ArticleBean current = article;
					final boolean up = !current.isUp;
					DLOG.onEvent(UMConstant.ArticlePraiseClick, up ? "add" : "del");
					API_Article.praise(current.articleId, up, new JSONResponse() {
						@Override
						public void onResponse(JSONObject o, int errCode, String errDesc, boolean cache) {
							praising = false;
							// Error codes 509 and 510 are handled the same as 0, so the local
							// state is flipped in those cases too.
							if (o != null && (errCode == 0 || errCode == 509 || errCode == 510)) {
								current.isUp = up;
								// The count is clamped at 0; for example, an un-praise when
								// upCount is 0 gives -1, which is then reset to 0.
								current.stat.upCount += up ? 1 : -1;
								if (current.stat.upCount < 0) {
									current.stat.upCount = 0;
								}
								// The text is updated only if this cell still shows the same
								// article; otherwise only the bean changes.
								if (current.equals(article)) {
									upCountText.setText(StringUtil.formatCount(current.stat.upCount));
									upCountText.setSelected(current.isUp);
								}
								// Event 8196 carries 1 for praise and 0 for un-praise, together
								// with the article id.
								EventManager.getInstance().sendEvent(8196, up ? 1 : 0, 0, current.articleId);
							} else {
								ToastHelper.show(errDesc);
							}
						}
					});
				}
			} catch (Exception e) {
			}
		}
	};

	public ArticleImageGridCell(Context context) {
		super(context);
		init();
	}

	/**
	 * Must run after the layout is inflated; every later method expects these fields to be
	 * non-null.
	 */
	private void findViews() {

		timeText = (TextView) findViewById(R.id.ymd_time);
		adIcon = (ImageView) findViewById(R.id.img_AD);
		adLabel = (TextView) findViewById(R.id.txt_ad);

		infoLayout = (LinearLayout) findViewById(R.id.user_info);
		avatar = (FrescoImageView) findViewById(R.id.friend_icon_avatar);
		nickname = (TextView) findViewById(R.id.food_nickname);
		verifiedIcon = (ImageView) findViewById(R.id.icon_verify);
		verifyText = (TextView) findViewById(R.id.txt_user_verify);

		userInfoLayout = (RelativeLayout) findViewById(R.id.layout_user_info);

		manageTimeText = (TextView) findViewById(R.id.item_manage_time_text);// 文章管理时间
		deleteIcon = (ImageView) findViewById(R.id.item_manage_delete);// 文章删除按钮
		manageLayout = (RelativeLayout) findViewById(R.id.item_manage_layout);// 文章管理按钮布局

		titleText = (TextView) findViewById(R.id.title_text);
		summaryText = (TextView) findViewById(R.id.summary_text);
		
		singleImage = (FrescoImageView) findViewById(R.id.single_image);

		multiImageLayout = (LinearLayout) findViewById(R.id.multi_image_layout);
		imageCountText = (TextView) findViewById(R.id.image_count_text);

		commentContentText = (TextView) findViewById(R.id.comment_content_text);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);

		refLayout = (LinearLayout) findViewById(R.id.ref_layout);
		refImage = (FrescoImageView) findViewById(R.id.ref_image);
		refTitle = (TextView) findViewById(R.id.ref_title);

		footerLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		upCountText = (TextView) findViewById(R.id.textViewUpCount);
		commentCountText = (TextView) findViewById(R.id.textViewCommentCount);
		topicText = (TextView) findViewById(R.id.textViewTopic);

		extraView1 = findViewById(R.id.extra_view1);
		extraView2 = findViewById(R.id.extra_view2);

		extraLayout = (RelativeLayout) findViewById(R.id.right_extra_layout);
	}

	protected void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		rootView = (ViewGroup) inflater.inflate(R.layout.recommend_article_image_grid_cell, this);
		findViews();

		// Hidden by default; bindItem shows it only for a community view that has a comment.
		commentLayout.setVisibility(View.GONE);

		summaryTopMargin = ((ViewGroup.MarginLayoutParams) summaryText.getLayoutParams()).topMargin;

		refLayout.setOnClickListener(refClickListener);
		upCountText.setOnClickListener(praiseClickListener);
		// Hidden until bindPictures finds more than three pictures.
		imageCountText.setVisibility(View.GONE);
	}

	/**
	 * If item is not a ListStateItem, the previous article stays bound, and a null article hides
	 * the whole row. For a ListStateItem whose data is not an ArticleBean, article becomes null.
	 */
	@Override
	public void bindItem(Object item, int position, BaseAdapter adapter) {
		if (adapter != null && adapter instanceof RDBaseAdapter) {
			this.adapter = (RDBaseAdapter) adapter;
		}
		if (item != null && item instanceof ListStateItem) {
			stateItem = (ListStateItem) item;
			if (stateItem.data != null && stateItem.data instanceof ArticleBean) {
				article = (ArticleBean) stateItem.data;
			} else {
				article = null;
			}
			// The ad label depends only on the data type, and is set before the article check.
			if (stateItem.data instanceof ADBean) {
				this.adLabel.setVisibility(View.VISIBLE);
			} else {
				this.adLabel.setVisibility(View.GONE);
			}
		}

		// article is null when the new item holds no ArticleBean.
		if (article != null) {
			// 资料管理界面需要管理参数
			if (this.adapter.parentView instanceof MyCreateArticleView) {
				// 文章管理时间
				manageTimeText.setText(TimeUtil.formatTime(article.publishTime));
				// 文章删除按钮
				deleteIcon.setTag(article);
				deleteIcon.setOnClickListener(((MyCreateArticleView) this.adapter.parentView).deleteClickListener);

				// In the manage list, the author row is swapped for a row with the publish time
				// and a delete button; the delete handler reads the article from the button's tag.
				userInfoLayout.setVisibility(View.GONE);
				manageLayout.setVisibility(View.VISIBLE);
			}

			// The avatar, name and time are filled only while the author row is visible.
			if (userInfoLayout.getVisibility() == View.VISIBLE) {
				// 隐藏了头像与昵称行，不应该再加载资源
				if (article.user != null) {
					FrescoImageHelper.getAvatar_S(article.user.avatar, avatar);

					nickname.setText(article.user.nickname);
					avatar.setOnClickListener(userClickListener);
					nickname.setOnClickListener(userClickListener);

					// userType 4 shows the verified icon; the auth text is shown only when
					// authInfo is not empty.
					if (article.user.userType == 4) {
						if (!StringUtil.isEmpty(article.user.authInfo)) {
							verifyText.setText(article.user.authInfo);
							verifyText.setVisibility(View.VISIBLE);
						} else {
							verifyText.setVisibility(View.GONE);
						}
						verifiedIcon.setVisibility(View.VISIBLE);
					} else {
						verifyText.setVisibility(View.GONE);
						verifiedIcon.setVisibility(View.GONE);
					}
				}
				String quote = "";
				// 社区最新列表 sortType 为 1 时显示最后评论时间
				long localTime = this.article.publishTime;
				// When the newest list sorts by sortType 1, the last-comment time is used and the
				// suffix "更新" is added after it.
				if ((BaseView) this.adapter.parentView instanceof CommunityNewestView && ((CommunityNewestView) this.adapter.parentView).sortType == 1) {
					localTime = this.article.lastCommentTime;
					quote = "更新";
				}
				timeText.setText(TimeUtil.formatTime(localTime) + quote);
				timeText.setVisibility(View.VISIBLE);
			}

			// Top applies to a user article list with isPgcTop, or in a community view with
			// isCommunityTop; elite is only checked in a community view.
			boolean isArticleTop = this.adapter.parentView instanceof UserArticleListView && article.isPgcTop;
			boolean isCommunityArticleElite = false;

			if (CommunityView.isCommunityView((BaseView) this.adapter.parentView)) {
				isArticleTop = isArticleTop || article.isCommunityTop;
				isCommunityArticleElite = article.isCommunityElite;
			}

			// contentType 3 has no title. The summary takes the title's place, with a top margin
			// of 0, no line limit, and the top or elite tags.
			if (article.contentType == 3) {
				titleText.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) summaryText.getLayoutParams();
				lp.topMargin = 0;
				summaryText.setLayoutParams(lp);
				summaryText.setText((isArticleTop || isCommunityArticleElite) ? ArticleBean.buildTaggedTitle(article.summary, isArticleTop, isCommunityArticleElite) : article.summary);
				summaryText.setMaxLines(Integer.MAX_VALUE);
				summaryText.setVisibility(View.VISIBLE);
			} else {
				// Other types show the tagged title and, if present, a summary of at most two
				// lines that uses the layout's original margin.
				titleText.setText((isArticleTop || isCommunityArticleElite) ?  ArticleBean.buildTaggedTitle(article.title, isArticleTop, isCommunityArticleElite) : article.title);
				titleText.setVisibility(View.VISIBLE);

				if (!StringUtil.isEmpty(article.summary)) {
					ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) summaryText.getLayoutParams();
					lp.topMargin = summaryTopMargin;
					summaryText.setLayoutParams(lp);
					summaryText.setText(article.summary);
					summaryText.setMaxLines(2);
					summaryText.setVisibility(View.VISIBLE);
				} else {
					summaryText.setVisibility(View.GONE);
				}
			}

			commentCountText.setText(StringUtil.formatCount(article.stat.commentCount));

			upCountText.setText(StringUtil.formatCount(article.stat.upCount));
			upCountText.setSelected(article.isUp);

			boolean isCommunity = false;
			// The topic label needs a RecommendAdapter with showFooter set and at least one topic;
			// only the first topic is shown.
			if (this.adapter != null && this.adapter instanceof RecommendAdapter) {
				isCommunity = ((RecommendAdapter) this.adapter).showFooter;
			}
			if (isCommunity && article.topics != null && article.topics.size() > 0) {
				TopicBean topic = article.topics.get(0);
				topicText.setText("# " + topic.title);
				topicText.setTag(topic);
				topicText.setOnClickListener(topicClickListener);
				topicText.setVisibility(View.VISIBLE);
			} else {
				topicText.setText("");
				topicText.setVisibility(View.GONE);
			}

			bindPictures();

			// The quoted-article box is only for contentType 3 articles that have a refArticle.
			if (article.refArticle != null && article.contentType == 3) {
				String image = article.refArticle.coverImg;
				boolean isBC = false;
				// With no cover image, the first picture of the quoted article is used, and isBC
				// takes that picture's prohibited flag so the B_C_M param is chosen.
				if (StringUtil.isEmpty(image) && article.refArticle.pictures != null && article.refArticle.pictures.size() > 0) {
					ArticlePictureBean pic = article.refArticle.pictures.get(0);
					isBC = pic.isProhibited();
					image = pic.url;
				}
				// 没有封面时使用默认图
				if (StringUtil.isEmpty(image)) {
					// A fixed resource URI stands in when neither a cover nor a picture url
					// exists.
					image = "res:///2130837516";
				}
				if (StringUtil.isEmpty(image)) {
					refImage.setVisibility(View.GONE);
				} else {
					FrescoImageHelper.getImage(image, isBC ? QiniuParam.B_C_M : QiniuParam.C_M, refImage);
					refImage.setVisibility(View.VISIBLE);
				}

				String title = article.refArticle.title;
				// An empty quoted title falls back to the quoted summary.
				if (StringUtil.isEmpty(title)) {
					title = article.refArticle.summary;
				}
				refTitle.setText(title);

				refLayout.setVisibility(View.VISIBLE);
			} else {
				refLayout.setVisibility(View.GONE);
			}

			// Only the first comment is previewed, and only in a community view.
			if (article.comments != null && article.comments.size() > 0 && CommunityView.isCommunityView((BaseView) this.adapter.parentView)) {
				try {
					CommentBean comment = article.comments.get(0);
					String line1 = "";
					if (comment.originComment != null && comment.originComment.user != null) {
						// A reply shows "name回复name: " with both names in gray; a plain comment
						// shows only the author's name. The content is added after this line.
						line1 = "<font color='#999999'>" + comment.user.nickname + "</font>回复" + "<font color='#999999'>" + comment.originComment.user.nickname + ": </font>";
					} else {
						line1 = "<font color='#999999'>" + comment.user.nickname + ": </font>";
					}
					// The comment content goes through toHtmlText before the string is parsed with
					// Html.fromHtml.
					String line2 = line1 + StringUtil.toHtmlText(comment.content);
					Spanned ss = Html.fromHtml(line2);
					commentContentText.setText(ss);
					commentLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					// Any failure while building the preview, such as a comment without a user,
					// hides the section instead of showing part of it.
					commentLayout.setVisibility(View.GONE);
				}
			} else {
				commentLayout.setVisibility(View.GONE);
			}

			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.GONE);
		}
	}

	// 绑定图片
	private void bindPictures() {
		// No pictures hides the single image, the grid and the count.
		if (article == null || article.pictures == null || article.pictures.size() == 0){
			multiImageLayout.setVisibility(View.GONE);
			singleImage.setVisibility(View.GONE);
			imageCountText.setVisibility(View.GONE);
			return;
		}
			

		// Rebuilt on every bind, so openPicture always reads the list of the current article.
		pictureUrls = new ArrayList<String>();
		for (ArticlePictureBean pic : article.pictures) {
			if (pic != null && !StringUtil.isEmpty(pic.url)) {
				if (pic.isProhibited()) {
					// 不能全屏查看的图片用空串占位
					pictureUrls.add("");
				} else {
					pictureUrls.add(pic.url);
				}
			}
		}

		// The check uses the size of article.pictures, not pictureUrls, so one picture with an
		// empty url still takes the single-image path.
		if (article.pictures.size() == 1) {
			ArticlePictureBean pic = article.pictures.get(0);
			// Prohibited pictures load with B_C_M and the others with C_M. bg_fresco_image is the
			// default while an image loads.
			FrescoParam param = new FrescoParam(pic.url, pic.isProhibited() ? QiniuParam.B_C_M : QiniuParam.C_M);
			param.DefaultImageID = R.drawable.bg_fresco_image;
			FrescoImageHelper.getImage(param, singleImage, null);
			// The tap handler reads the picture from the tag and opens the viewer only for
			// pictures that are not prohibited.
			singleImage.setTag(pic);
			singleImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						ArticlePictureBean pic = (ArticlePictureBean) v.getTag();
						if (pic != null && !pic.isProhibited()) {
							openPicture(pic.url);
						}
					} catch (Exception e) {
					}
				}

			});
			// Images are clickable when the adapter is not a RecommendAdapter; otherwise they
			// follow its showHeader flag.
			boolean isCommunity = true;
			if (adapter != null && adapter instanceof RecommendAdapter) {
				isCommunity = ((RecommendAdapter) adapter).showHeader;
			}
			singleImage.setClickable(isCommunity);
			singleImage.setVisibility(View.VISIBLE);
			multiImageLayout.setVisibility(View.GONE);
			imageCountText.setVisibility(View.GONE);
		} else {
			// Each grid child i shows picture i. Children past the last picture become INVISIBLE,
			// so they keep their space; for example, two pictures leave the third child empty if
			// the layout has three.
			for (int i = 0; i < multiImageLayout.getChildCount(); i++) {
				FrescoImageView image = (FrescoImageView) multiImageLayout.getChildAt(i);
				if (i <= article.pictures.size() - 1) {
					ArticlePictureBean pic = article.pictures.get(i);
					FrescoParam param = new FrescoParam(pic.url, pic.isProhibited() ? QiniuParam.B_C_M : QiniuParam.C_M);
					param.DefaultImageID = R.drawable.bg_fresco_image;
					FrescoImageHelper.getImage(param, image, null);
					image.setVisibility(View.VISIBLE);
					image.setTag(pic);
					image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								ArticlePictureBean pic = (ArticlePictureBean) v.getTag();
								if (pic != null && !pic.isProhibited()) {
									openPicture(pic.url);
								}
							} catch (Exception e) {
							}
						}

					});

					boolean isCommunity = true;
					if (adapter != null && adapter instanceof RecommendAdapter) {
						isCommunity = ((RecommendAdapter) adapter).showHeader;
					}
					image.setClickable(isCommunity);
				} else {
					image.setVisibility(View.INVISIBLE);
				}
			}

			singleImage.setVisibility(View.GONE);
			multiImageLayout.setVisibility(View.VISIBLE);
			// More than three pictures adds a count label with the full total; for example, five
			// pictures show "5" even though only the grid children are filled.
			if (article.pictures.size() > 3) {
				imageCountText.setText("" + article.pictures.size());
				imageCountText.setVisibility(View.VISIBLE);
			} else {
				imageCountText.setVisibility(View.GONE);
			}
		}
	}

	// 打开大图浏览，跳过不能全屏查看的图片
	public void openPicture(String url) {
		// The empty placeholders are removed, so the viewer only pages through pictures that can
		// be opened.
		ArrayList<String> noProhibitedPictures = new ArrayList<String>();
		for (String pic : pictureUrls) {
			if (!StringUtil.isEmpty(pic)) {
				noProhibitedPictures.add(pic);
			}
		}
		// indexOf gives -1 when the url is not in the list, and max turns that into 0. For
		// example, with pictureUrls ["a","","c"], tapping c gives the list ["a","c"] and index 1.
		int index = Math.max(noProhibitedPictures.indexOf(url), 0);
		// The cell's Context is cast to Activity, so the cell must be created with an Activity
		// context.
		ViewGT.showBrowsePicturesDialog((Activity) getContext(), noProhibitedPictures, index, 3, article);
	}
}
