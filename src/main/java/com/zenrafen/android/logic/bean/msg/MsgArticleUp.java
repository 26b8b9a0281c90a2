/*
 * Parses an ARTICLE_UP message: after the base fields, it reads title, content, the liking user,
 * the article and the like time from the nested "message" object.
 */
package com.zenrafen.android.logic.bean.msg;

import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.UserBean;

import org.json.JSONObject;

/**
 * 文章点赞消息
 *
 */
public class MsgArticleUp extends MessageBaseBean {
    
    /** 文章 */
    public ArticleBean article;
    
    /** 点赞用户 */
    public UserBean user;
    
    /** 点赞时间 */
    public long upTime;
    
    @Override
    public MessageBaseBean parseJson(JSONObject json) {
        super.parseJson(json);
        
        try {
            JSONObject message = json.optJSONObject("message");
            // Without a "message" object, title, content, article, user and upTime keep their
            // defaults (null or 0).
            if (message != null) {
                title = message.optString("title");
                content = message.optString("content");
                
                JSONObject jUser = message.optJSONObject("user");
                JSONObject jArticle = message.optJSONObject("article");
                // jArticle and jUser may be null here, and fillFromJson is handed that null as is.
                article = new ArticleBean().fillFromJson(jArticle);
                user = new UserBean().fillFromJson(jUser);
                upTime = message.optLong("upTime");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return this;
    }

}
