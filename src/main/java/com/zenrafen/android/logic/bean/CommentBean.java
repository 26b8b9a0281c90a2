/*
 * Holds one comment or reply parsed from JSON and builds the styled text that shows it in a list.
 * `fillFromJson` is reached directly, through `parseJson`, or per element through `parseList`, and
 * fills the nested article, author, replied-to comment and counters in place. The three text
 * builders share one pattern. They append an optional name or mention and the content, and may add
 * a five-character "[img]" marker when the first picture is usable. Span ranges are then computed
 * from those string lengths: the name range gets a click span that opens the user's page, and the
 * marker is drawn as a photo icon that opens the picture viewer. Resources come from
 * `RT.application`, so it must be set before any builder runs.
 */
package com.zenrafen.android.logic.bean;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.zenrafen.android.R;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;

public class CommentBean extends JsonParser {

    public String      commentId;

    public String      content;

    public ArrayList<ArticlePictureBean> pictures;

    /**
     * Starts as `COMMENT`, and `fillFromJson` keeps the current value when the JSON has no
     * "commentType", so only an explicit value marks a reply.
     */
    public int         commentType = CommentType.COMMENT;

    public ArticleBean article;

    /**
     * Set only when the JSON carries an "originComment" object with a nonzero "commentId";
     * `createReplyText` returns null while this is null.
     */
    public CommentBean originComment;

    /**
     * Created up front, and `fillFromJson` refills this same instance rather than replacing it, so
     * a JSON object without "user" keeps the previous author.
     */
    public UserBean    user        = new UserBean();

    /**
     * Replaced by a new `StatBean` only when the JSON has a "stat" object; otherwise the previous
     * counters stay.
     */
    public StatBean    stat        = new StatBean();

    public boolean     up;

    public boolean     elite;

    public long        createTime;

    public int         status;

    /**
     * Delegates to the inherited `parseArray` with this class, so each element ends up in
     * `parseJson` and thus in `fillFromJson`.
     */
    public static ArrayList<CommentBean> parseList(JSONArray data) {

        return parseArray(CommentBean.class, data);
    }

    /**
     * Returns null for a null comment, otherwise the author name, a separator character and the
     * content, with an icon marker appended when allowed. For example, nickname "Ann" and content
     * "hi" give a 4-character name range (3 letters plus the separator) at offsets 0 to 4, before
     * "hi".
     */
    public static SpannableString createUserCommentText(
            CommentBean comment,
            boolean showImagePlaceholder) {

        SpannableString spannableString = null;
        if (comment != null) {
            String userName = "\uff1a";
            if (comment.user != null && !StringUtil.isEmpty(comment.user.nickname)) {
                userName = comment.user.nickname + userName;
            } else {
                // A missing author or empty nickname falls back to the app's no-user string, so
                // the clickable range is never just the separator.
                userName = RT.application.getResources().getString(R.string.none_user) + userName;
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append(userName).append(comment.content);
            String firstImageUrl = null;
            // Only the first picture is considered, and only when it is present and not
            // prohibited; later pictures never produce an icon.
            if (showImagePlaceholder && comment.pictures != null
                    && comment.pictures.size() > 0) {
                ArticlePictureBean avaterBean = comment.pictures.get(0);
                if (avaterBean != null && !avaterBean.isProhibited()) {
                    firstImageUrl = avaterBean.url;
                }
            }
            if (!StringUtil.isEmpty(firstImageUrl)) {
                // The five marker characters exist only to be covered by the `ImageSpan` below, so
                // the icon is drawn in their place.
                buffer.append("[img]"); // 设置一张图片
            }
            String str = buffer.toString();
            spannableString = new SpannableString(str);
            int color = 0xFF6794C8;
            // Any exception while attaching the name spans is swallowed, leaving plain text rather
            // than failing the whole build.
            try {
                int start = 0;
                int end = start + userName.length();
                // `comment.user` may be null here; the span's click handler checks for that
                // itself, so the text is still built.
                spannableString.setSpan(new CommentUserClickableSpan(comment.user),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
            if (!StringUtil.isEmpty(firstImageUrl)) {
                // The marker is always the last five characters, so the range is computed back
                // from the end. For example, "Ann" plus separator plus "hi[img]" is 11 characters
                // long, so the range is 6 to 11.
                int start = str.length() - "[img]".length();
                int end = str.length();
                spannableString.setSpan(new ImageSpan(RT.application, R.drawable.comment_photo_icon,
                        ImageSpan.ALIGN_BOTTOM), start, end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // A second span over the same range makes the icon clickable, opening the first
                // picture's URL.
                spannableString.setSpan(new CommentImageIconClickableSpan(firstImageUrl),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Same as `createUserCommentText` but without the author prefix, so the only span that can be
     * added is the trailing icon marker.
     */
    public static SpannableString createCommentText(CommentBean comment,
            boolean showImagePlaceholder) {

        SpannableString spannableString = null;
        if (comment != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(comment.content);
            String firstImageUrl = null;
            if (showImagePlaceholder && comment.pictures != null
                    && comment.pictures.size() > 0) {
                ArticlePictureBean avaterBean = comment.pictures.get(0);
                if (avaterBean != null && !avaterBean.isProhibited()) {
                    firstImageUrl = avaterBean.url;
                }
            }
            if (!StringUtil.isEmpty(firstImageUrl)) {
                buffer.append("[img]"); // 设置一张图片
            }
            String str = buffer.toString();
            spannableString = new SpannableString(str);
            if (!StringUtil.isEmpty(firstImageUrl)) {
                int start = str.length() - "[img]".length();
                int end = str.length();
                spannableString.setSpan(new ImageSpan(RT.application, R.drawable.comment_photo_icon,
                        ImageSpan.ALIGN_BOTTOM), start, end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CommentImageIconClickableSpan(firstImageUrl),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    public SpannableString createReplyText(boolean showImagePlaceholder) {

        SpannableString spannableString = null;
        if (commentType == CommentType.REPLY && originComment != null) {
            String userName = "@";
            if (originComment.user != null && !StringUtil.isEmpty(originComment.user.nickname)) {
                userName = userName + originComment.user.nickname;
            } else {
                userName = userName + RT.application.getResources().getString(R.string.none_user);
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append("回复").append(userName).append(" ").append(content);
            String firstImageUrl = null;
            // Uses this comment's own pictures, not the replied-to comment's.
            if (showImagePlaceholder && pictures != null && pictures.size() > 0) {
                ArticlePictureBean avaterBean = pictures.get(0);
                if (avaterBean != null && !avaterBean.isProhibited()) {
                    firstImageUrl = avaterBean.url;
                }
            }
            if (!StringUtil.isEmpty(firstImageUrl)) {
                buffer.append("[img]"); // 设置一张图片
            }
            String str = buffer.toString();
            spannableString = new SpannableString(str);
            int color = 0xFF6794C8;
            try {
                int start = "回复".length();
                int end = start + userName.length();
                // The click target is the replied-to author, not the author of this reply.
                spannableString.setSpan(new CommentUserClickableSpan(originComment.user),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
            if (!StringUtil.isEmpty(firstImageUrl)) {
                int start = str.length() - "[img]".length();
                int end = str.length();
                spannableString.setSpan(new ImageSpan(RT.application, R.drawable.comment_photo_icon,
                        ImageSpan.ALIGN_BOTTOM), start, end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CommentImageIconClickableSpan(firstImageUrl),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    @Override
    public JsonParser parseJson(JSONObject obj) {

        return fillFromJson(obj);
    }

    /**
     * Overwrites fields in place and always returns this. Absent keys give `optString`'s empty
     * string, zero or false, except for `commentType`, the nested objects and the stats. If `obj`
     * is null, the first read throws, the outer catch prints the trace, and the bean comes back
     * unchanged.
     */
    public CommentBean fillFromJson(JSONObject obj) {

        try {
            commentId = obj.optString("commentId");
            content = obj.optString("content");
            // A failure while parsing pictures is swallowed, so `pictures` keeps its previous
            // value and the remaining fields still parse.
            try {
                JSONArray picArray = obj.optJSONArray("pictures");
                pictures = ArticlePictureBean.parseList(picArray);
            } catch (Exception e) {
            }
            commentType = obj.optInt("commentType", commentType); // 没有默认为评论
            up = obj.optBoolean("isUp");
            elite = obj.optBoolean("isElite");
            createTime = obj.optLong("createTime");
            status = obj.optInt("status");
            JSONObject articleObj = obj.optJSONObject("article");
            try {
                // An `ArticleBean` is created before filling even when "article" is absent; any
                // exception from the fill is swallowed.
                if (article == null) {
                    article = new ArticleBean();
                }
                article.fillFromJson(articleObj);
            } catch (Exception e) {
            }
            try {
                JSONObject userObj = obj.optJSONObject("user");
                if (userObj != null) {
                    if (user == null) {
                        user = new UserBean();
                    }
                    user.fillFromJson(userObj);
                }
            } catch (Exception e) {
            }
            // An "originComment" whose "commentId" is missing or 0 is ignored, which keeps any
            // earlier `originComment`. Otherwise the nested object is parsed recursively into a
            // fresh bean.
            if (obj.has("originComment")) {
                JSONObject originCommentObj = obj.optJSONObject("originComment");
                int originId = originCommentObj != null ? originCommentObj.optInt("commentId", 0) : 0;
                if (originId != 0) {
                    originComment = new CommentBean().fillFromJson(originCommentObj);
                }
            }
            JSONObject statObj = obj.optJSONObject("stat");
            if (statObj != null) {
                stat = new StatBean().fillFromJson(statObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public interface CommentSource {
    }

    /**
     * Values compared against `commentType`: 1 for a top-level comment and 2 for a reply.
     */
    public interface CommentType {
        int COMMENT = 1;
        int REPLY = 2;
    }

    /**
     * Click target for the photo icon. It opens the picture browser with this single URL at index
     * 0. The widget's context is cast to `Activity`; if the cast fails, the exception is caught
     * and the click does nothing.
     */
    static class CommentImageIconClickableSpan extends ClickableSpan {

        String imageUrl;

        public CommentImageIconClickableSpan(String imageUrl) {

            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View widget) {

            try {
                if (!StringUtil.isEmpty(imageUrl)) {
                    DLOG.log("cccmax", "CommentImageIconClickableSpan " + imageUrl);
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(imageUrl);
                    ViewGT.showBrowsePicturesDialog((Activity)widget.getContext(), images, 0, 3, null);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Click target for an author name. It opens that user's page only when the user has a
     * non-empty `userId` and the widget's context is a `ViewController`; otherwise it only logs,
     * or does nothing for a null user.
     */
    static class CommentUserClickableSpan extends ClickableSpan {

        UserBean user;

        public CommentUserClickableSpan(UserBean user) {

            this.user = user;
        }

        @Override
        public void onClick(View widget) {

            try {
                if (user != null) {
                    DLOG.log("cccmax", "CommentUserClickableSpan " + user.nickname + "_" + user.userId);
                    if (user != null && !StringUtil.isEmpty(user.userId) && widget != null
                            && widget.getContext() instanceof ViewController) {
                        ViewGT.openUserInfo((ViewController)widget.getContext(), user);
                    }

                }
            } catch (Exception e) {
            }
        }

        /**
         * Draws the range in the paint's link color with no underline, instead of
         * `ClickableSpan`'s default underlined look.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
