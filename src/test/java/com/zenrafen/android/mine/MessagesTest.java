/*
 * Drives the 我的 messages flow under Robolectric: each test logs in through Host, delivers server
 * pushes with Ui.push, then reads row badges, list rows, MsgMgr counts and the notifications
 * posted. The assertions pair replies with MsgMgr.getCount(0), likes with getCount(1) and notices
 * with getCount(2). The 我的 tab badge shows their sum. Showing a list marks its messages read, and
 * logging out or switching user changes which messages are counted. Message ids are kept once per
 * user.
 */
package com.zenrafen.android.mine;

import static com.zenrafen.android.mine.Ui.badge;
import static com.zenrafen.android.mine.Ui.msg;
import static com.zenrafen.android.mine.Ui.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.view.article.ArticleDetailsView;
import com.zenrafen.android.view.comment.CommentPublishView;
import com.zenrafen.android.view.mine.UserinfoView;
import com.zenrafen.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.event.EventManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The messages of 我的: menu badges, notices, replies, likes, push messages, logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class MessagesTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own Host.
     */
    final Host h = new Host();

    @Before
    public void setUp() {
        // User 1002 is the default user; messagesAreKeptOncePerIdForEachUser switches away from it
        // and comes back to check per-user storage.
        h.loginAs("1002");
    }

    /**
     * Builds the "message" body of a SYS_MESSAGE or BROADCAST push. linkUrl decides where the
     * notification goes: with a link it opens the link, and with an empty one a notice falls back
     * to its list (see eachMessageTypesNotificationOpensItsList).
     */
    static JSONObject notice(String content, String link) throws Exception {
        return new JSONObject().put("title", "通知").put("content", content).put("linkUrl", link);
    }

    /**
     * Waits for ArticleDetailsView to become the screen before reading its article id, so a tap's
     * navigation has finished and the previous screen is never read.
     */
    String openedArticle() {
        h.waitFor("an article", () -> h.screen() instanceof ArticleDetailsView);
        return ((ArticleDetailsView) h.screen()).article.articleId;
    }

    @Test
    public void mineMenuShowsCountsOfNoticesRepliesAndLikes() throws Exception {
        // Four pushes: one notice, one reply, and two likes, since ARTICLE_UP and COMMENT_UP both
        // count under 收到的赞. The tab badge is therefore 1 + 1 + 2 = 4, and 我发的 gets no badge.
        h.startMain();
        push(h, msg("6105", "SYS_MESSAGE", false, null));
        push(h, msg("6101", "COMMENT", false, null));
        push(h, msg("6103", "ARTICLE_UP", false, null));
        push(h, msg("6104", "COMMENT_UP", false, null));
        h.tapText("我的");
        assertEquals("1", badge(h, "通知"));
        assertEquals("1", badge(h, "回复"));
        assertEquals("2", badge(h, "收到的赞"));
        assertNull(badge(h, "我发的"));
        assertEquals("4", badge(h, "我的"));

        // Visiting 通知 and leaving clears its count, so the tab total drops from 4 to 3.
        h.tapRow("通知");
        h.back();
        assertNull(badge(h, "通知"));
        assertEquals("3", badge(h, "我的"));
    }

    @Test
    public void noticeListClearsTheCountAndOpensANoticesLink() throws Exception {
        h.startMain();
        push(h, msg("6106", "SYS_MESSAGE", false, null));
        h.tapText("我的");
        h.tapRow("通知");
        h.waitForText("恭喜，你的帖子被评为精华。");
        // Showing the list alone zeroes the notice count, before any row is tapped.
        assertEquals(0, MsgMgr.getInstance().getCount(2));

        h.tapRow("恭喜，你的帖子被评为精华。");
        assertEquals("2005", openedArticle());
    }

    @Test
    public void replyRowShowsUnreadOpensArticleReplyAndAvatar() throws Exception {
        List<String> events = new ArrayList<>();
        h.startMain();
        push(h, msg("6101", "COMMENT", false, null));
        // The listeners are added after the push, so only events raised while the reply list is
        // shown are logged, each as "event:type".
        EventManager.getInstance().addListener(12291, (e, type, b, d) -> events.add(e + ":" + type));
        EventManager.getInstance().addListener(12292, (e, type, b, d) -> events.add(e + ":" + type));
        h.tapText("我的");
        h.tapRow("回复");
        h.waitForText("这组图拍得好，第二张是谁？");
        // The unread view is kept so the same view can be checked again after returning from the
        // article.
        View unread = h.row("这组图拍得好，第二张是谁？").findViewById(R.id.unread_tip);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // A reply that was not pushed as unread shows no unread tip.
        assertEquals(View.GONE, h.row("回复@吃瓜群众 我猜是相声").findViewById(R.id.unread_tip).getVisibility());
        // shown is read
        assertEquals(0, MsgMgr.getInstance().getCount(0));
        assertEquals("[12291:0, 12292:0]", events.toString());

        h.tapRow("这组图拍得好，第二张是谁？");
        assertEquals("2005", openedArticle());
        h.back();
        // Opening a row marks that row read; its unread tip is gone after coming back.
        assertEquals(View.GONE, unread.getVisibility());

        // The button inside a row opens the comment editor instead of the article, and the avatar
        // opens the author's profile, user 1001.
        h.tap(h.row("这组图拍得好，第二张是谁？").findViewById(R.id.button_inside));
        assertTrue(h.screen() instanceof CommentPublishView);
        h.back();
        h.tap(h.row("这组图拍得好，第二张是谁？").findViewById(R.id.message_avatar));
        assertEquals("1001", ((UserinfoView) h.screen()).user.userId);
    }

    @Test
    public void likesClearWhenReadAndOpenTheArticle() throws Exception {
        h.startMain();
        push(h, msg("6103", "ARTICLE_UP", false, null));
        h.tapText("我的");
        assertEquals("1", badge(h, "收到的赞"));
        h.tapRow("收到的赞");
        h.waitForText("点赞了");
        assertEquals(0, MsgMgr.getInstance().getCount(1));
        h.tapRow("点赞了");
        assertEquals("2005", openedArticle());
    }

    @Test
    public void pushedNoticeRaisesBadgeAndItsNotificationOpensTheLink() throws Exception {
        h.startMain();
        String link = StandInServer.get().baseUrl() + "article/detail/2005";
        push(h, msg("6106", "SYS_MESSAGE", true, notice("你的帖子被加精了", link)));
        // With showNotify true, the push both counts as a notice and posts a system notification
        // whose id is the message id parsed as an int, 6106.
        assertEquals(1, MsgMgr.getInstance().getCount(2));
        assertEquals("1", badge(h, "我的"));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(6106);
        // The notification is posted on the "messages" channel, which must also exist in the
        // NotificationManager.
        assertEquals("messages", n.getChannelId());
        assertTrue(nm.getNotificationChannel("messages") != null);
        // the user taps the notification
        h.launch(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("2005", openedArticle());
        // Opening the notice through its notification also clears the notice count.
        assertEquals(0, MsgMgr.getInstance().getCount(2));
    }

    @Test
    public void logoutClearsRepliesAndLikes() throws Exception {
        h.startMain();
        push(h, msg("6101", "COMMENT", false, null));
        push(h, msg("6103", "ARTICLE_UP", false, null));
        h.tapText("我的");
        assertEquals("1", badge(h, "回复"));
        // Logout goes through 设置, the logout text and the 确定 dialog. Back then returns to 我的,
        // which shows 点击登录 once signed out.
        h.tapRow("设置");
        h.tap(R.id.setting_logout_text);
        h.tapText("确定");
        h.back();
        h.waitForText("点击登录");
        // After logout, every badge is hidden, including the tab total.
        assertNull(badge(h, "回复"));
        assertNull(badge(h, "收到的赞"));
        assertNull(badge(h, "我的"));
    }

    @Test
    public void messagesAreKeptOncePerIdForEachUser() throws Exception {
        // Id 1 pushed twice counts once and COMMENT_REPLY id 2 adds one. The BROADCAST adds
        // nothing, so the total is 2.
        push(h, msg("1", "COMMENT", false, null));
        push(h, msg("1", "COMMENT", false, null));
        push(h, msg("2", "COMMENT_REPLY", false, null));
        push(h, msg("3", "BROADCAST", false, null));
        assertEquals(2, MsgMgr.getInstance().getTotalCount());

        // A different user starts with nothing. Id "1" is accepted again for this user, so ids are
        // deduplicated per user, not globally.
        h.loginAs("1004");
        assertEquals(0, MsgMgr.getInstance().getTotalCount());
        push(h, msg("1", "ARTICLE_UP", false, null));
        assertEquals(1, MsgMgr.getInstance().getCount(1));

        // Back as 1002, the two replies are still kept and the like pushed to 1004 is not counted.
        h.loginAs("1002");
        assertEquals(2, MsgMgr.getInstance().getCount(0));
        assertEquals(0, MsgMgr.getInstance().getCount(1));
    }

    @Test
    public void eachMessageTypesNotificationOpensItsList() throws Exception {
        // Each case holds {message id, type, linkUrl or null for the default body, expected
        // target}. Replies open list index 0, likes index 1, and linkless notices index 2. A
        // notice or broadcast with a link opens that link. An empty-link broadcast must yield no
        // data uri.
        String site = API_Serviceinfo.getWebsiteUrl() + "users/msg?index=";
        String link = StandInServer.get().baseUrl() + "guideline";
        String link2 = StandInServer.get().baseUrl() + "discover";
        String[][] cases = {{"11", "COMMENT", null, site + "0"}, {"12", "COMMENT_REPLY", null, site + "0"},
                {"13", "ARTICLE_UP", null, site + "1"}, {"14", "COMMENT_UP", null, site + "1"},
                {"15", "SYS_MESSAGE", "", site + "2"}, {"16", "SYS_MESSAGE", link, link},
                {"17", "BROADCAST", link2, link2}, {"18", "BROADCAST", "", null}};
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (String[] c : cases) {
            push(h, msg(c[0], c[1], true, c[2] == null ? null : notice("", c[2])));
            Notification n = shadowOf(nm).getNotification(Integer.parseInt(c[0]));
            // A missing notification gives a null tap, so case 18 passes whether nothing is posted
            // or the intent has no data.
            Intent tap = n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            // The message type is the assertion message, so a failure names the case.
            assertEquals(c[1], c[3] == null ? null : "zenrafen://" + c[3], tap == null ? null : tap.getDataString());
            // only a notice that opens its own link is removed when opened
            assertEquals(c[1], "16".equals(c[0]) ? "16" : null, tap == null ? null : tap.getStringExtra("DelMsgId"));
        }
    }
}
