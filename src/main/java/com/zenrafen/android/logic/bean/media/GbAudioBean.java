/*
 * Reads the audio url, rate, duration and format from one JSON object; parseJson routes generic
 * JsonParser calls to parse.
 */
package com.zenrafen.android.logic.bean.media;

import com.zenrafen.android.logic.bean.JsonParser;

import org.json.JSONObject;

/**
 * 音频实体类
 */
public class GbAudioBean extends JsonParser {

    public String url; // 音频资源地址
    public int rate; // 音频采样率
    public int duration; // 音频时长
    public String format; // 音频格式

    /**
     * parse never sets payload; it holds whatever other code attaches.
     */
    public Object payload;

    public GbAudioBean parse(JSONObject jO) {
        // A null object makes the first call throw, and the catch returns this unchanged.
        try {
            url = jO.optString("url");
            rate = jO.optInt("rate");
            duration = jO.optInt("duration");
            format = jO.optString("format");
        } catch (Exception e) {
        }
        return this;
    }

    @Override
    public JsonParser parseJson(JSONObject jo) {
        return parse(jo);
    }
}
