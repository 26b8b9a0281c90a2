/*
 * Holds the fields shared by every push message and turns a message JSON object into the subclass
 * that matches its "type" key. parseMessage picks the subclass and calls its parseJson. Each
 * subclass first calls this class's parseJson for id, type, time and the notify flag, then reads
 * its own fields from the nested "message" object. An unrecognized type yields null instead of a
 * bean.
 */
package com.zenrafen.android.logic.bean.msg;

import com.zenrafen.android.logic.bean.JsonParser;

import org.json.JSONObject;

public class MessageBaseBean extends JsonParser {
    
    /** 消息id */
    public String messageId;
    
    /** 消息类型 */
    public String type;
    
    /** 时间 */
    public long createTime;
    
    /** 是否显示通知 */
    public boolean showNotify;
    
    /** 标题 */
    public String title;
    
    /** 内容 */
    public String content;
    
    
    
    /**
     * Returns null when "type" is missing or matches none of the six listed strings, and also when
     * a subclass parse throws.
     */
    public static MessageBaseBean parseMessage(JSONObject json) {
        MessageBaseBean result = null;
        try {
            String type = json.optString("type");
            if ("COMMENT".equals(type)) {
                result = new MsgComment().parseJson(json);
            } else if ("COMMENT_REPLY".equals(type)) {
                result = new MsgCommentReply().parseJson(json);
            } else if ("ARTICLE_UP".equals(type)) {
                result = new MsgArticleUp().parseJson(json);
            } else if ("COMMENT_UP".equals(type)) {
                result = new MsgCommentUp().parseJson(json);
            } else if ("SYS_MESSAGE".equals(type)) {
                result = new MsgSysMessage().parseJson(json);
            } else if ("BROADCAST".equals(type)) {
                result = new MsgBroadcast().parseJson(json);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public MessageBaseBean parseJson(JSONObject json) {
        try {
            messageId = json.optString("messageId");
            type = json.optString("type");
            createTime = json.optLong("createTime");
            // A missing or non-boolean value leaves the flag false.
            showNotify = json.optBoolean("showNotify", false);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public interface MsgType {

    }
}
