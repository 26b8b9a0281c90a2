/*
 * Requests the current user's published comments and a given user's published or favorite
 * articles. Each method builds its parameters, adds the auth parameters through UserMgr, and
 * issues a get through HttpUtil against the same user base URL as API_User, passing the cache and
 * sync flags through.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

public class API_UserArticle {
	public static String getBaseUrl() {
		return API_Serviceinfo.userUrl;
	}

	// 获取我的评论列表
	public static void fetchPublishCommentList(int page, int pageSize,
			JSONResponse rp, boolean cache, boolean sync) {
		String url = getBaseUrl() + "publish/comment/list";
		HttpParam param = new HttpParam();
		param.put("page", page);
		param.put("pageSize", pageSize);
		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}

	// 获取用户发布的文章列表
	public static void fetchPublishArticleList(String userId, int type,
			int page, int pageSize, JSONResponse rp, boolean cache, boolean sync) {
		String url = getBaseUrl() + "publish/article/list";
		HttpParam param = new HttpParam();
		param.put("userId", userId);
		param.put("type", type);
		param.put("page", page);
		param.put("pageSize", pageSize);
		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}

	// 获取用户收藏的文章列表
	public static void fetchFavoriteArticleList(String userId, int page,
			int pageSize, JSONResponse rp, boolean cache, boolean sync) {
		String url = getBaseUrl() + "favorite/article/list";
		HttpParam param = new HttpParam();
		param.put("userId", userId);
		param.put("page", page);
		param.put("pageSize", pageSize);
		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}
}
