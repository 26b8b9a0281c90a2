/*
 * Renders one user-generated article as a list row and handles taps on its parts. The adapter
 * calls setKeyword and then bindItem for each row; bindItem fills the author header, title or
 * description, counts and topic, calls bindPictures for the image area, and sets up the
 * quoted-article card. Static listener classes each hold a reference to the cell and read its
 * current article, so they can be created once and still act on whatever was bound last. A praise
 * tap sends an API request guarded by the shared praiseInProgress flag, and PraiseResponse updates
 * the captured bean and, only if the cell still shows it, the praise text.
 */
package com.zenrafen.android.cell.resource;

import android.app.Activity;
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
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.mine.MyFavoriteView;
import com.zenrafen.android.view.mine.subpage.MyCreateArticleView;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.ViewController;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Article;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.widget.ToastHelper;

/**
 * A row view reused by list adapters; keyword highlighting uses the value set by setKeyword before
 * the next bindItem call.
 */
public class ArticleUgcCell extends LinearLayout implements LightKeywordCell, ListCell {
	public ArticleUgcCell(Context context) {
		super(context);
		// Field initializers, including the listener fields, run after super() returns and before
		// this call, so init can attach listeners that already exist.
		init();
	}

	// 绑定控件
	private void bindViews() {
		// 作者
		this.noUserHeaderLayout = findViewById(R.id.layout_no_userheader);
		// These lookups need the layout from init to be inflated first, or every findViewById
		// returns null.
		this.userAvatar = (FrescoImageView) findViewById(R.id.fiv_user_avatar);
		this.vUserTagIcon = (ImageView) findViewById(R.id.iv_vuser_tag);
		this.userNameText = (TextView) findViewById(R.id.tv_user_name);
		this.userMedalImage = (FrescoImageView) findViewById(R.id.fiv_user_medal);
		this.userLayout = (RelativeLayout) findViewById(R.id.layout_user);

		this.titleText = (TextView) findViewById(R.id.tv_title);
		this.extendText = (TextView) findViewById(R.id.btn_title_extend);
		this.descText = (TextView) findViewById(R.id.tv_des);
		this.singleImage = (FrescoImageView) findViewById(R.id.fiv_image_only_one);
		this.threeImageLayout = (LinearLayout) findViewById(R.id.layout_threeimage);
		this.imageCountText = (TextView) findViewById(R.id.tv_img_count);
		// 转发文章卡片
		this.coverImage = (FrescoImageView) findViewById(R.id.card_fiv_cover);
		this.cardTitleText = (TextView) findViewById(R.id.card_tv_title);
		this.quoteCardLayout = (LinearLayout) findViewById(R.id.quote_article_card_in_item);

		this.topicsText = (TextView) findViewById(R.id.tv_topics);
        this.timeText = (TextView) findViewById(R.id.tv_time);

		this.commentCountText = (TextView) findViewById(R.id.tv_comment_bottom);
		this.praiseCountText = (TextView) findViewById(R.id.tv_praise_bottom);
        this.moreMenuIcon = (ImageView) findViewById(R.id.iv_menu_bottom);
		this.bottomStatLayout = (LinearLayout) findViewById(R.id.layout_articlecell_bottom_stat);
		
		this.bottomLineTen = findViewById(R.id.item_bottom_line_10);
		this.bottomLineOne = findViewById(R.id.item_bottom_line_1);
		this.bottomLineTransparent = findViewById(R.id.item_bottom_line_5_transparent);
		this.bottomLineLayout = (RelativeLayout) findViewById(R.id.item_bottom_line);
        
	}

	/**
	 * Shows one large image for a single picture, or fills the grid slots for more, and rebuilds
	 * pictureUrls for previewPicture.
	 */
	private void bindPictures() {
		if (article == null || article.pictures == null || article.pictures.size() == 0) {
			threeImageLayout.setVisibility(View.GONE);
			singleImage.setVisibility(View.GONE);
			imageCountText.setVisibility(View.GONE);
			return;
		}

		// Pictures with an empty url are skipped and prohibited ones are stored as "", so [a,
		// prohibited b, c] gives [a, "", c]; previewPicture later drops the "" entries.
		pictureUrls = new ArrayList<String>();
		for (ArticlePictureBean pic : article.pictures) {
			if (pic != null) {
				if (StringUtil.isEmpty(pic.url))
					continue;

				if (pic.isProhibited()) {
					pictureUrls.add("");
					continue;
				}
				pictureUrls.add(pic.url);
			}
		}

		if (article.pictures.size() == 1) {
            ArticlePictureBean bean = article.pictures.get(0);
            // A prohibited picture is loaded with B_C_L instead of C_L, and the grid uses B_C_M
            // instead of C_M.
            FrescoParam param = new FrescoParam(bean.url, bean.isProhibited() ? QiniuParam.B_C_L : QiniuParam.C_L);
            param.DefaultImageID = R.drawable.def_image;
			FrescoImageHelper.getImage(param, singleImage, null);
			// The bean in the tag is what SingleImageClickListener reads to decide whether to
			// preview.
			singleImage.setTag(bean);
			singleImage.setOnClickListener(new SingleImageClickListener(this));
            // Taps on images are enabled unless the hosting ResourceAdapter has showTags set to
            // false; other adapters leave them clickable.
            boolean logResult = true;
            if (adapter != null && adapter instanceof ResourceAdapter) {
                logResult = ((ResourceAdapter) adapter).showTags;
            }
            singleImage.setClickable(logResult);
			singleImage.setVisibility(View.VISIBLE);
			threeImageLayout.setVisibility(View.GONE);
			imageCountText.setVisibility(View.GONE);
		} else {
			// Each child of the grid layout is a slot; slot i shows picture i while i is within
			// the list, e.g. 2 pictures fill slots 0 and 1.
			for (int i = 0; i < threeImageLayout.getChildCount(); i++) {
				FrescoImageView imageView = (FrescoImageView) threeImageLayout.getChildAt(i);

				if (i <= article.pictures.size() - 1) {
					// 加载图片
                    ArticlePictureBean picture = article.pictures.get(i);
                    FrescoParam param = new FrescoParam(picture.url, picture.isProhibited() ? QiniuParam.B_C_M : QiniuParam.C_M);
                    param.DefaultImageID = R.drawable.def_image;
                    FrescoImageHelper.getImage(param, imageView, null);
                    imageView.setVisibility(View.VISIBLE);
					imageView.setTag(picture);
                    imageView.setOnClickListener(new GridImageClickListener(this));
                    boolean logResult2 = true;
                    if (adapter != null && adapter instanceof ResourceAdapter) {
                        logResult2 = ((ResourceAdapter) adapter).showTags;
                    }
                    imageView.setClickable(logResult2);
                } else {
					// INVISIBLE rather than GONE keeps the empty slot's space, so filled slots
					// keep their width.
					imageView.setVisibility(View.INVISIBLE);
				}
			}
            singleImage.setVisibility(View.GONE);
			threeImageLayout.setVisibility(View.VISIBLE);
			// With 5 pictures the grid shows its slots and the text reads "共5张"; with 3 or fewer
			// the count text is hidden.
			if (article.pictures.size() > 3) {
				imageCountText.setText("共" + article.pictures.size() + "张");
				imageCountText.setVisibility(View.VISIBLE);
			} else {
                imageCountText.setVisibility(View.GONE);
			}
		}
	}
	
	protected void init() {
		// Because a non-null root is passed, the layout is attached to this cell and the returned
		// root is the cell itself, so hiding rootView hides the whole row.
		rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cell_article_ugc, this);
		bindViews();
		// 变量赋值
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) descText.getLayoutParams();
		// Keeps the description's top margin as set in the layout XML.
		descTopMargin = params.topMargin;

		// These listeners are attached once here rather than per bind, which works because they
		// read the cell's current article when tapped.
		quoteCardLayout.setOnClickListener(quoteClickListener);
		praiseCountText.setOnClickListener(praiseClickListener);
		extendText.setOnClickListener(extendClickListener);
		imageCountText.setVisibility(View.GONE);
	}

	ViewGroup rootView;

	/**
	 * The last bound list item; the favorite host's more menu receives it as the tag.
	 */
	ListStateItem listItem;
	/**
	 * Set only when the adapter passed to bindItem is an RDBaseAdapter; its parentView decides the
	 * more menu.
	 */
	RDBaseAdapter adapter;

	ArticleBean article;
    /**
     * Filled by bindPictures, one entry per picture with a non-empty url and "" for prohibited
     * ones.
     */
    ArrayList<String> pictureUrls;
    String keyword;

	/**
	 * Binds an item wrapped in a ListStateItem; the adapter's flags decide whether the author,
	 * topic and image taps are shown or enabled.
	 */
	@Override
	public void bindItem(Object data, final int position, BaseAdapter adapter) {
        ResourceAdapter myAdapter = null;
		if (adapter != null && adapter instanceof RDBaseAdapter) {
			this.adapter = (RDBaseAdapter) adapter;
            if (adapter instanceof ResourceAdapter) {
                myAdapter = (ResourceAdapter) this.adapter;
            }
        }

		// article is only replaced when the item holds an ArticleBean, so otherwise the previously
		// bound article remains in the field.
		if (data != null && data instanceof ListStateItem) {
			listItem = (ListStateItem) data;
			if (listItem.data != null && listItem.data instanceof ArticleBean) {
				article = (ArticleBean) listItem.data;
			}
            if (article != null) {
                String time = TimeUtil.formatTime(article.publishTime);
                timeText.setText("" + time);
                timeText.setVisibility(VISIBLE);
            }
        }

		// With no article the whole row collapses to GONE and nothing else is bound.
		if (article == null) {
			rootView.setVisibility(View.GONE);
			return;
		}
        
        // When the adapter's showAuthor is false the author header is swapped for the no-header
        // layout.
        if (myAdapter != null) {
            if (!myAdapter.showAuthor) {
                userLayout.setVisibility(View.GONE);
                noUserHeaderLayout.setVisibility(View.VISIBLE);
            }
        }

		// The author fields are filled only while the header is visible, so a hidden header is
		// skipped entirely.
		if (userLayout.getVisibility() == View.VISIBLE) {
			if (article.user != null) {
                FrescoImageHelper.getAvatar_M(article.user.avatar, userAvatar);
                userNameText.setText(article.user.nickname);
                MedalBean medal = article.user.getShowMedal();
                if (medal != null) {
                    FrescoParam param = new FrescoParam(medal.icon, QiniuParam.C_S);
                    FrescoImageHelper.getImage(param, userMedalImage, null);
                    userMedalImage.setVisibility(View.VISIBLE);
                } else {
                    userMedalImage.setVisibility(View.GONE);
                }
                userAvatar.setOnClickListener(userClickListener);
                userNameText.setOnClickListener(userClickListener);
                // 加V显示
                if (article.user.userType == 4) {
                    vUserTagIcon.setVisibility(View.VISIBLE);
                } else {
                    vUserTagIcon.setVisibility(View.GONE);
                }
			} else {
                // A missing user clears the avatar, name, medal and tag icon, so a reused row
                // shows nothing from its previous author.
                FrescoImageHelper.getAvatar_M("", userAvatar);
                userNameText.setText("");
                userMedalImage.setVisibility(View.GONE);
                vUserTagIcon.setVisibility(View.GONE);
			}
        }

		// 部分视图隐藏或显示
		if (article.contentType == 3) {
            // For contentType 3 the body text is shown in the title view and the separate
            // description is hidden.
            descText.setVisibility(View.GONE);
            titleText.setMaxLines(5);
            if (!StringUtil.isEmpty(keyword)) {
                // The keyword matches are highlighted in colour #ED5E31; an empty keyword leaves
                // the text plain.
                titleText.setText(StringUtil.highlight(article.content, keyword, "#ED5E31"));
            } else {
                titleText.setText(article.content);
            }
			// The line count is only known after layout, so it is checked in a posted runnable;
			// max lines is set to 5 first so the count can exceed 4.
			titleText.post(new TitleLineCount(this));
        } else {
            if (!StringUtil.isEmpty(keyword)) {
                titleText.setText(StringUtil.highlight(article.title, keyword, "#ED5E31"));
            } else {
                titleText.setText(article.title);
            }
            // Other content types show at most two title lines with no expand button, and the
            // description only when content is non-empty.
            titleText.setMaxLines(2);
            extendText.setVisibility(View.GONE);
			if (!StringUtil.isEmpty(article.content)) {
                if (!StringUtil.isEmpty(keyword)) {
                    descText.setText(StringUtil.highlight(article.content, keyword, "#ED5E31"));
                } else {
                    descText.setText(article.content);
                }
                descText.setVisibility(View.VISIBLE);
            } else {
				descText.setVisibility(View.GONE);
			}
		}
		
		// Both counts are read from article.stat, so every bound article needs a stat object.
		commentCountText.setText(StringUtil.formatCount((double) article.stat.commentCount));
		praiseCountText.setText(StringUtil.formatCount((double) article.stat.upCount));
		// The selected state of the praise view mirrors whether the user already praised this
		// article.
		praiseCountText.setSelected(article.isUp);

        // The topic label depends on the adapter's showComments flag; only the first topic is
        // shown, wrapped in # signs.
        boolean isTopicVisible = false;
        if (myAdapter != null) {
            isTopicVisible = myAdapter.showComments;
        }
        if (isTopicVisible && article.topics != null && article.topics.size() > 0) {
            TopicBean topic = article.topics.get(0);
            topicsText.setText("#" + topic.title + "#");
            topicsText.setTag(topic);
            topicsText.setOnClickListener(topicClickListener);

			topicsText.setVisibility(View.VISIBLE);
		} else {
            topicsText.setText("");
            topicsText.setVisibility(View.GONE);
		}
		
		// Runs after the text is bound, and needs article to be set, which the check above
		// ensures.
		bindPictures();

		// 转发文章卡片
		if (article.refArticle != null && article.contentType == 3) {
			// The quote card appears only for contentType 3 with a referenced article; its cover
			// comes from coverImg, else from that article's first picture.
			String picUrl = article.refArticle.coverImg;
            // Holds the first picture's isProhibited() result and picks B_C_M over C_M for the
            // cover.
            boolean isAllowed = false;
			if (StringUtil.isEmpty(picUrl)) {
				if (article.refArticle.pictures != null && article.refArticle.pictures.size() > 0) {
                    ArticlePictureBean picture = article.refArticle.pictures.get(0);
					isAllowed = picture.isProhibited();
                    picUrl = picture.url;
                }
            }
			if (StringUtil.isEmpty(picUrl)) {
                picUrl = "res:///2130837535";
			}
			if (StringUtil.isEmpty(picUrl)) {
                coverImage.setVisibility(View.GONE);
            } else {
                FrescoImageHelper.getImage(picUrl, isAllowed ? QiniuParam.B_C_M : QiniuParam.C_M, coverImage);
                coverImage.setVisibility(View.VISIBLE);
            }

			// When the referenced article has no title, its content is shown on the card.
			String title = article.refArticle.title;
			if (StringUtil.isEmpty(article.refArticle.title)) {
				title = article.refArticle.content;
			}
			cardTitleText.setText(title);

			quoteCardLayout.setVisibility(View.VISIBLE);
		} else {
            quoteCardLayout.setVisibility(View.GONE);
		}

		// The more menu shows only under MyCreateArticleView or MyFavoriteView hosts. The tag
		// carries what the host's listener reads (the article, or the ListStateItem) to know
		// which item was tapped.
		if (this.adapter != null && this.adapter.parentView != null) {
			if (this.adapter.parentView instanceof MyCreateArticleView) {
				// 自己的创作
                moreMenuIcon.setTag(article);
				moreMenuIcon.setVisibility(View.VISIBLE);
				MyCreateArticleView createMenu = (MyCreateArticleView) this.adapter.parentView;
                moreMenuIcon.setOnClickListener(createMenu.deleteClickListener);
			} else if (this.adapter.parentView instanceof MyFavoriteView) {
				// 自己的收藏
                moreMenuIcon.setTag(listItem);
				moreMenuIcon.setVisibility(View.VISIBLE);
				MyFavoriteView favoriteView = (MyFavoriteView) this.adapter.parentView;
                moreMenuIcon.setOnClickListener(favoriteView.moreClickListener);
            } else {
                moreMenuIcon.setVisibility(View.GONE);
            }
        } else {
            moreMenuIcon.setVisibility(View.GONE);
        }
        
        // An earlier bind may have set the row to GONE, so it is made visible again on every
        // successful bind.
        rootView.setVisibility(View.VISIBLE);
    }

	private View.OnClickListener extendClickListener = new ExtendClickListener(this);

	OnClickListener userClickListener = new UserClickListener(this);

	private View.OnClickListener topicClickListener = new TopicClickListener(this);

	private View.OnClickListener quoteClickListener = new QuoteClickListener(this);

	/**
	 * Set when a praise request is sent and cleared by PraiseResponse, so taps in between send
	 * nothing.
	 */
	boolean praiseInProgress = false;
	private View.OnClickListener praiseClickListener = new PraiseButtonListener(this);

	@Override
	public void setKeyword(String keyword) {
		// Applies from the next bindItem call; the text already shown is not re-highlighted.
		this.keyword = keyword;
	}

    /**
     * Opens the picture browser over the non-empty urls from the last bindPictures call, starting
     * at the tapped one.
     */
    public void previewPicture(String url) {
        ArrayList<String> pictures = new ArrayList<String>();
        for (String item : pictureUrls) {
            if (!StringUtil.isEmpty(item)) {
                pictures.add(item);
            }
        }

        // With pictureUrls [a, "", c], tapping c gives list [a, c] and index 1.
        int selectedIndex = Math.max(pictures.indexOf(url), 0);// 找不到时取第一张
        // The context must be an Activity, or this cast throws.
        ViewGT.showBrowsePicturesDialog((Activity) getContext(), pictures, selectedIndex, 3, article);
    }

    TextView titleText;
    TextView extendText;
    private TextView descText;

    private RelativeLayout bottomLineLayout;
    private View bottomLineTen;
    private View bottomLineOne;
    private View bottomLineTransparent;

    private RelativeLayout userLayout;
    private View noUserHeaderLayout;
    private FrescoImageView userAvatar;
    private ImageView vUserTagIcon;
    private TextView userNameText;
    private FrescoImageView userMedalImage;

    private FrescoImageView singleImage;
    private LinearLayout threeImageLayout;
    private TextView imageCountText;

    private FrescoImageView coverImage;
    private TextView cardTitleText;
    private LinearLayout quoteCardLayout;

    private LinearLayout bottomStatLayout;
    TextView praiseCountText;
    private TextView commentCountText;
    private ImageView moreMenuIcon;

    private TextView topicsText;
    private TextView timeText;

    /**
     * Stays 0 until init copies the description's layout margin.
     */
    int descTopMargin = 0;

	/**
	 * Posted after binding a contentType 3 item; it limits the title to 4 lines and shows the
	 * expand button when it measured more than 4, e.g. 5 lines shows it and 3 hides it.
	 */
	static class TitleLineCount implements Runnable {
		final ArticleUgcCell cell;

		TitleLineCount(final ArticleUgcCell cell) {
			this.cell = cell;
		}

		public void run() {
			final int lineCount = cell.titleText.getLineCount();
			cell.titleText.setMaxLines(4);
			cell.extendText.setVisibility(lineCount > 4 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Expands the title to unlimited lines and hides the expand button; rapid repeat taps are
	 * ignored.
	 */
	@NBSInstrumented
	static class ExtendClickListener implements View.OnClickListener {
		final ArticleUgcCell cell;

		ExtendClickListener(final ArticleUgcCell cell) {
			this.cell = cell;
		}

		public void onClick(android.view.View v) {
			// Each return path calls onClickEventExit, keeping the enter and exit trace calls
			// paired.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (ClickUtil.isFastClick()) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			try {
				cell.titleText.setMaxLines(Integer.MAX_VALUE);
				cell.extendText.setVisibility(View.GONE);
			} catch (Exception e) {
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	/**
	 * Previews the single image unless its tagged picture is prohibited; unlike the other
	 * listeners it has no fast-click check.
	 */
	@NBSInstrumented
	static class SingleImageClickListener implements android.view.View.OnClickListener {
		final ArticleUgcCell cell;

		SingleImageClickListener(final ArticleUgcCell cell) {
			this.cell = cell;
		}

		public void onClick(android.view.View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			try {
				ArticlePictureBean picture = (ArticlePictureBean) v.getTag();
				if (picture != null && !picture.isProhibited()) {
					String url = picture.url;
					cell.previewPicture(url);
				}

			} catch (Exception e) {
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	@NBSInstrumented
	static class GridImageClickListener implements View.OnClickListener {
		final ArticleUgcCell cell;

		GridImageClickListener(final ArticleUgcCell cell) {
			this.cell = cell;
		}

		/**
		 * Grid-slot tap. The tag is the ArticlePictureBean set in bindPictures. Pictures with isAllowed()
		 * true do nothing, and exceptions are swallowed.
		 */
		public void onClick(android.view.View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			try {
				ArticlePictureBean picture = (ArticlePictureBean) v.getTag();
				if (picture != null && !picture.isProhibited()) {
					String url = picture.url;
					cell.previewPicture(url);
				}
			} catch (Exception e) {
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	/**
	 * Opens the author's profile from the avatar or the name, but only when the bound article has
	 * a user with a non-empty userId.
	 */
	@NBSInstrumented
	static class UserClickListener implements android.view.View.OnClickListener {
		final ArticleUgcCell cell;

		UserClickListener(final ArticleUgcCell cell) {
			this.cell = cell;
		}

		public void onClick(android.view.View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (ClickUtil.isFastClick()) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			switch (v.getId()) {
				case R.id.fiv_user_avatar:
				case R.id.tv_user_name:
					if (cell.article != null && cell.article.user != null && !StringUtil.isEmpty(cell.article.user.userId)) {
						// The context is cast to ViewController here with no try block, so a
						// context of another type throws.
						ViewGT.openUserInfo((ViewController) cell.getContext(), cell.article.user);
					}
					break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	@NBSInstrumented
	static class TopicClickListener implements View.OnClickListener {
		final ArticleUgcCell cell;

		TopicClickListener(final ArticleUgcCell cell) {
			this.cell = cell;
		}

		/**
		 * The tag is the TopicBean set in bindItem. The context is cast to ViewController, and any
		 * failure, including a bad cast, is swallowed silently.
		 */
		public void onClick(android.view.View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (ClickUtil.isFastClick()) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			try {
				TopicBean topic = (TopicBean) v.getTag();
				ViewGT.openTopic((ViewController) cell.getContext(), topic);
			} catch (Exception e) {
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	/**
	 * Opens the referenced article; the context is cast to ViewController and any failure is
	 * swallowed.
	 */
	@NBSInstrumented
	static class QuoteClickListener implements View.OnClickListener {
		final ArticleUgcCell cell;

		QuoteClickListener(final ArticleUgcCell cell) {
			this.cell = cell;
		}

		public void onClick(android.view.View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (ClickUtil.isFastClick()) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			try {
				if (cell.article != null && cell.article.refArticle != null) {
					ViewGT.openArticleDetails((ViewController) cell.getContext(), cell.article.refArticle);
				}
			} catch (Exception e) {
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	/**
	 * Toggles the praise state: rapid taps, logged-out users (after requireLogin) and an unbound
	 * cell are skipped before any request is made.
	 */
	@NBSInstrumented
	static class PraiseButtonListener implements android.view.View.OnClickListener {
		final ArticleUgcCell cell;

		PraiseButtonListener(final ArticleUgcCell cell) {
			this.cell = cell;
		}

		public void onClick(android.view.View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (ClickUtil.isFastClick()) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (!UserMgr.requireLogin(cell.getContext(), null)) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (cell.article == null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			try {
				// Only one praise request per cell runs at a time; the flag is cleared in
				// PraiseResponse.
				if (!cell.praiseInProgress) {
					cell.praiseInProgress = true;
					final ArticleBean bean = cell.article;
					// The request asks for the opposite of the current state, and the event is
					// logged as "add" or "del" to match.
					boolean isUp = !bean.isUp;
					DLOG.onEvent(UMConstant.ArticlePraiseClick, (isUp ? "add" : "del"));
					// The bean is captured at tap time, so the response updates that article even
					// if the cell is rebound meanwhile.
					API_Article.praise(bean.articleId, isUp, new PraiseResponse(this, bean, isUp));
				}
			} catch (Exception e) {
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	/**
	 * Applies the result of a praise request to the article it was sent for.
	 */
	static class PraiseResponse implements JSONResponse {
		final PraiseButtonListener outer;
		final ArticleBean article;
		final boolean praised;

		PraiseResponse(PraiseButtonListener clickListener, ArticleBean article, boolean praised) {
			this.outer = clickListener;
			this.article = article;
			this.praised = praised;
		}

		public void onResponse(JSONObject response, int errorCode, String errorMsg, boolean isFromCache) {
			// Cleared before any check, so a failed request still allows another tap.
			outer.cell.praiseInProgress = false;
			// A null response or an errorCode other than 0, 507 or 508 shows errorMsg and leaves
			// the article unchanged.
			if (response == null || (errorCode != 0 && errorCode != 507 && errorCode != 508)) {
				ToastHelper.show(errorMsg);
				return;
			}
			article.isUp = praised;
			// The count moves by one in the requested direction and is kept at zero or above:
			// upCount 0 with an un-praise gives -1, reset to 0.
			article.stat.upCount = article.stat.upCount + (praised ? 1 : -1);
			if (article.stat.upCount < 0)
				article.stat.upCount = 0;
			// The view is updated only if the cell still shows this article, since a reused row
			// may now hold another one.
			if (article.equals(outer.cell.article)) {
				outer.cell.praiseCountText.setText(StringUtil.formatCount((double) article.stat.upCount));
				outer.cell.praiseCountText.setSelected(article.isUp);
			}
			// The change is broadcast with the praise state as 1 or 0 and the article id, so other
			// screens can update.
			EventManager.getInstance()
					.sendEvent(8196, praised ? 1 : 0, 0, article.articleId);
		}
	}
}
