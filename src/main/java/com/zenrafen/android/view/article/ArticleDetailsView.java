/*
 * Shows one article as a scrolling list: header views for the title, an optional embedded web
 * page, text, images, quote, praise and topics, followed by a tabbed comment section fed by an
 * adapter. loadData requests the article, and articleResponse binds it into the headers. On a
 * network (non-cache) reply it also requests the first page of both hot and latest comments, whose
 * responses fill two lists and call refreshComments to rebuild the adapter rows for the tab that
 * listStateItem.state selects. Scrolling animates the title bar between two looks, and the bottom
 * bar and share button drive favorite, reply, copy-link and report actions. init must run first,
 * since it binds the views and creates the headers and listStateItem that every later callback
 * reads.
 */
package com.zenrafen.android.view.article;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ArticleDetailsAdapter;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.articleinfo.ArticleImageGridContent;
import com.zenrafen.android.cell.articleinfo.ArticleNeedPraiseCell;
import com.zenrafen.android.cell.articleinfo.ArticleQuoteHeader;
import com.zenrafen.android.cell.articleinfo.ArticleTextContent;
import com.zenrafen.android.cell.articleinfo.ArticleTitleHeader;
import com.zenrafen.android.cell.articleinfo.ArticleTopicsHeader;
import com.zenrafen.android.cell.articleinfo.CommentSubTitleCell;
import com.zenrafen.android.dialog.ActionSheet;
import com.zenrafen.android.dialog.BaseDialog.OnActionSheetSelected;
import com.zenrafen.android.dialog.MultiShareDialog;
import com.zenrafen.android.dialog.MultiShareDialog.ItemBean;
import com.zenrafen.android.dialog.ShareDialog.ShareObj;
import com.zenrafen.android.logic.CacheMgr;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.api.API_Comment;
import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.comment.CommentBtnClickListener;
import com.zenrafen.android.view.web.AppWebView;
import com.zenrafen.android.view.web.GbWebChromeClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.recycler.BaseRecyclerAdapter;

public class ArticleDetailsView extends BaseListView {
	public ArticleBean article;
	/**
	 * Holds only the comment section: the tab row (listStateItem) and then comment or placeholder
	 * rows. The article itself lives in ListView header views, not here.
	 */
	ArticleDetailsAdapter adapter = new ArticleDetailsAdapter(getContext());
	/**
	 * The tab row item. Its state picks the visible tab (2 for hot, 1 for latest), and its extra
	 * carries the current article. It is created in init and read by every response handler, so
	 * none of them may run before init.
	 */
	ListStateItem listStateItem;
	ArrayList<CommentBean> hotComments = new ArrayList<CommentBean>(); // 热门评论
	ArrayList<CommentBean> latestComments = new ArrayList<CommentBean>();// 最新评论
	/**
	 * Totals reported by the server; each is compared with page * pageSize to decide whether
	 * another page exists.
	 */
	long hotTotal = 0;
	long latestTotal = 0;
	boolean hasMoreHot = false;
	boolean hasMoreLatest = false;
	/**
	 * Next page to request for each tab. A response advances it only when more pages remain, so
	 * after the last page it keeps pointing at that page.
	 */
	int hotPage = 1;
	int latestPage = 1;
	int pageSize = 20;

	/**
	 * Registered for event type 8194 in init and removed in onDetachedFromWindow. A CommentBean
	 * for the same article id is counted, appended to the end of the hot list, put first in the
	 * latest list, and the rows are rebuilt at once without a new request. Exceptions are
	 * swallowed, so a malformed event is ignored.
	 */
	EventListener eventListener = new EventListener() {

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Object data) {
			switch (eventType) {
			case 8194:
				try {
					if (data != null && data instanceof CommentBean) {
						CommentBean com = (CommentBean) data;
						if (com.article != null
								&& !StringUtil.isEmpty(com.article.articleId)
								&& article != null
								&& !StringUtil.isEmpty(article.articleId)
								&& article.articleId.equals(com.article.articleId)) {
							article.stat.commentCount++;
							hotComments.add(com); // 添加到热回复
							latestComments.add(0, com); // 最上插入最新回复
							refreshComments();
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
			default:
				break;
			}
		}

	};

	/**
	 * Set and cleared around the synchronous openCommentTalk call, so it only blocks a click that
	 * re-enters during that call.
	 */
	boolean commentBusy = false;

	CommentBtnClickListener commentClickListener = new CommentBtnClickListener() {

		@Override
		public void onReplyClick(CommentBean comment) {
			// Fast repeated taps are dropped, and opening the publish screen waits until
			// requireLogin reports a logged-in user.
			if (ClickUtil.isFastClick()) {
				return;
			}
			if (UserMgr.requireLogin(getContext(), null)) {
				ViewGT.openCommentPublish(getController(), ArticleDetailsView.this.article, comment);
			}
		}

		@Override
		public void onCommentClick(CommentBean comment) {
			if (!commentBusy) {
				commentBusy = true;
				ViewGT.openCommentTalk(getController(), comment);
				commentBusy = false;
			}
		}
	};

	AppWebView webView; // 内嵌网页视图
	RelativeLayout webContainer;
	int webProgress = 0;
	boolean webLoading = false;

	/**
	 * Hides the loading state once the embedded page is far enough along. Only the first trigger
	 * counts, because each path clears webLoading. onJsProgress ends loading by showing LoadErr
	 * instead.
	 */
	GbWebChromeClient.WebViewProgressListener webProgressListener = new GbWebChromeClient.WebViewProgressListener() {
		@Override
		public void onReady() {
			webLoading = false;
			hideContentState();
		}

		@Override
		public void onJsProgress(int errorCode) {
			webLoading = false;
			showContentState(ContentStateType.LoadErr, 0, null);
		}

		@Override
		public void onProgressChanged(int progress) {
			if (!webLoading) {
				return;
			}
			// For example, progress 75 hides the state after 300 ms, while progress 90 hides it
			// immediately. Values under 70 keep it showing.
			if (progress >= 70) {// 大于70%基本上就可以显示出来了
				webLoading = false;
				if (progress < 85) {
					postDelayed(new Runnable() {

						@Override
						public void run() {
							hideContentState();
						}
					}, 300);
				} else {
					hideContentState();
				}
			}
		}
	};

	private TextView contentTitleView;
	private ImageView backButton;
	private ImageView shareButton;
	private LinearLayout titleBar;
	private View titleBarBackground;
	PtrListLayout pullLayout;
	private ListView listView2;
	private RelativeLayout footerLayout2;
	private RelativeLayout inputLayout;
	private TextView commentButton;
	ImageView favoriteButton;
	private ImageView menuButton;
	private FrameLayout contentFrame;
	private LinearLayout bottomBar;

	ArticleTitleHeader titleHeader;
	@SuppressWarnings("rawtypes")
	ArticleTextContent textContent;
	@SuppressWarnings("rawtypes")
	ArticleImageGridContent imageGrid;
	@SuppressWarnings("rawtypes")
	ArticleQuoteHeader quoteHeader;
	@SuppressWarnings("rawtypes")
	ArticleNeedPraiseCell praiseCell;
	ArticleTopicsHeader topicsHeader;

	/**
	 * Offers a single report entry for a comment. Choosing it asks for login and then sends the
	 * report, with one toast for success and another for any failure.
	 */
	public void showReportMenu(final CommentBean bean) {
		List<Object[]> menus = new ArrayList<Object[]>();
		menus.add(new Object[] { "举报", 1 });
		ActionSheet sheet = new ActionSheet(getContext(), menus,
				new OnActionSheetSelected() {

					@Override
					public void onSelected(int which) {
						switch (which) {
						case 1:
							if (UserMgr.requireLogin(getContext(), null)) {
								API_Comment.report(bean.commentId,
										new JSONResponse() {

											@Override
											public void onResponse(JSONObject result,
													int responseCode,
													String errMsg,
													boolean fromCache) {
												if (result != null
														&& responseCode == 0) {
													ToastHelper
															.show("阿明已经接到你的举报，非常感谢~");
												} else {
													ToastHelper.show(RT
															.getString(2131427363));
												}
											}

										});
							}
							break;
						default:
							break;
						}
					}
				});
		sheet.show();

	}

	public ArticleDetailsView(Context context, ViewParam viewParam) {
		super(context, viewParam);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Pull-down never starts; the pull layout is used only for loading more at the bottom.
		return false; // 禁用下拉刷新
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frameLayout) {

	}

	/**
	 * Requests the next page for whichever tab is showing, using comment type 2 for hot and 1 for
	 * latest. The page counter was already advanced by the previous response.
	 */
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		if (listStateItem.state == 2) {
			API_Article.getComments(article.articleId,
					2, hotPage, pageSize,
					hotCommentsResponse, false, false);
		} else {
			API_Article.getComments(article.articleId,
					1, latestPage, pageSize,
					latestCommentsResponse, false, false);
		}
	}

	/**
	 * Set by the first cached reply. Afterward, a plain load failure keeps the cached content on
	 * screen instead of showing an error.
	 */
	boolean networkLoaded = false;

	JSONResponse articleResponse = new JSONResponse() {

		@Override
		public void onResponse(JSONObject result, int responseCode,
				String errMsg, boolean fromCache) {
			// A cached reply with no network shows NetErr and returns before binding, so the
			// cached data is not displayed in that case.
			if (fromCache) {
				networkLoaded = true;
				if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {// 本地加载成功，但是没有网络
					showContentState(ContentStateType.NetErr, 0, null);
					return;
				}
			}
			// Marking the article read is best effort; a failure there does not stop the binding
			// below.
			if (result != null && responseCode == 0) {
				try {
					API_Article.markRead(article.articleId, null);
				} catch (Exception e) {
				}
				try {
					JSONObject data = result.optJSONObject("data");
					if (data != null) {
						String articleId = data.optString("articleId");
						// If the server returns a different article id, the view switches to the
						// new bean, and the tab row's extra is updated so it refers to the same
						// article.
						if (article.articleId.equals(articleId)) {
							article.fillFromJson(data);
						} else {
							ArticleBean ab = new ArticleBean()
									.fillFromJson(data);
							article = ab;
							listStateItem.extra = article;
						}
						bindArticle();
						updateFavoriteIcon();
						refreshComments();

						// 加载评论
						if (!fromCache) {
							hotPage = 1;
							API_Article
									.getComments(article.articleId,
											2,
											hotPage, pageSize, hotCommentsResponse,
											false, false);
							latestPage = 1;
							API_Article.getComments(
									article.articleId,
									1,
									latestPage, pageSize, latestCommentsResponse,
									false, false);
						}

						// While the embedded page is still loading, webProgressListener hides the
						// loading state instead.
						if (!webLoading) {
							hideContentState();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 加载失败
				if (!networkLoaded || responseCode == -2) {
					ContentStateType errType = responseCode == -2 ? ContentStateType.NetErr
							: ContentStateType.LoadErr;
					showContentState(errType, 0, null);
				}
			}
		}
	};

	/**
	 * Pushes the current article into every header view. Web articles (source 1) load the site
	 * page with the user's auth token in the URL. The empty-URL and GONE checks stop the page from
	 * being reloaded on later binds, such as the bind after the network reply that follows a
	 * cached one.
	 */
	final void bindArticle() {
		contentTitleView.setText(article.title);
		titleHeader.bindItem(article, 0, null);
		if (article.source == 1) {// 网页类型帖子
			if (StringUtil.isEmpty(webView.getUrl())
					&& webView.getVisibility() == View.GONE) {// 只加载一次
				webView.setParentView(this);
				String url = API_Serviceinfo.getWebsiteUrl()
						+ "article/detail/" + article.articleId
						+ "?phone=1&UD=" + UserMgr.buildAuthToken();
				webView.loadContent(url);
				webView.setVisibility(View.VISIBLE);
				webLoading = true;
				webView.setWebViewProgressListener(webProgressListener);
			}
		} else {
			// For non-web articles the web view is cleared and hidden only while it is not already
			// visible.
			if (webView.getVisibility() != View.VISIBLE) {
				webView.loadContent("");
				webView.setVisibility(View.GONE);
			}
		}
		textContent.bindItem(article, 0, null);
		imageGrid.bindItem(article, 0, null);
		quoteHeader.bindItem(article, 0, null);
		topicsHeader.setTopics(article.topics);
		praiseCell.bindItem(article, 0, null);
	}

	/**
	 * Rebuilds the comment rows from scratch: the tab row first, then one row per comment of the
	 * selected tab, or a single "暂无回复" placeholder when that list is empty. It also tells the pull
	 * layout whether that tab has more pages, so switching tabs shows the right load-more state.
	 */
	final void refreshComments() {
		adapter.clearItems();
		adapter.addItem(listStateItem);
		ArrayList<CommentBean> list;
		if (listStateItem.state == 2) {
			list = hotComments;
			pullLayout.loadMoreFinish(false,
					hasMoreHot);
		} else {
			list = latestComments;
			pullLayout.loadMoreFinish(false,
					hasMoreLatest);
		}
		if (list != null && list.size() > 0) {
			CommentBean bean;
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				bean = (CommentBean) iterator.next();
				ListStateItem lsi = new ListStateItem<CommentBean>(bean);
				lsi.viewType = ArticleDetailsAdapter.ArticleDetailsItemType.TYPE_COMMENT
						.ordinal();
				adapter.addItem(lsi);
			}
		} else {
			ListStateItem lsi = new ListStateItem<String>(
					"暂无回复");
			lsi.viewType = ArticleDetailsAdapter.ArticleDetailsItemType.TYPE_COMMENT_EMPTY
					.ordinal();
			adapter.addItem(lsi);
		}
		if (adapter.getCount() == 0) {
			applyTransition(0);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Ends the load-more spinner with the previous hasMore value, parses the page, and rebuilds
	 * the rows only when the hot tab is showing. Page 1 replaces the list and later pages append.
	 * For example, with 45 comments: page 1 gives 20 < 45, so hotPage becomes 2; page 2 gives 40 <
	 * 45, so it becomes 3; page 3 gives 60 >= 45, so hasMoreHot is false. A cached reply never
	 * sets hasMoreHot.
	 */
	JSONResponse hotCommentsResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject result,
				int responseCode, String errMsg,
				boolean fromCache
				) {
			if (listStateItem.state == 2) {
				pullLayout.loadMoreFinish(false,
						hasMoreHot);
			}

			try {
				if (result != null && responseCode == 0) {
					if (hotPage == 1) {
						hotComments.clear();
					}
					JSONObject data = result.optJSONObject("data");
					if (data != null) {
						hotTotal = data.optLong("total");
						JSONArray comments = data.optJSONArray("comments");
						if (comments != null) {
							for (int i = 0; i < comments.length(); i++) {
								JSONObject item = comments.optJSONObject(i);
								if (item != null) {
									CommentBean cb = new CommentBean()
											.fillFromJson(item);
									hotComments.add(cb);
								}
							}
						}

					}
					hasMoreHot = hotPage * pageSize < hotTotal && !fromCache ? true
							: false;
					if (hasMoreHot) {
						hotPage++;
					}
					if (listStateItem.state == 2) {// 当前显示热门评论时刷新
						refreshComments();
					}
				} else {
					if (listStateItem.state == 2) {// 当前显示热门评论时刷新
						refreshComments();
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Same paging rules as the hot handler, applied to latestComments and latestPage, and
	 * rebuilding only while the latest tab (state 1) is showing.
	 */
	JSONResponse latestCommentsResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject result,
				int responseCode, String errMsg,
				boolean fromCache
				) {
			if (listStateItem.state == 1) {
				pullLayout.loadMoreFinish(false,
						hasMoreLatest);
			}

			try {
				if (result != null && responseCode == 0) {
					if (latestPage == 1) {
						latestComments.clear();
					}
					JSONObject data = result.optJSONObject("data");
					if (data != null) {
						latestTotal = data.optLong("total");
						JSONArray comments = data.optJSONArray("comments");
						if (comments != null) {
							for (int i = 0; i < comments.length(); i++) {
								JSONObject item = comments.optJSONObject(i);
								if (item != null) {
									CommentBean cb = new CommentBean()
											.fillFromJson(item);
									latestComments.add(cb);
								}
							}
						}
					}
					hasMoreLatest = latestPage * pageSize < latestTotal && !fromCache ? true
							: false;
					if (hasMoreLatest) {
						latestPage++;
					}
					if (listStateItem.state == 1) {// 当前显示最新评论时刷新
						refreshComments();
					}
				} else {
					if (listStateItem.state == 1) {// 当前显示最新评论时刷新
						refreshComments();
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Header rows added with addHeaderView(View) carry null data, so clicks on them fall through.
	 * The placeholder row opens the publish screen, and a comment row opens the report menu.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListStateItem item = (ListStateItem) parent.getAdapter().getItem(
					position);
			if (item != null) {
				// viewType holds an ordinal of ArticleDetailsItemType, so it is turned back into
				// the enum by index.
				switch (ArticleDetailsAdapter.ArticleDetailsItemType.values()[item.viewType]) {
				case TYPE_COMMENT_EMPTY:// 没有评论时点击跳转
					ViewGT.openCommentPublish(
							getController(), article, null);
					break;
				case TYPE_COMMENT:// 被点击的评论数据
					try {
						CommentBean comment = (CommentBean) item.data;
						showReportMenu(comment);
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Builds the dialog's extra items with ids 0, 1 and 2. Report is added last, so each item's
	 * list position matches the entry in the items list read by the click handler. When hasMenu is
	 * false the dialog gets no items and no item listener.
	 */
	public void showShareDialog(boolean hasMenu, boolean canReport) {
		final ArrayList<ItemBean> items = new ArrayList<ItemBean>();
		items.add(new ItemBean(0, "收藏帖子", 2130837668,
				article.isFavorite));
		items.add(new ItemBean(1, "复制链接", 2130837603));
		if (canReport) {// 可举报时添加举报项
			items.add(new ItemBean(2, "举报",
					2130837606));
		}
		ShareObj so = new ShareObj(1, article, null);
		final MultiShareDialog dialog = new MultiShareDialog(getContext(), so,
				hasMenu ? items : null);
		if (hasMenu) {
			dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

				@Override
				public void onItemClick(View view, int position) {
					if (ClickUtil.isFastClick()) {
						return;
					}
					try {
						ItemBean item = items.get(position);
						switch (item.id) {
						case 0:// 收藏帖子
							dialog.dismiss();
							// The fast-click state is reset so the simulated favorite click passes
							// the isFavastClick guard in headerClickListener.
							ClickUtil.resetClick();
							favoriteButton.performClick();
							break;
						case 1:// 复制链接
							dialog.dismiss();
							String url = API_Serviceinfo.getWebsiteUrl()
									+ "article/detail/" + article.articleId.trim()
									+ "?share=2";
							StringUtil.copyToClipboard(RT.appContext,
									url);
							ToastHelper.show("这个八卦的链接已经复制好啦");
							break;
						case 2:// 举报帖子
							dialog.dismiss();
							if (UserMgr.requireLogin(getContext(),
									null)) {
								API_Article.report(article.articleId,
										new JSONResponse() {

											@Override
											public void onResponse(
													JSONObject result,
													int responseCode,
													String errMsg,
													boolean fromCache) {
												if (result != null
														&& responseCode == 0) {
													ToastHelper
															.show("阿明已经接到你的举报，非常感谢~");
												} else {
													ToastHelper.show(RT
															.getString(2131427363));
												}
											}

										});
							}
							break;

						default:
							break;
						}
					} catch (Exception e) {
					}
				}
			});
		}
		dialog.show();
	}

	/**
	 * Blocks a second favorite request until the pending one answers; each callback clears it
	 * first, on success and on failure.
	 */
	boolean favoriteBusy = false;
	android.view.View.OnClickListener headerClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.franchise_write_comment:// 我要回复
				if (UserMgr
						.requireLogin(getContext(), null)) {
					ViewGT.openCommentPublish(
							getController(), article, null);
				}
				break;
			case R.id.franchise_btn_Franchise_btn:// 收藏
				if (article != null && !favoriteBusy
						&& UserMgr
								.requireLogin(getContext(),
										null)) {
					favoriteBusy = true;
					if (article.isFavorite) {// 如果已经收藏了则删除收藏
						DLOG.onEvent(UMConstant.ArticleFavoriteClick,
								"del");
						API_Article.deleteFavorite(article.articleId,
								new JSONResponse() {
									@Override
									public void onResponse(
											JSONObject result,
											int responseCode,
											String errMsg,
											boolean fromCache
											) {
										favoriteBusy = false;
										if (result != null
												&& (responseCode == 0 || responseCode == 531)) {
											article.stat.favoriteCount--;
											if (article.stat.favoriteCount < 0) {
												article.stat.favoriteCount = 0;
											}
											article.isFavorite = false;
											updateFavoriteIcon();
											ToastHelper.show(RT.getString(2131427368));
											EventManager
													.getInstance()
													.sendEvent(8193,
															0, 0,
															article);
										} else {
											ToastHelper.show(RT.getString(2131427367));
										}
									}
								});
					} else {
						DLOG.onEvent(UMConstant.ArticleFavoriteClick,
								"add");
						API_Article.addFavorite(article.articleId,
								new JSONResponse() {
									@Override
									public void onResponse(
											JSONObject result,
											int responseCode,
											String errMsg,
											boolean fromCache
											) {
										favoriteBusy = false;
										if (result != null
												&& (responseCode == 0 || responseCode == 530)) {
											article.stat.favoriteCount++;
											article.isFavorite = true;
											updateFavoriteIcon();
											ToastHelper.show(RT.getString(2131427366));
											EventManager
													.getInstance()
													.sendEvent(8193,
															1, 0,
															article);
										} else {
											ToastHelper.show(RT.getString(2131427365));
										}
									}
								});
					}
				}
				break;
			case R.id.article_btn_product_more:// 分享、菜单
				// The bottom-bar menu opens the share dialog without the report item, whereas the
				// top share button includes it.
				if (article != null) {
					showShareDialog(true,
							false);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onContentStateChanged(ContentStateType contentState, View btn) {
		super.onContentStateChanged(contentState, btn);
		if (contentState != ContentStateType.Loading
				&& contentState != ContentStateType.Empty) {
			loadData();
		}
	}

	/**
	 * Tracks which look the title bar was last set to. It changes when an animation starts, not
	 * when it ends.
	 */
	boolean titleCollapsed = false;

	CommentSubTitleCell.CommentTabChangeListener tabChangeListener = new CommentSubTitleCell.CommentTabChangeListener() {

		@Override
		public void onTabChanged(int selectedIndex) {
			refreshComments();
		}
	};

	/**
	 * Uses two thresholds so the bar does not flicker near one edge. With threshold 60 dp, the
	 * title header's top must reach -60 dp to switch one way and climb back to -30 dp to switch
	 * back.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		int threshold = PhoneUtil.dip2px(60.0f,
				RT.appContext);

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (adapter != null && adapter.getCount() == 0) {// 如果是没有数据，就不要执行折叠操作了，就让它一直是初始状态吧
				return;
			}
			int y = titleHeader.getTop();
			if (titleCollapsed) {
				if (y >= -0.5f * threshold) {
					animateTitle(!titleCollapsed);
				}
			} else {
				if (y <= -threshold * 1) {
					animateTitle(!titleCollapsed);
				}
			}
		}
	};

	/**
	 * Blends the title bar between its two looks for a value from 0 to 1. At 1 the background view
	 * is opaque, the title has its full top margin and is transparent, and the bar is white. At 0
	 * the reverse holds. For example, 0.5 gives half alpha, half the margin and halfway colors.
	 * The icon color is kept in titleColor so onResume can reapply it.
	 */
	private void applyTransition(float interpolatedValue) {
		titleBarBackground.setAlpha(interpolatedValue);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentTitleView
				.getLayoutParams();
		lp.topMargin = (int) (getResources().getDimensionPixelSize(
				2131165201) * interpolatedValue);
		contentTitleView.setLayoutParams(lp);
		contentTitleView.setAlpha(1 - interpolatedValue);
		ArgbEvaluator evaluator = new ArgbEvaluator();
		int color = (Integer) evaluator.evaluate(interpolatedValue,
				getResources().getColor(2131296298), 0xffffffff);
		int iconColor = (Integer) evaluator.evaluate(interpolatedValue,
				0xffffffff, getResources().getColor(2131296271));
		titleBar.setBackgroundColor(color);
		titleColor = iconColor;
		try {
			Drawable d = backButton.getDrawable();
			// Only bitmap drawables are tinted here, whereas onResume tints any drawable.
			if (d != null && d instanceof BitmapDrawable) {
				UiUtil.setDrawableColor(d, iconColor);
			}
		} catch (Exception e) {
		}
		try {
			Drawable d = shareButton.getDrawable();
			if (d != null && d instanceof BitmapDrawable) {
				UiUtil.setDrawableColor(d, iconColor);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 根据状态修改top边距
	 * 
	 * @param collapsed
	 */
	private void updateTopMargin(boolean collapsed) {
		// This sets the margin and state directly without animating, and must match the transition
		// value set in init.
		titleCollapsed = collapsed;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentTitleView
				.getLayoutParams();
		lp.topMargin = collapsed ? 0 : getResources().getDimensionPixelSize(
				2131165201);
		contentTitleView.setLayoutParams(lp);
	}

	ValueAnimator titleAnimator;

	/**
	 * 200ms 标题栏动画
	 * 
	 * @param collapsed
	 */
	final void animateTitle(final boolean collapsed) {
		// While an animation runs, the call returns without touching titleCollapsed, so the next
		// scroll event tries again.
		if (titleAnimator != null && titleAnimator.isRunning()) {
			return;
		}
		titleCollapsed = collapsed;
		// true animates the transition value from 1 to 0, and false from 0 to 1. init starts
		// at 1 with titleCollapsed false.
		titleAnimator = collapsed ? ValueAnimator.ofFloat(1, 0)
				: ValueAnimator.ofFloat(0, 1);
		titleAnimator.setDuration(200);
		titleAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float interpolatedValue = (Float) animation
								.getAnimatedValue();
						applyTransition(interpolatedValue);
					}
				});
		titleAnimator.start();
	}

	int titleColor = 0xFF34E6A5;

	@Override
	public String getViewName() {
		return "ArticleDetailsView";
	}

	/**
	 * Uses article.articleId and updateFavoriteIcon, so it needs a non-null article from init.
	 */
	@Override
	public void loadData() {
		// The loading state is shown only when nothing is loaded yet, so a refresh over loaded
		// data keeps the content on screen.
		if (!isLoaded()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		super.loadData();
		updateFavoriteIcon();
		API_Article.getInfo(article.articleId,
				articleResponse, true);

	}

	@Override
	public void init() {
		// bindViews must run before applyTransition and every later step, since they all use the
		// bound views.
		setContentView(2130903042);
		bindViews();
		applyTransition(1);
		pullLayout.setPullHandler((CodePullHandler) this);// 启用上拉加载更多，禁用下拉刷新
		listView2.setAdapter(adapter);
		titleHeader = new ArticleTitleHeader(getContext());
		webContainer = new RelativeLayout(getContext());
		webContainer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		webView = new AppWebView(getContext(), null);
		webContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		webView.setVisibility(View.GONE);
		webView.setSchemeOpenEnabled(true);
		textContent = new ArticleTextContent(getContext());
		imageGrid = new ArticleImageGridContent(getContext());
		quoteHeader = new ArticleQuoteHeader(getContext());
		praiseCell = new ArticleNeedPraiseCell(getContext());
		topicsHeader = new ArticleTopicsHeader(getContext());
		// Header order here is the on-screen order above the comment rows.
		listView2.addHeaderView(titleHeader);
		listView2.addHeaderView(webContainer);
		listView2.addHeaderView(textContent);
		listView2.addHeaderView(imageGrid);
		listView2.addHeaderView(quoteHeader);
		listView2.addHeaderView(praiseCell);
		listView2.addHeaderView(topicsHeader);
		menuButton.setOnClickListener(headerClickListener);
		favoriteButton.setOnClickListener(headerClickListener);
		commentButton.setOnClickListener(headerClickListener);
		shareButton.setOnClickListener(shareClickListener);
		// A missing or wrong-typed view parameter leaves article null.
		try {
			article = (ArticleBean) viewParam.data;
		} catch (Exception e) {
		}
		adapter.setCommentBtnClickListener(commentClickListener);
		listView2.setOnItemClickListener(new UiUtil.OnItemClickProxy(
				itemClickListener));
		// restoreUIStyle in onDestroy undoes this style change.
		getController().setUIStyle(this,
				1);
		listStateItem = new ListStateItem<CommentSubTitleCell.CommentTabChangeListener>(
				tabChangeListener);
		// The hot tab is shown first.
		listStateItem.state = 2;
		listStateItem.extra = article;
		pullLayout.listView.addOnScrollListener(scrollListener);
		updateTopMargin(false);
		EventManager.getInstance().addListener(8194, eventListener);
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	/**
	 * Resumes the web view paused in onPause and reapplies the icon tint that onPause cleared.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (webView != null) {
				webView.onResume();
				webView.resumeTimers();
			}
		} catch (Exception e) {
		}
		try {
			Drawable d = backButton.getDrawable();
			if (d != null) {
				UiUtil.setDrawableColor(d, titleColor);

			}
		} catch (Exception e) {
		}
		try {
			Drawable d = shareButton.getDrawable();
			if (d != null) {
				UiUtil.setDrawableColor(d, titleColor);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	OnClickListener shareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ClickUtil.isFastClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.franchise_btn_more:// 分享、菜单
				showShareDialog(true, true);
				break;
			default:
				break;
			}
		}
	};

	public void bindViews(){
		titleBar = (LinearLayout)findViewById(R.id.article_details_titleBar);
		titleBarBackground = findViewById(R.id.article_details_titleBarBackground);
		backButton = (ImageView)findViewById(R.id.article_details_backButton);
		contentTitleView = (TextView)findViewById(R.id.article_details_titleText);
		shareButton = (ImageView)findViewById(R.id.franchise_btn_more);
		pullLayout = (PtrListLayout)findViewById(R.id.article_details_pullLayout);
		listView2 = (ListView)findViewById(R.id.article_details_listView);
		bottomBar = (LinearLayout)findViewById(R.id.bottombar);
		commentButton = (TextView)findViewById(R.id.franchise_write_comment);
		favoriteButton = (ImageView)findViewById(R.id.franchise_btn_Franchise_btn);
		menuButton = (ImageView)findViewById(R.id.article_btn_product_more);
		footerLayout2 = (RelativeLayout)findViewById(R.id.footerLayout2);
		inputLayout = (RelativeLayout)findViewById(R.id.input_layout);
		contentFrame = (FrameLayout)findViewById(R.id.content_frame);
	}

	/**
	 * On SDK 19 and later, sizes the title bar background view to the status bar height and makes
	 * it visible.
	 */
	@Override
	protected void adjustStatusBarHeight() {
		if (Build.VERSION.SDK_INT >= 19) {
			int height=PhoneUtil
					.getStatusBarHeight(getContext());
			View statusPadView = findViewById(R.id.article_details_titleBarBackground);
			if (statusPadView != null) {
				statusPadView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = statusPadView.getLayoutParams();
				lp.height = height;
				statusPadView.setLayoutParams(lp);
			}
		}
	}

	/** 视频全屏时隐藏标题栏和底栏 */
	public void setFullpage(boolean fullpage) {
		titleBar.setVisibility(fullpage ? View.GONE : View.VISIBLE);
		bottomBar.setVisibility(fullpage ? View.GONE : View.VISIBLE);
	}

	/** 更新收藏按钮图标 **/
	public void updateFavoriteIcon() {
		int res = article.isFavorite ? 2130837573
				: 2130837572;
		favoriteButton.setImageResource(res);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Runs a script that pauses the first audio element on the page, then pauses the web
			// view and its timers. A hidden web view is left alone.
			if (webView != null && webView.getVisibility() == View.VISIBLE) {
				webView.loadContent("javascript: var v = document.getElementsByTagName('audio'); v[0].pause();");
				webView.onPause();
				webView.pauseTimers();
			}
		} catch (Exception e) {
		}
		try {
			backButton.getDrawable().clearColorFilter();
			shareButton.getDrawable().clearColorFilter();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			// The web view is torn down whether or not it is visible. Setting it to null makes the
			// null checks in onResume and onPause skip it afterward.
			if (webView != null) {
				webView.getSettings().setJavaScriptEnabled(false);
				webView.setVisibility(View.GONE);
				webContainer.removeAllViews();
				webView.pauseTimers();
				webView.stopLoading();
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
			CacheMgr.getInstance().clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if the web teardown above threw, since the catch only logs the exception.
		getController().restoreUIStyle(true);
		super.onDestroy();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the addListener call in init, so a detached view no longer receives comment
		// events.
		EventManager.getInstance().removeListener(8194, eventListener);
		try {
			backButton.getDrawable().clearColorFilter();
			shareButton.getDrawable().clearColorFilter();
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("rawtypes")
	interface MenuType {
	}
}
