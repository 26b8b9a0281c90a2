/*
 * Parses a COMMENT_UP message: after the base fields, it reads title, content, the liking user,
 * the liked comment and the like time from the nested "message" object.
 */
package com.zenrafen.android.logic.bean.msg;

import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.logic.bean.UserBean;

import org.json.JSONObject;

/**
 * 评论点赞消息
 *
 */
public class MsgCommentUp extends MessageBaseBean {
    
    /** 评论 */
    public CommentBean comment;
    
    /** 点赞用户 */
    public UserBean user;
    
    /** 点赞时间 */
    public long upTime;
    
    @Override
    public MessageBaseBean parseJson(JSONObject json) {
        super.parseJson(json);
        
        try {
            JSONObject message = json.optJSONObject("message");
            // Without a "message" object, title, content, comment, user and upTime keep their
            // defaults (null or 0).
            if (message != null) {
                title = message.optString("title");
                content = message.optString("content");
                
                JSONObject jUser = message.optJSONObject("user");
                JSONObject jComment = message.optJSONObject("comment");
                // Unlike MsgComment, the comment comes from a nested "comment" key, which may be
                // null here and is passed to fillFromJson as is.
                comment = new CommentBean().fillFromJson(jComment);
                user = new UserBean().fillFromJson(jUser);
                upTime = message.optLong("upTime");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return this;
    }
    
}
