/*
 * Wraps the user-service HTTP endpoints: each static method joins the user base URL with an
 * endpoint path, fills an HttpParam with that call's arguments, adds the auth parameters through
 * UserMgr.addAuthParam, and hands the request to HttpUtil with the caller's JSONResponse. No state
 * is kept between calls, so the methods can be called in any order. List endpoints pass the
 * caller's cache and sync flags through unchanged. Login, edit, follow, bind and favorite-removal
 * calls use post; queries use get.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.bean.UserBean;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

public class API_User {

	/**
	 * The endpoint paths are appended directly with no leading slash, so the URL in
	 * API_Serviceinfo.userUrl has to supply any separator. API_UserArticle shares this same base
	 * URL.
	 */
	public static String getBaseUrl() {
		return API_Serviceinfo.userUrl;
	}

	/**
	 * Pages by cursor rather than page number: lastId marks where the previous page ended.
	 */
	public static void fetchRecommendVList(String lastId, int pageSize,
			JSONResponse rp, boolean cache, boolean sync) {
		String url = getBaseUrl() + "getRecommendVList";
		HttpParam param = new HttpParam();
		// An empty lastId is sent as the string "0", so a first-page call can pass null or "" and
		// the server still gets a value; lastId "57" is sent as is.
		param.put("lastId", StringUtil.isEmpty(lastId) ? "0" : lastId);
		param.put("pageSize", pageSize);
		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}

	public static void fetchVUserList(int page, int pageSize, JSONResponse rp,
			boolean cache, boolean sync) {
		String url = getBaseUrl() + "getVUserList";
		HttpParam param = new HttpParam();
		param.put("page", page);
		param.put("pageSize", pageSize);
		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}

	/**
	 * Empty nickName and avatar are replaced before sending, so the server always receives both
	 * fields: the nickname from the default_nick_name string resource, and the avatar as the
	 * website URL plus def_avatar.png.
	 */
	public static void loginByThirdpart(String nickName, String avatar,
			int sex, int thirdPartPlatform, String openId, String token,
			String unionId, String pf, JSONResponse rp) {

		if (StringUtil.isEmpty(nickName)) {
			nickName = RT.getString(R.string.default_nick_name);
		}

		if (StringUtil.isEmpty(avatar)) {
			avatar = API_Serviceinfo.getWebsiteUrl() + "def_avatar.png";
		}

		String url = getBaseUrl() + "loginByThirdpartNew";
		HttpParam param = new HttpParam();
		param.put("nickname", nickName);
		param.put("avatar", avatar);
		param.put("gender", sex);
		param.put("platform", thirdPartPlatform);
		param.put("openId", openId);
		// The unionId argument goes out under the key "uniqueId".
		param.put("uniqueId", unionId);
		param.put("token", token);
		param.put("pf", pf);
		param.put("source", "3");
		UserMgr.addAuthParam(param);
		HttpUtil.post(url, param, rp);
	}

	/**
	 * Sends the phone and the code from fetchVcode, with the same fixed source value that
	 * loginByThirdpart sends.
	 */
	public static void loginByPhone(String phone, String vcode,
			JSONResponse rp) {
		String url = getBaseUrl() + "loginByPhone";

		HttpParam param = new HttpParam();
		param.put("phone", phone);
		param.put("vcode", vcode);
		param.put("source", "3");

		UserMgr.addAuthParam(param);
		HttpUtil.post(url, param, rp);
	}

	// 获取验证码
	public static void fetchVcode(String phone, JSONResponse rp) {
		String url = getBaseUrl() + "getVcode";

		HttpParam param = new HttpParam();
		param.put("phone", phone);

		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp);
	}

	/**
	 * Every editable profile field of the bean is sent on each call, so callers should start from
	 * a fully loaded UserBean rather than one holding only the changed field.
	 */
	public static void editUser(UserBean user, JSONResponse rp) {
		String url = getBaseUrl() + "edit";
		HttpParam param = new HttpParam();
		param.put("userId", user.userId);
		param.put("nickname", user.nickname);
		param.put("avatar", user.avatar);
		param.put("address", user.address);
		param.put("signture", user.signature);
		param.put("birthday", user.birthday);
		param.put("gender", user.gender);
		UserMgr.addAuthParam(param);
		HttpUtil.post(url, param, rp);
	}

	public static void fetchFollowList(UserBean user, int page, int pageSize,
			JSONResponse rp, boolean cache, boolean sync) {
		String url = getBaseUrl() + "getFollowList";
		HttpParam param = new HttpParam();
		param.put("userId", user.userId);
		param.put("page", page);
		param.put("pageSize", pageSize);

		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}

	public static void fetchFanList(UserBean user, int page, int pageSize,
			JSONResponse rp, boolean cache, boolean sync) {
		String url = getBaseUrl() + "getFanList";
		HttpParam param = new HttpParam();
		param.put("userId", user.userId);
		param.put("page", page);
		param.put("pageSize", pageSize);

		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}

	public static void fetchFollowResourceList(int page, int pageSize,
			JSONResponse rp, boolean cache, boolean sync) {
		String url = getBaseUrl() + "follow/resource/list";
		HttpParam param = new HttpParam();
		param.put("page", page);
		param.put("pageSize", pageSize);

		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}

	/**
	 * Unlike the other list and info queries, the sync flag is always true here; only cache is
	 * left to the caller.
	 */
	public static void fetchUserInfo(String userId, JSONResponse rp,
			boolean cache) {
		String url = getBaseUrl() + "getInfo";
		HttpParam param = new HttpParam();
		param.put("userId", userId);

		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, true);
	}

	/**
	 * toBe selects the action code: true sends 1, false sends 2.
	 */
	public static void followUser(UserBean user, boolean toBe, JSONResponse rp) {
		String url = getBaseUrl() + "follow";
		HttpParam param = new HttpParam();
		param.put("userId", user.userId);

		param.put("action", toBe ? 1 : 2);
		UserMgr.addAuthParam(param);
		HttpUtil.post(url, param, rp);
	}

	/**
	 * When UserMgr says no user is logged in, no request is made; the callback is invoked at once
	 * on the calling thread with null data, code 306 and a not-logged-in message, so callers must
	 * handle 306 as well as server codes.
	 */
	public static void checkLogin(JSONResponse rp) {
		if (UserMgr.getInstance().isLogin()) {
			String url = getBaseUrl() + "checkLogin";
			HttpParam param = new HttpParam();
			UserMgr.addAuthParam(param);
			HttpUtil.get(url, param, rp);
		} else {
			rp.onResponse(null, 306, "未登录", false);
		}

	}

	public static void fetchColumnList(int page, int pageSize,
			JSONResponse rp, boolean cache, boolean sync) {
		String url = getBaseUrl() + "getColumnList";
		HttpParam param = new HttpParam();
		param.put("page", page);
		param.put("pageSize", pageSize);
		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}

	public static void bindPhone(String phone, String vcode,
			JSONResponse rp) {
		String url = getBaseUrl() + "bindPhone";
		HttpParam param = new HttpParam();
		param.put("phone", phone);
		param.put("vcode", vcode);
		// The user id comes from UserMgr, not from a parameter, so this binds the phone to
		// whichever account is currently logged in.
		param.put("userId", UserMgr.getInstance().getUserId());
		UserMgr.addAuthParam(param);
		
		HttpUtil.post(url, param, rp);
	}

	// 手机号是否被注册
	public static void checkPhoneRegistered(String phone, JSONResponse rp) {
		String url = getBaseUrl() + "isRegisteredPhone";
		HttpParam param = new HttpParam();
		param.put("phone", phone);
		UserMgr.addAuthParam(param);
		
		HttpUtil.get(url, param, rp);
	}

	// 我收藏的文章和话题，data里有total、list
	public static void getFavoriteList(int page, int pageSize,
			JSONResponse rp, boolean cache, boolean sync) {
		String url = getBaseUrl() + "favorite/list";
		HttpParam param = new HttpParam();
		param.put("page", page);
		param.put("pageSize", pageSize);
		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}

	// 取消收藏：type 1文章，2话题
	public static void removeFavorite(int type, String id, JSONResponse rp) {
		String url = getBaseUrl() + "favorite/remove";
		HttpParam param = new HttpParam();
		param.put("type", type);
		param.put("id", id);
		UserMgr.addAuthParam(param);
		HttpUtil.post(url, param, rp);
	}

	// 我的资源列表，data里有total、resources
	public static void getUserResources(String resourceType, int page,
			int pageSize, JSONResponse rp, boolean cache, boolean sync) {
		// Passes kind 0, which getUserResourcesOfKind leaves out of the request, so this asks for
		// resources of every kind.
		getUserResourcesOfKind(resourceType, 0, page, pageSize, rp, cache, sync);
	}

	// kind大于0时才传
	public static void getUserResourcesOfKind(String resourceType, int kind,
			int page, int pageSize, JSONResponse rp, boolean cache, boolean sync) {
		String url = getBaseUrl() + "resource/list";
		HttpParam param = new HttpParam();
		param.put("resourceType", resourceType);
		// Only positive kinds are sent: kind 3 adds kind=3, while 0 or a negative value sends no
		// kind parameter at all.
		if (kind > 0) {
			param.put("kind", kind);
		}
		param.put("page", page);
		param.put("pageSize", pageSize);
		UserMgr.addAuthParam(param);
		HttpUtil.get(url, param, rp, cache, sync);
	}
}
