/*
 * Represents an article from a list or detail response, with its author, stats, pictures, tags,
 * topics, quoted article, media and comments. fillFromJson reads the scalar fields, normalises the
 * summary, then builds each nested bean or list, parsing refArticle recursively into another
 * ArticleBean. buildTaggedTitle and getDetailUrl derive display text and a web link from the
 * parsed data. Any exception during parsing is printed and the partly filled bean is returned.
 */
package com.zenrafen.android.logic.bean;

import android.text.SpannableString;

import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.bean.media.GbAudioBean;
import com.zenrafen.android.logic.bean.media.GbVideoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;

public class ArticleBean extends JsonParser {

	public String articleId; // 主键id
	public String title; // 文章标题
	public String summary; // 摘要
	public String content; // 内容
	public int contentType; // 文章类型
	public int source = SourceType.PGC; // 文章来源
	public String coverImg; // 封面
	public int listType = ListType.DEFAULT; // 列表类型
	public boolean isUp; // 是否被当前用户赞过，true表示赞过，false表示没赞过
	public boolean isFavorite; // 是否被当前用户收藏过，true表示收藏过，false表示没收藏过
	public boolean isPgcTop; // 是否置顶
	public boolean isCommunityTop; // 是否置顶
	public boolean isCommunityElite; // 是否精华
	public long publishTime; // 发布时间
	public long lastCommentTime; //最新评论时间

	public UserBean user; // 作者
	public StatBean stat; // 统计数字
	public String extraText; // 额外信息
	public ArrayList<ArticlePictureBean> pictures; // 配图列表
	public ArrayList<ArticleTagBean> tags; // 标签列表
	public ArrayList<TopicBean> topics; // 话题列表
	public ArticleBean refArticle; // 引用文章
	public ArrayList<CommentBean> comments; // 评论
	public GbAudioBean audio; // 音频
	public GbVideoBean video; // 视频

	/**
	 * 文章类型
	 */
	public static interface ContentType {
	}

	/**
	 * 文章来源
	 */
	public static interface SourceType {
		public static final int PGC = 1;
	}

	/**
	 * 适用于列表的类型
	 */
	public static interface ListType {
		public static final int DEFAULT = 1; // 普通
	}

	/**
	 * Elite comes before top, so both flags with title "Hi" give "[ess] [top] Hi". The result is
	 * null if conversion throws.
	 */
	public static SpannableString buildTaggedTitle(String title,
			boolean isCommunityTop, boolean isCommunityElite) {
		SpannableString spStr = null;
		try {
			StringBuffer sb = new StringBuffer();
			if (isCommunityElite) {
				sb.append("[ess] ");
			}
			if (isCommunityTop) {
				sb.append("[top] ");
			}
			sb.append(title);
			spStr = UiUtil.toSpannable(sb.toString(), true);
		} catch (Exception e) {
		}
		return spStr;
	}

	public ArticleBean() {
	}

	public static ArrayList<ArticleBean> parseList(JSONArray jarr) {
		return parseArray(ArticleBean.class, jarr);
	}

	/**
	 * A null articleId makes trim throw, and the swallowed exception leaves the result null. With
	 * id "42" and share set, the URL is the website URL plus article/detail/42?share=2.
	 */
	public String getDetailUrl(boolean share) {
		String url = null;
		try {
			url = API_Serviceinfo.getWebsiteUrl() + "article/detail/"
					+ articleId.trim();
			if (share) {
				url += "?share=2";
			}
		} catch (Exception e) {
		}
		return url;
	}

	@Override
	public JsonParser parseJson(JSONObject json) {
		return this.fillFromJson(json);
	}

	public ArticleBean fillFromJson(JSONObject json) {
		try {
			if (json != null) {
				this.articleId = json.optString("articleId");
				this.title = json.optString("title");
				this.summary = json.optString("summary");
				this.content = json.optString("content");
				this.contentType = json.optInt("contentType");
				// source defaults to 1 (SourceType.PGC). A missing listType becomes
				// ListType.DEFAULT.
				this.source = json.optInt("source", 1);
				this.coverImg = json.optString("coverImg");
				this.listType = json.optInt("listType", ListType.DEFAULT);
				this.isUp = json.optBoolean("isUp");
				this.isFavorite = json.optBoolean("isFavorite");
				this.isPgcTop = json.optBoolean("isPgcTop");
				this.isCommunityTop = json.optBoolean("isCommunityTop");
				this.isCommunityElite = json.optBoolean("isCommunityElite");

				this.publishTime = json.optLong("publishTime");
				this.lastCommentTime = json.optLong("lastCommentTime");
				try {
					if (!StringUtil.isEmpty(this.summary)) {
						// Each run of two or more CR or LF characters becomes one newline:
						// "a\r\n\r\nb" and "a\r\nb" both become "a\nb", while a lone "\n" stays.
						this.summary = this.summary.replaceAll("[\\r\\n]{2,}",
								"\n");
					}
				} catch (Exception e) {
				}

				this.user = new UserBean().fillFromJson(json
						.optJSONObject("user"));
				this.stat = new StatBean().fillFromJson(json
						.optJSONObject("stat"));

				JSONArray picArr = json.optJSONArray("pictures");
				// Missing or empty pictures and topics reset the list to null, so callers test for
				// null rather than for an empty list.
				if (picArr != null && picArr.length() > 0) {
					this.pictures = ArticlePictureBean.parseList(picArr);
				} else {
					this.pictures = null;
				}
				JSONArray tagArr = json.optJSONArray("tags");
				if (tagArr != null && tagArr.length() > 0) {
					this.tags = ArticleTagBean.parseList(tagArr);
				}

				JSONArray topics = json.optJSONArray("topics");
				if (topics != null && topics.length() > 0) {
					this.topics = TopicBean.parseList(topics);
				} else
					this.topics = null;

				// 引用文章
				if (json.has("refArticle")) {
					JSONObject refArticle = json.optJSONObject("refArticle");
					// An empty refArticle object is treated as absent, which also bounds the
					// recursion to references that carry data.
					if (refArticle != null && refArticle.length() > 0) {
						this.refArticle = new ArticleBean()
								.fillFromJson(json.optJSONObject("refArticle"));
					}
				}
				JSONObject audioObj = json.optJSONObject("audio");
				this.audio = audioObj != null ? new GbAudioBean().parse(audioObj) : null;
				JSONObject videoObj = json.optJSONObject("video");
				this.video = videoObj != null ? new GbVideoBean().parse(videoObj) : null;
				// Comments are replaced only when the key holds a non-null value and parseList
				// returns a list; otherwise any earlier comments are kept.
				if (json.isNull("comments") == false) {
					ArrayList<CommentBean> comments = CommentBean
							.parseList(json.optJSONArray("comments"));
					if (comments != null) {
						this.comments = comments;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
}
