/*
 * Reads video metadata from one JSON object into fields. parseJson forwards to parse for generic
 * JsonParser callers, and an exception keeps only the fields set so far.
 */
package com.zenrafen.android.logic.bean.media;

import com.zenrafen.android.logic.bean.JsonParser;

import org.json.JSONObject;

/**
 * 视频实体类
 */
public class GbVideoBean extends JsonParser {

    public String url;
    public int width;
    public int height;
    public int rate; // 视频采样率
    public int duration; // 视频时长
    public float size;
    public String format; // 视频格式
    public String thumbnail; // 视频缩略图

    public GbVideoBean parse(JSONObject jO) {
        try {
            url = jO.optString("url");
            width = jO.optInt("width");
            height = jO.optInt("height");
            rate = jO.optInt("rate");
            duration = jO.optInt("duration");
            format = jO.optString("format");
            thumbnail = jO.optString("thumbnail");
            // optDouble yields NaN when size is missing and the cast keeps it as Float.NaN, so
            // test it with Float.isNaN rather than comparing it to 0.
            size = (float) jO.optDouble("size");
        } catch (Exception e) {
        }
        return this;
    }

    @Override
    public JsonParser parseJson(JSONObject jo) {
        return parse(jo);
    }
}
