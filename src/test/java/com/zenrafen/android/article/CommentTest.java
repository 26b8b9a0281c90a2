/*
 * Plays a user through an article's comments under Robolectric: each test logs in and opens an
 * article with Feed.start, then taps, types and waits for toasts or texts through Host. Results
 * are checked both on the screen and in the records that StandInServer keeps or Host.stored finds,
 * so what the user sees and what reached the server must agree. Composing uses write to fill the
 * content field and send to tap publish and wait for the answering toast. The field keeps its text
 * between sends, so a refused text can be sent again unchanged.
 */
package com.zenrafen.android.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.cell.articleinfo.CommentCell;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.publish.DeviceMedia;
import com.zenrafen.standin.StandInServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Comments on an article: writing one, praising, reporting, a conversation and its replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class CommentTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own Host; server is the
     * object whose records the assertions read and edit.
     */
    private final Host h = new Host();
    private final StandInServer server = StandInServer.get();

    /**
     * Replaces the whole text of the content field; setText passes through the field's length
     * limit, so over-long text is cut.
     */
    private void write(String text) {
        ((EditText) h.find(R.id.content_edit)).setText(text);
    }

    /** Sends what the publish screen holds and waits for the toast that answers it. */
    private void send(String toast) {
        h.tap(R.id.publish_button);
        h.waitForToast(toast);
    }

    @Test
    public void aCommentWithAPictureGoesToTheTopOfTheLatest() throws Exception {
        DeviceMedia.install();
        DeviceMedia.add("a.png", 0xff3366cc, 120, 80);
        // Listening starts before anything is sent, so the event fired for the new comment lands
        // in sent; entry 0 is read further down as {arg1, data}, with data a CommentBean.
        List<Object[]> sent = Feed.events(8194);
        Feed.start(h, "1002", "2007");
        h.tapText("我要回复");
        // Publishing while the field is still empty is answered with a refusal toast.
        send("还没写回复呢");
        // new char[520] is 520 NUL characters, replaced to give 520 copies of one character: 20
        // more than the field accepts.
        write(new String(new char[520]).replace('\0', '瓜'));
        // The field keeps only the first 500, and the counter shows 500/500.
        assertEquals(500, ((EditText) h.find(R.id.content_edit)).length());
        assertTrue(h.texts().contains("500/500"));

        // Picks grid position 0 of the all-pictures album and confirms the choice.
        h.tap(R.id.add_image_button);
        h.tapRow("从相册选择");
        h.waitForText("全部图片");
        h.tapRow("全部图片");
        h.tapRow(R.id.gridview, 0);
        h.tap(R.id.titlebar_confirm_btn);
        // The long text is replaced, so the saved comment can be found by this short content.
        write("同问，哪个机场");
        // With the server down the picture upload fails; restart sits in finally so that a failed
        // wait still brings the server back.
        server.stop();
        try {
            send("图片上传失败，请重试");
        } finally {
            server.restart();
        }
        // After the failure no upload progress text is left on screen.
        assertFalse(h.texts().contains("正在上传图片..."));
        // The same text and picture are sent again, now with the server up.
        send("回复成功");

        JSONObject c = server.find("comments", "content", "同问，哪个机场");
        String picture = c.getJSONArray("pictures").getJSONObject(0).getString("url");
        // The picture URL begins with the server's base URL, so it points at the server and not at
        // the device.
        assertTrue(picture, picture.startsWith(server.baseUrl()));
        assertEquals("1002", c.getString("userId"));
        // The event's data carries the id that the server gave the new comment.
        assertEquals(c.getString("commentId"), ((CommentBean) sent.get(0)[1]).commentId);
        h.waitForText("(2回复)");
        h.tapText("最新");
        String t = h.texts();
        // In the 最新 tab the new comment's text comes before that of an existing comment, so it is
        // listed first.
        assertTrue(t, t.indexOf("同问，哪个机场") < t.indexOf("在哪个机场？"));
    }

    @Test
    public void refusedCommentsTellWhy() throws Exception {
        Feed.start(h, "1005", "2007");
        h.tapText("我要回复");
        write("我来说两句");
        send("你已被禁言，暂时不能回复");

        // The user changes without a restart; the field still holds its text, so the next send
        // tries the same comment on an article now flagged deleted on the server.
        h.loginAs("1004");
        server.find("articles", "articleId", "2007").put("deleted", true);
        send("这条八卦已经被删除了");
        // After two backs, Feed.open finds article 2008 in the list on screen; sending there gets
        // the third refusal toast.
        h.back();
        h.back();
        Feed.open(h, "2008");
        h.tapText("我要回复");
        write("我来说两句");
        send("这条八卦已经关闭回复了");
    }

    @Test
    public void praisingACommentAndTakingItBack() throws Exception {
        Feed.start(h, "1004", "2005");
        CommentCell cell = Feed.cellOf(h, "这组图拍得好，第二张是谁？", CommentCell.class);
        h.tap(cell.findViewById(R.id.praiseLayout));
        // The cell's count goes from 3 to 4, and Host.stored then finds the praise row for user
        // 1004 and comment 4001.
        h.waitFor("the praise", () -> "4".equals(Feed.text(cell, R.id.praiseCountText)));
        assertTrue(Host.stored("commentUps", "userId", "1004", "commentId", "4001"));
        h.tap(cell.findViewById(R.id.praiseLayout));
        // Tapping again takes the praise back: the cell returns to 3, and the server's upCount for
        // 4001 is 3 as well.
        h.waitFor("the praise taken back", () -> "3".equals(Feed.text(cell, R.id.praiseCountText)));
        assertEquals(3, server.find("comments", "commentId", "4001").getJSONObject("stat").getInt("upCount"));
    }

    @Test
    public void reportingAComment() {
        Feed.start(h, "1004", "2005");
        h.tapRow("这组图拍得好，第二张是谁？");
        h.tapRow("举报");
        h.waitForToast("阿明已经接到你的举报，非常感谢~");
        assertTrue(Host.stored("reports", "type", "comment", "id", "4001", "userId", "1004"));
    }

    @Test
    public void aConversationAndAReplyFromIt() throws Exception {
        Feed.start(h, "1004", "2005");
        // The conversation screen is recognised by its view name and by showing both the first
        // comment and the reply.
        h.tapText("查看对话");
        h.waitForText("回复@八卦小王 保密，等官宣");
        assertEquals("CommentTalkListView", h.screen().getViewName());
        assertTrue(h.texts().contains("这组图拍得好，第二张是谁？"));
        CommentCell reply = Feed.cellOf(h, "回复@八卦小王 保密，等官宣", CommentCell.class);
        // Replying from a cell in the conversation: the saved comment names 4002 as
        // originCommentId and keeps article 2005.
        h.tap(reply.findViewById(R.id.replyText));
        write("我也想知道");
        send("回复成功");
        JSONObject c = server.find("comments", "content", "我也想知道");
        assertEquals("4002", c.getString("originCommentId"));
        assertEquals("2005", c.getString("articleId"));
    }
}
