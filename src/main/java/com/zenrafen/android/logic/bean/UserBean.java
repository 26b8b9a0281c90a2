/*
 * Describes a user account parsed from JSON, including profile, login data, follow counts,
 * verification text, medals and an attached article. `fillFromJson`, reached through `parseJson`
 * and `parseList`, overwrites fields from the JSON. Whatever happens during parsing, it leaves
 * `nickname` non-empty by falling back to a resource string. `toJsonObject` and `toJsonString`
 * write back only the account and profile fields, so a round trip through them drops the follow
 * data, `backgroundImg`, `authInfo`, medals and article. `getShowMedal` picks the medal flagged
 * for display.
 */
package com.zenrafen.android.logic.bean;

import com.zenrafen.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

public class UserBean extends JsonParser {

    public String userId;
    public String userName;

    /**
     * Starts as `COMMON`, and `fillFromJson` resets it to `COMMON` whenever "userType" is absent.
     */
    public int    userType    = UserType.COMMON;

    public String nickname;

    public String avatar;

    public int    gender;

    public String signature;

    public long   birthday;

    public String address;

    public String phoneNumber;

    public String backgroundImg;

    public int    platform;

    public String uniqueId;

    public String openId;

    public long   lastLoginTime;

    public long   createTime;

    public boolean isFirstLogin;

    public String token;

    public boolean isBan;

    public long   expireTime;

    public int    systemRole;

    public int    pgcRole;

    /** 是否已经关注 **/
    public boolean followed      = false;
    /** 关注用户数 **/
    public int     followCount   = 0;
    /** 用户的粉丝数 **/
    public int     fanCount      = 0;

    public String  authInfo;

    public ArticleBean article;

    /** 获得的勋章 **/
    public ArrayList<MedalBean> medals;

    public static ArrayList<UserBean> parseList(JSONArray data) {

        return parseArray(UserBean.class, data);
    }

    /**
     * Most fields are overwritten with `opt` defaults (empty string, 0 or false) when their key is
     * absent. The follow counts and `authInfo` are exceptions: they change only when their nested
     * objects are non-empty. `article` is always reset first, so it is null unless this JSON
     * carries a non-empty one.
     */
    public UserBean fillFromJson(JSONObject obj) {

        try {
            userId = obj.optString("userId");
            userName = obj.optString("userName");
            userType = obj.optInt("userType", UserType.COMMON);
            nickname = obj.optString("nickname");
            avatar = obj.optString("avatar");
            gender = obj.optInt("gender");
            // Uses the key "signture" both here and in `toJsonObject`, so the two stay consistent
            // with each other.
            signature = obj.optString("signture");
            birthday = obj.optLong("birthday");
            address = obj.optString("address");
            phoneNumber = obj.optString("phoneNumber");
            platform = obj.optInt("platform");
            uniqueId = obj.optString("uniqueId");
            openId = obj.optString("openId");
            lastLoginTime = obj.optLong("lastLoginTime");
            createTime = obj.optLong("createTime");
            isFirstLogin = obj.optBoolean("isFirstLogin");
            token = obj.optString("token");
            isBan = obj.optBoolean("isBan");
            expireTime = obj.optLong("expireTime");
            systemRole = obj.optInt("systemRole", 0);
            pgcRole = obj.optInt("pgcRole", 0);
            backgroundImg = obj.optString("backgroundImg");
            // Errors in the follow and verification section are swallowed, so the medals and
            // article below are still read.
            try {
                followed = obj.optBoolean("isFollowed", false);
                JSONObject followObj = obj.optJSONObject("userFollow");
                if (followObj != null && followObj.length() > 0) {
                    followCount = followObj.optInt("followCount");
                    fanCount = followObj.optInt("fanCount");
                }
                JSONObject vInfoObj = obj.optJSONObject("userVInfo");
                if (vInfoObj != null && vInfoObj.length() > 0) {
                    authInfo = vInfoObj.optString("authInfo");
                }
            } catch (Exception e) {
            }

            medals = MedalBean.parseList(obj.optJSONArray("medals"));

            // Clearing the article before reading makes the result depend only on this JSON, not
            // on an earlier fill.
            article = null;
            try {
                if (obj.has("article")) {
                    JSONObject articleObj = obj.optJSONObject("article");
                    if (articleObj != null && articleObj.length() > 0) {
                        article = new ArticleBean().fillFromJson(articleObj);
                    }
                }
            } catch (Exception e) {
            }

        } catch (Exception e) {
        } finally {

            if (StringUtil.isEmpty(nickname)) { // 用户名为空时
                nickname = RT.getString(R.string.none_user);
            }
        }
        return this;
    }

    /**
     * Serialises the account and profile fields under the same keys `fillFromJson` reads. Any
     * exception is swallowed, and the object is returned with whatever was put before the failure.
     */
    public JSONObject toJsonObject() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("userName", userName);
            obj.put("userType", userType);
            obj.put("nickname", nickname);
            obj.put("avatar", avatar);
            obj.put("gender", gender);
            obj.put("signture", signature);
            obj.put("birthday", birthday);
            obj.put("address", address);
            obj.put("phoneNumber", phoneNumber);
            obj.put("platform", platform);
            obj.put("uniqueId", uniqueId);
            obj.put("openId", openId);
            obj.put("lastLoginTime", lastLoginTime);
            obj.put("createTime", createTime);
            obj.put("isFirstLogin", isFirstLogin);
            obj.put("token", token);
            obj.put("isBan", isBan);
            obj.put("expireTime",expireTime);
            obj.put("systemRole", systemRole);
            obj.put("pgcRole", pgcRole);
        } catch (Exception e) {
        }
        return obj;
    }

    @Override
    public JsonParser parseJson(JSONObject obj) {
        return fillFromJson(obj);
    }

    /**
     * The medal the user chose to show, or null when none is shown.
     */
    public MedalBean getShowMedal() {

        // Returns the first medal in list order with `isShow` set; null entries are skipped.
        if (medals != null) {
            for (MedalBean medal : medals) {
                if (medal != null && medal.isShow) {
                    return medal;
                }
            }
        }
        return null;
    }

    public String toJsonString() {

        return toJsonObject().toString();
    }

    public interface ThirdpartType {
    }

    /**
     * Values for `userType`; 1 is the default for ordinary users.
     */
    public interface UserType {

        int COMMON = 1;
    }
}
