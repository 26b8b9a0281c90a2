/*
 * Parses a SYS_MESSAGE message the same way as MsgBroadcast: base fields first, then title,
 * content, cover image and link URL from the nested "message" object.
 */
package com.zenrafen.android.logic.bean.msg;


import org.json.JSONObject;

/**
 * 系统消息
 *
 */
public class MsgSysMessage extends MessageBaseBean {
    
    /** 图片url */
    public String coverImg;
    
    /** url */
    public String linkUrl;

    @Override
    public MessageBaseBean parseJson(JSONObject json) {
        super.parseJson(json);
        
        try {
            JSONObject message = json.optJSONObject("message");
            // Without a "message" object these four fields stay null.
            if (message != null) {
                title = message.optString("title");
                content = message.optString("content");
                coverImg = message.optString("coverImg");
                linkUrl = message.optString("linkUrl");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return this;
    }
    
}
