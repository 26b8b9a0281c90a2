/*
 * Holds one comic episode parsed from JSON, with its creator, parent album, content blocks and
 * stats. fromJson reads the flat fields with opt* defaults and builds nested beans through their
 * own parsers. Where the JSON lacks a nested part it substitutes an empty object, so user, album,
 * contents and stat are non-null after parsing a non-null object. ComicContentBean decides per
 * block whether it holds an image or text. getComicUrl builds a web link once comicId is nonzero.
 */
package com.zenrafen.android.logic.bean;

import com.zenrafen.android.logic.api.API_Serviceinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicBean extends JsonParser {

    // 漫画自增id
    public long comicId;
    // 漫画标题
    public String title;
    // 漫画简介
    public String summary;
    // 封面大图url
    public String coverImg;
    // 漫画创建者详细信息
    public UserBean user;
    // 漫画集信息
    public AlbumBean album;
    // 是否为免费漫画
    public boolean isFree;
    // 是否已发布
    public boolean isPublish;
    // 是否已删除
    public boolean isDeleted;
    // 发布时间
    public long publishTime;
    public long createTime;
    // 分享标题
    public String shareMasterTitle;
    public String shareSlaveTitle;
    // 分享赠送额度
    public int shareQuota;
    // 集数
    public int episode;
    // 漫画内容列表
    public ArrayList<ComicContentBean> contents;
    // 漫画统计信息
    public ComicStat stat;
    // 当前用户是否已赞，false-未赞，true-已赞
    public boolean isUp;

    public ComicBean fromJson(JSONObject jObj) {
        if (jObj != null) {
            comicId = jObj.optLong("comicId");
            title = jObj.optString("title");
            summary = jObj.optString("summary");
            coverImg = jObj.optString("coverImg");
            JSONObject userJson = jObj.optJSONObject("user");
            if (userJson != null) {
                // The full nested user object is parsed here, unlike AlbumBean, which reads only a
                // flat userId.
                user = new UserBean().fillFromJson(userJson);
            } else {
                user = new UserBean();
            }
            JSONObject albumJson = jObj.optJSONObject("album");
            if (albumJson != null) {
                // AlbumBean.fromJson may in turn parse a newestComic, so nested albums and comics
                // are followed as deep as the JSON goes.
                album = new AlbumBean().fromJson(albumJson);
            } else {
                album = new AlbumBean();
            }
            isFree = jObj.optBoolean("isFree");
            isPublish = jObj.optBoolean("isPublish");
            isDeleted = jObj.optBoolean("isDeleted");
            publishTime = jObj.optLong("publishTime");
            createTime = jObj.optLong("createTime");
            shareMasterTitle = jObj.optString("shareMasterTitle");
            shareSlaveTitle = jObj.optString("shareSlaveTitle");
            shareQuota = jObj.optInt("shareQuota");
            // The JSON key is "content" while the field is contents; a missing array gives an
            // empty list rather than null.
            JSONArray conntentList = jObj.optJSONArray("content");
            if (conntentList != null) {
                contents = ComicContentBean.parseList(conntentList);
            } else {
                contents = new ArrayList<ComicContentBean>();
            }
            JSONObject statJson = jObj.optJSONObject("stat");
            if (statJson != null) {
                // ComicStat.fromJson reads nothing, so stat holds no data whether or not the key
                // is present.
                stat = new ComicStat().fromJson(statJson);
            } else {
                stat = new ComicStat();
            }
            JSONObject currentUserJson = jObj.optJSONObject("currentUser");
            // The like state is nested under currentUser as "isUp"; if either is absent, the comic
            // counts as not liked.
            if (currentUserJson != null) {
                isUp = currentUserJson.optBoolean("isUp", false);
            } else {
                isUp = false;
            }
            episode = jObj.optInt("episode");
        }
        return this;
    }

    @Override
    public JsonParser parseJson(JSONObject jObj) {
        return fromJson(jObj);
    }

    public String getComicUrl() {
        // For comicId 7 this gives the web base URL followed by "vip/comic/7"; an id of 0 gives
        // null.
        if (comicId != 0) {
            return API_Serviceinfo.getWebBaseUrl() + "vip/comic/" + comicId;
        }
        return null;

    }

    /**
     * Declares no fields; both of its parse methods return the instance as is.
     */
    public static class ComicStat extends JsonParser {
        public ComicStat fromJson(JSONObject jObj) {
            return this;
        }

        @Override
        public JsonParser parseJson(JSONObject jObj) {
            return fromJson(jObj);
        }
    }

    /**
     * One content block: type 2 fills url, width and height from the nested data object, and any
     * other type fills text.
     */
    public static class ComicContentBean extends JsonParser {
        // 2-图片，其他-文字
        public int type;
        public String text;
        // 图片url
        public String url;
        public int width;
        public int height;

        public static ArrayList<ComicContentBean> parseList(JSONArray array) {
            // Delegates to JsonParser.parseArray with ComicContentBean.class, which uses the
            // parseJson override below.
            return JsonParser.parseArray(ComicContentBean.class, array);
        }

        @Override
        public JsonParser parseJson(JSONObject jObj) {
            if (jObj != null) {
                // A block with no type key defaults to 2, so it is read as an image.
                type = jObj.optInt("type", 2);
                JSONObject dataJson = jObj.optJSONObject("data");
                // Without a data object only type is set, and url or text stays null.
                if (dataJson != null) {
                    if (type == 2) {
                        url = dataJson.optString("url");
                        width = dataJson.optInt("width");
                        // The height is read from the key spelled "hight"; if that key is absent,
                        // height is 0.
                        height = dataJson.optInt("hight");
                    } else {
                        text = dataJson.optString("text");
                    }
                }
            }
            return this;
        }

    }
}
