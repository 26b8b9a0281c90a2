package com.zenrafen.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.dialog.FullScreenDialog;
import com.zenrafen.android.topic.Rows;
import com.zenrafen.android.view.User.MyFansUserListView;
import com.zenrafen.android.view.User.RecommendVuserListView;
import com.zenrafen.android.view.mine.UserinfoView;
import com.zenrafen.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The user jobs, each from the program's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserJobsTest {

    private final Host h = new Host();

    /** Adds V users 达人0.. (ids 1100..) to the server's store. */
    static void addVUsers(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            StandInServer.get().store().getJSONArray("users").put(new JSONObject().put("userId", "" + (1100 + i))
                    .put("nickname", "达人" + i).put("userType", 4).put("authInfo", "认证" + i));
        }
    }

    /** Whether the server's store has the first user following the second. */
    static boolean follows(String userId, String targetId) {
        return Host.stored("follows", "userId", userId, "targetId", targetId);
    }

    /** Taps the follow button next to the user's name and waits for the program's answer on it. */
    static void follow(Host h, String name, int button) {
        h.tap(Rows.near(h, name, button));
        h.waitFor("the follow of " + name, () -> "已关注".contentEquals(((TextView) Rows.near(h, name, button)).getText()));
    }

    /** 为你推荐's 更多 -> 八卦达人. */
    static void tapMore(Host h) {
        Rows.scrollTo(h, "更多");
        h.tapText("更多");
        h.waitFor("八卦达人", () -> h.screen() instanceof RecommendVuserListView && h.texts().contains("达人1"));
    }

    /** Logged in as the user, with n more V users: 我的 -> 关注 -> 为你推荐's 更多 -> 八卦达人. */
    private void openRecommendedVUsers(String userId, int n) throws Exception {
        addVUsers(n);
        h.loginAs(userId);
        h.startMain();
        openFromMine("关注");
        h.waitForText("为你推荐");
        tapMore(h);
    }

    /** 我的 -> the header's count with this label. */
    private void openFromMine(String label) {
        h.tapText("我的");
        h.waitForText(label);
        h.tapText(label);
    }

    @Test
    public void profileShowsInfoCountsTabsAvatarAndShare() {
        h.startMain();
        h.tapText("八卦小王");
        h.waitFor("the profile", () -> h.screen() instanceof UserinfoView && h.texts().contains("热门"));
        String t = h.texts();
        assertTrue(t, t.contains("资深娱乐记者") && t.contains("2 关注") && t.contains("最新"));
        h.tap(R.id.userinfo_iv_avatar);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenDialog);
        h.back();
        assertTrue(h.share(R.id.share_button, "微信好友").url.endsWith("users/1001?share=2"));
        // a plain user: one list, no tabs and no follow button
        h.openLink("zenrafen://users/1002");
        h.waitForText("只吃瓜不说话");
        assertFalse(h.texts().contains("热门"));
        assertNull(h.find(R.id.userinfo_tv_follow));
    }

    @Test
    public void followFromATwoUserCellAndFromAProfile() throws Exception {
        addVUsers(1);
        h.loginAs("1004");
        h.startMain();
        h.tapText("发现");
        h.waitFor("达人0", () -> Rows.scrollTo(h, "达人0") != null);
        follow(h, "星闻速递", R.id.vuser_cell_to_follow);
        assertTrue(follows("1004", "1003"));
        h.tapText("达人0");
        // the profile is loaded once its tabs show
        h.waitFor("the profile", () -> h.texts().contains("热门"));
        assertTrue(h.texts().contains("0 关注"));
        h.tapText("关注");
        h.waitForText("1 关注");
        assertTrue(h.texts().contains("已关注"));
        assertTrue(follows("1004", "1100"));
    }

    @Test
    public void followFromAUserRow() throws Exception {
        openRecommendedVUsers("1004", 3);
        follow(h, "达人0", R.id.followButton);
        assertTrue(h.texts().contains("1 粉丝"));
        assertTrue(follows("1004", "1100"));
    }

    @Test
    public void myFollowsEndWithRecommendedUsersAndUnfollowByLongPress() throws Exception {
        addVUsers(3);
        h.loginAs("1002");
        h.startMain();
        openFromMine("关注");
        h.waitForText("为你推荐");
        assertTrue(h.texts().startsWith("我的关注\n星闻速递"));
        h.longPressRow("星闻速递");
        assertTrue(h.texts().contains("取消对【星闻速递】的关注吗?"));
        h.tap(R.id.dialog_confirm);
        h.waitFor("the unfollow", () -> !follows("1002", "1003"));
        h.waitFor("the row removed", () -> h.texts().startsWith("我的关注\n八卦小王"));
        tapMore(h);
    }

    @Test
    public void myFansAreForVUsersOnly() {
        h.loginAs("1002");
        h.startMain();
        openFromMine("粉丝");
        assertEquals("努力发帖成为大神才有粉丝哦~", h.toast());
        h.loginAs("1001");
        h.waitForText("八卦小王");
        h.tapText("粉丝");
        h.waitFor("the fans", () -> h.screen() instanceof MyFansUserListView && h.texts().contains("吃瓜群众"));
        assertTrue(h.texts().contains("路人甲"));
    }

    @Test
    public void recommendedVUsersPageByTheLastUserId() throws Exception {
        openRecommendedVUsers("1004", 23);
        // page 1: 八卦小王, 星闻速递, 达人0..17; page 2 (from 达人17's id on) comes at the end of page 1
        h.waitFor("page 2", () -> Rows.scrollTo(h, "达人22") != null);
    }
}
