/*
 * Keeps the logged-in user in a lazily created singleton whose UserBean is stored as JSON under
 * the LOGIN_USER preference. Login and logout replace the bean, save it, reload MsgMgr, send event
 * 4097 or 4098 and reset the JPush alias to the user id, or "0" when logged out. buildAuthToken
 * puts platform, device, app version and, when logged in, token and user id into a query string
 * and Base64-encodes it. appendUserParams and addAuthParam attach that string to URLs and request
 * parameters. validateToken asks the server about the session and either refreshes the profile or
 * logs out.
 */
package com.zenrafen.android.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ViewGT;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.http.HttpParam;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.Base64;
import org.lorralix.util.StringUtil;

/**
 * 登录用户管理类
 * @see #isLogin
 */
public class UserMgr {
    /**
     * 追加当前授权参数到指定url后面
     * @param url
     * @return
     */
    public static String appendUserParams(String url) {
        // For example, "/feed" becomes "/feed?UD=...", "/feed?a=1" becomes "/feed?a=1&UD=...", and
        // a bare "?" becomes "?UD=...".
        url = url.trim();
        String data = buildAuthToken();
        if (!StringUtil.isEmpty(data)){
            data = "UD=" + data;
            if (url.equals("?")){
                url += data;
            } else if (url.contains("?")) {
                url += "&" +  data;
            } else {
                url += "?" + data;
            }
        }
        return url;
    }
	
    /**
     * 为请求参数对象增加授权参数
     * @param t
     */
	public static void addAuthParam(HttpParam t) {
	    if (t != null){
	        // Request parameters carry the same encoded string as URLs, but under the key AUTH_UD
	        // instead of UD.
	        t.put("AUTH_UD", buildAuthToken());
	    }
	}
	
	public static boolean requireLogin(Context c, LoginListener listener){
	    boolean ret = false;
	    try {
            // Any exception leaves ret false, so the caller treats the user as not logged in.
            ret = UserMgr.getInstance().isLogin();
            // Only an Activity context opens the login screen, which receives the listener. Other
            // contexts just get false.
            if (!ret && c instanceof Activity) {
                ViewGT.openThirdpartyLogin(c, listener);
            }
        } catch (Exception e) {
            
        }
	    return ret;
	}
	public interface LoginListener {
	    public void onSuccess();
	    public void onFailure();
	    public void onCancel();
	}
	
    /**
     * pf=android&dv=...&cv=...&source=3&token=...&userId=...
     * 
     * @return
     */
    public static String buildAuthToken(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("pf=android");
        buffer.append("&").append("dv=" + RT.PhoneInfo.deviceName);
        buffer.append("&").append("cv=" + RT.AppInfo.versionName);
        buffer.append("&").append("source=3");
        
        // A logged-out token carries userId=0 and no token field.
        if (instance.isLogin()) {
            buffer.append("&").append("token=" +  instance.getToken());
            buffer.append("&").append("userId=" +  instance.getUserId());
        } else {
            buffer.append("&").append("userId=" +  0);
        }
        // Whitespace, such as line breaks the encoder may insert, is stripped so the value stays
        // on one line inside a URL or parameter.
        return Base64.encodeToString(buffer.toString().getBytes(),0).replaceAll("\\s","");
    }
    
    private static UserMgr instance;
    static String tag = "UserMgr";

    private UserMgr() {
        // Starts with an empty bean so the getters and isLogin never work on a null user.
        user = new UserBean();
    }

    UserBean user;

    public static UserMgr getInstance() {
        if (instance == null) {
            instance = new UserMgr();
        }
        return instance;
    }

    /**
     * The new user is saved before MsgMgr reloads and event 4097 is sent with the bean, so
     * listeners see the stored state.
     */
    public void setLoginUser(UserBean user2) {
        DLOG.log(tag, "setLoginUser " + user2.nickname);
        this.user = user2;
        this.saveLoginUser();
        MsgMgr.getInstance().reload();
        
        EventManager.getInstance().sendEvent(4097, 0, 0, getUser());
        updateJPushAlias();
    }

    public UserBean getUser() {
        return user;
    }

    public boolean isLogin() {
        // The id must be non-empty and not "0", matching the "0" used for logged-out ids in the
        // auth token and JPush alias.
        return !StringUtil.isEmpty(getUserId())
                && !StringUtil.isEmpty(getToken()) && !"0".equals(getUserId());
    }

    public String getUserId() {
        return user.userId;
    }

    public String getToken() {
        return user.token;
    }

    public void loadLoginUser() {
        String json = PreferenceHelper.getInstance().getString("LOGIN_USER", "");
        // A missing preference leaves the current bean unchanged. A JSON parse error is printed
        // and not rethrown.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                user.fillFromJson(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DLOG.log(tag, "loadLoginUser " + user.nickname);
    }

    public void saveLoginUser() {
        PreferenceHelper.getInstance().putString("LOGIN_USER", user.toJsonString());
        PreferenceHelper.getInstance().commit();
    }

    /**
     * need clear all relative cache and counter and nullify all related.
     */
    public void logout() {
        DLOG.log(tag, "unlogin " + user.nickname);
        // Saving the empty bean means a later loadLoginUser restores the logged-out state.
        this.user = new UserBean();
        this.saveLoginUser();
        MsgMgr.getInstance().reload();
        MsgMgr.getInstance().clearCommentsAndPraises();
        // Event 4098 carries no user, unlike the 4097 login event.
        EventManager.getInstance().sendEvent(4098, 0, 0, null);
        updateJPushAlias();
    }
    
    public static void updateJPushAlias(){
        // Logged-out devices share the alias "0". Logged-in ones use their user id.
        String alisa =  "0" ;
        if (UserMgr.getInstance().isLogin()){
            alisa = UserMgr.getInstance().getUserId();
        }
        
        JPushInterface.setAlias(RT.appContext, alisa, new TagAliasCallback() {
            
            @Override
            public void gotResult(int code, String alisa, Set<String> arg2) {
                DLOG.log("cccmax","setAlias code=" + code + " alisa=" + alisa);
            }
        });
    }

    public void refreshMineInfo() {
        // 从服务器更新我的个人信息，保留本地token
        if (isLogin()){
            API_User.fetchUserInfo(getUserId(), new JSONResponse() {

                @Override
                public void onResponse(JSONObject json, int resultCode, String msg, boolean isUseCache) {
                    if (resultCode == 0 && json != null) {
                        JSONObject jRet = json.optJSONObject("data");
                        if (jRet != null) {
                            // Because the token is read before fillFromJson and written back
                            // after, any token value in the profile data has no effect.
                            String token = user.token;
                            user.fillFromJson(jRet);
                            user.token = token;

                            saveLoginUser();
                            // Event 4099 is sent only after the refreshed profile has been saved.
                            EventManager.getInstance().sendEvent(4099, 0, 0, null);
                        }
                    }
                        
                    DLOG.log(tag, "requestMineInfo " + user.nickname);
                }
            }, false);
        }
    }
    
    /**
     * 用户token有效性检测，若有有效性异常，则退出账户为未登录
     */
    public void validateToken() {
        API_User.checkLogin(new JSONResponse() {
            
            @Override
            public void onResponse(JSONObject json, int resultCode, String msg, boolean isUseCache) {
                
                // A zero code triggers a profile refresh, which itself checks isLogin. Negative
                // codes leave the session alone, and only a positive code while logged in logs out
                // and records AppTokenInvalid.
                if (resultCode == 0){
                    refreshMineInfo();
                } else {
                    if (resultCode > 0 && isLogin()) {
                        logout();
                        DLOG.onEvent(UMConstant.AppTokenInvalid);
                    }
                }
            }
        });
    }
}
