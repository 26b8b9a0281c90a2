/*
 * Holds one comic album parsed from JSON, with nested stat and price beans and the album's newest
 * comic. fromJson fills every field with opt* lookups, so missing keys give empty strings, 0 or
 * false instead of throwing, and parseJson routes JsonParser's generic parsing to it. Nested
 * objects are built by their own fromJson methods. getAlbumUrl turns a nonzero albumId into a web
 * link from API_Serviceinfo's base URL.
 */
package com.zenrafen.android.logic.bean;

import com.zenrafen.android.logic.api.API_Serviceinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumBean extends JsonParser {

    // 漫画集自增id
    public long albumId;
    // 漫画集标题
    public String title;
    // 漫画集简介
    public String intro;
    // 封面大图url
    public String coverImg;
    // 漫画集创建者信息
    public UserBean user;
    // 发布状态
    public int publishStatus;
    // 发布时间
    public long publishTime;
    // 创建时间
    public long createTime;
    // 漫画集统计信息
    public AlbumStatBean stat;
    // 当前用户是否订阅, false-未订阅，true-已订阅
    public boolean isSubscribed;
    // 漫画集的价格
    public ArrayList<PricesBean> prices;
    // 分享时长
    public int sharePeriodType;
    // 分享标题
    public String shareMasterTitle;
    public String shareSlaveTitle;
    // 分享赠送额度
    public int shareQuota;
    // 最新漫画
    public ComicBean newestComic;

    @Override
    public JsonParser parseJson(JSONObject jObj) {
        return fromJson(jObj);
    }

    public AlbumBean fromJson(JSONObject jObj) {
        if (null != jObj) {
            albumId = jObj.optLong("albumId");
            title = jObj.optString("title");
            intro = jObj.optString("intro");
            coverImg = jObj.optString("coverImg");
            // Only the creator's id is read, from a flat "userId" key; the other UserBean fields
            // are not set here.
            user = new UserBean();
            user.userId = jObj.optString("userId");
            publishStatus = jObj.optInt("publishStatus");
            publishTime = jObj.optLong("publishTime");
            createTime = jObj.optLong("createTime");
            JSONObject statJson = jObj.optJSONObject("stat");
            // A missing stat object still yields an empty AlbumStatBean, so callers can read stat
            // without a null check and get counts of 0.
            if (statJson != null) {
                stat = new AlbumStatBean().fromJson(statJson);
            } else {
                stat = new AlbumStatBean();
            }
            JSONObject currentUserJson = jObj.optJSONObject("currentUser");
            if (currentUserJson != null) {
                // Subscription state is nested under currentUser as "isSubscribe"; if either is
                // absent, the album counts as not subscribed.
                isSubscribed = currentUserJson.optBoolean("isSubscribe", false);
            } else {
                isSubscribed = false;
            }
            JSONArray pricesList = jObj.optJSONArray("prices");
            if (pricesList != null) {
                // Unlike stat, a missing prices array leaves prices null, so callers must check it
                // before iterating.
                prices = AlbumBean.PricesBean.parseArray(pricesList);
            } else {
                prices = null;
            }
            shareMasterTitle = jObj.optString("shareMasterTitle");
            shareSlaveTitle = jObj.optString("shareSlaveTitle");
            shareQuota = jObj.optInt("shareQuota");
            sharePeriodType = jObj.optInt("sharePeriodType");
            JSONObject comicJson = jObj.optJSONObject("newestComic");
            if (comicJson != null) {
                // ComicBean.fromJson parses the comic's own "album" key with a new AlbumBean, so
                // nested album and comic objects are followed as deep as the JSON goes.
                newestComic = new ComicBean().fromJson(comicJson);
            } else {
                newestComic = null;
            }
        }
        // For a null jObj nothing is assigned and the instance comes back unchanged.
        return this;
    }

    public String getAlbumUrl() {
        // For albumId 42 this gives the web base URL followed by "vip/album/42"; an id of 0, as
        // left by a missing key, gives null.
        if (albumId != 0) {
            return API_Serviceinfo.getWebBaseUrl() + "vip/album/" + albumId;
        }
        return null;
    }

    /**
     * Subscriber and view counts; keys missing from the JSON read as 0.
     */
    public static class AlbumStatBean extends JsonParser {
        // 订阅人数
        public int subscribeCount;
        // 历史阅读量
        public int viewCount;

        public AlbumStatBean fromJson(JSONObject jObj) {
            if (null != jObj) {
                subscribeCount = jObj.optInt("subscribeCount");
                viewCount = jObj.optInt("viewCount");
            }
            return this;
        }

        @Override
        public JsonParser parseJson(JSONObject jObj) {
            return fromJson(jObj);
        }

    }

    public static class PricesBean extends JsonParser {
        // 订阅期限类型 1-月; 2-季; 3-半年; 4-年
        public int periodType;
        // 价格
        public float price;

        public static ArrayList<PricesBean> parseArray(JSONArray array) {
            // Delegates to JsonParser.parseArray with PricesBean.class, the same way the other
            // beans build their lists.
            return JsonParser.parseArray(PricesBean.class, array);
        }

        public PricesBean fromJson(JSONObject jObj) {
            if (null != jObj) {
                periodType = jObj.optInt("periodType");
                // A missing price makes optDouble return NaN, which the cast keeps as Float.NaN
                // rather than 0.
                price = (float) jObj.optDouble("price");
            }
            return this;
        }

        public String getPeriodName() {
            // Maps periodType 1 to 4 to the month, quarter, half-year and year labels. Any other
            // value, such as 0 from a missing key, returns the empty string.
            String txt = "";
            switch (periodType) {
                case 1:
                    txt = "月";
                    break;
                case 2:
                    txt = "季";
                    break;
                case 3:
                    txt = "半年";
                    break;
                case 4:
                    txt = "年";
                    break;

                default:
                    break;
            }
            return txt;
        }

        @Override
        public JsonParser parseJson(JSONObject jObj) {
            return fromJson(jObj);
        }
    }
}
