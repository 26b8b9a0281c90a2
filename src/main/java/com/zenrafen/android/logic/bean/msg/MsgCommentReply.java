/*
 * Parses a COMMENT_REPLY message by handing the whole nested "message" object to CommentBean,
 * after the base fields are read.
 */
package com.zenrafen.android.logic.bean.msg;

import com.zenrafen.android.logic.bean.CommentBean;

import org.json.JSONObject;

/**
 * 评论回复
 *
 */
public class MsgCommentReply extends MessageBaseBean {
    
    /** 评论 */
    public CommentBean comment;
    
    @Override
    public MessageBaseBean parseJson(JSONObject json) {
        super.parseJson(json);
        
        try {
            JSONObject message = json.optJSONObject("message");
            if (message != null) {
                // As in MsgComment, title and content stay unset and no nested "comment" key is
                // read.
                comment = new CommentBean().fillFromJson(message);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return this;
    }
    
}
