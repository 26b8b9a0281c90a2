/*
 * Tests the program's start against StandInServer. Each test makes its own Host, starts through
 * startMain or the launcher intent, then waits for text or screens. startAgain finishes every
 * activity and dialog and launches a fresh Host, so tests see state carried between starts, such
 * as the cached splash ad or a forced update. pull and touchOutside build MotionEvents by hand.
 * titles reads ArticleBean titles from the feed's ListStateItem entries and skips all other items.
 */
package com.zenrafen.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.activity.MainActivity;
import com.zenrafen.android.activity.SplashActivity;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.ADSplashMgr;
import com.zenrafen.android.view.article.ArticleDetailsView;
import com.zenrafen.android.view.mine.UserinfoView;
import com.zenrafen.android.view.recommend.RecommendIndexView;
import com.zenrafen.standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start against the stand-in server: splash (with and without its ad), update
 * check, the four tabs of the main screen, paging, content states, deep links and leaving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startReachesTheRecommendedFeed() {
        Host h = new Host();
        h.startMain();
        h.waitForText("春晚节目单曝光，谁将压轴");
        RecommendIndexView feed = h.first(RecommendIndexView.class);
        // The "" is an article entry whose title is empty. Entries of other kinds are not in the
        // list.
        assertEquals(Arrays.asList("春晚节目单曝光，谁将压轴", "", "某顶流新剧开机，造型首曝", "视频：红毯走秀全程回顾",
                "音频：八卦早餐第 12 期"), titles(feed.listView));
        assertTrue(h.find(R.id.circle_pageindicator) != null); // the banner, with more than one focus
    }

    @Test
    public void splashShowsTheCachedAdCountsDownAndItsTapOpensTheTarget() {
        Host h = new Host();
        // On a first launch no ad is cached, so the plain splash gives way to the main screen
        // after about 2 s.
        h.launch(launcher());
        // no ad cached yet: the plain splash, then the main screen after its short wait
        assertTrue(h.top() instanceof SplashActivity);
        assertFalse(h.texts().contains("跳过"));
        h.pass(2100);
        assertTrue(h.top() instanceof MainActivity);
        // The ad image is cached during this run, so the next start can show it.
        h.waitFor("the splash ad's image cached", () -> ADSplashMgr.getInstance().getSplashAd() != null);

        h = startAgain(h);
        assertTrue(h.find(R.id.splashAdImg) != null);
        // The skip label counts down 3, 2, 1 a second apart, and the splash stays until the count
        // ends.
        for (int i = 3; i > 0; i--) {
            assertTrue(h.texts().contains("跳过 " + i));
            assertTrue(h.top() instanceof SplashActivity);
            h.pass(1000);
        }
        assertTrue(h.top() instanceof MainActivity);
        assertTrue(h.screen() instanceof com.zenrafen.android.view.main.MainView);

        // On a third start the ad is tapped once its image loads, which opens the ad's target
        // article.
        Host third = startAgain(h);
        third.waitFor("the ad's image", () -> ((SimpleDraweeView) third.find(R.id.splashAdImg)).getHierarchy().hasImage());
        third.tap(R.id.splashAdImg);
        third.waitFor("the ad's article", () -> third.screen() instanceof ArticleDetailsView);
        third.waitForText("资深娱乐记者");
    }

    @Test
    public void updateDialogShowsTheNewVersionAndAForcedOneStays() throws Exception {
        Host h = new Host();
        h.launch(launcher());
        h.waitForText("1. 社区支持发图帖\n2. 修复若干问题");
        Dialog d = ShadowDialog.getLatestDialog();
        // A touch outside closes an update that is not forced.
        touchOutside(d);
        assertFalse(d.isShowing());

        // Marks the second version forced before starting again.
        versions().getJSONObject(1).put("force", true);
        h = startAgain(h);
        h.waitForText("立即更新");
        d = ShadowDialog.getLatestDialog();
        assertFalse(h.texts().contains("暂时不要"));
        // Neither back nor a touch outside closes a forced update.
        h.back();
        touchOutside(d);
        assertTrue(d.isShowing());
    }

    @Test
    public void eachTabIsFilledFromTheServer() {
        Host h = new Host();
        h.startMain();
        h.tapText("栏目");
        h.waitForText("第一时间的明星消息");
        h.tapText("社区"); // a guest opens on 热门
        h.waitForText("路人甲: 在哪个机场？");
        h.tapText("最新");
        h.waitForText("最新发布");
        h.tapText("话题");
        h.waitForText("推荐话题");
        assertTrue(h.texts().contains("明星们的日常"));
        h.tapText("关注");
        h.waitForText("登录之后看各位大神给你聊娱乐圈~");
        h.tapText("发现");
        h.waitForText("他们都在这");
        assertTrue(h.texts().contains("新剧开机\n机场\n官宣"));
        assertTrue(h.texts().contains("八卦小王\n资深娱乐记者\n关注"));
        h.tapText("我的");
        h.waitForText("点击登录");
        assertTrue(h.texts().contains("通知\n回复\n收到的赞"));
    }

    @Test
    public void loggedInTheCommunityFollowsAndMineShowsTheUserAndTheMessageBadge() throws Exception {
        Host h = new Host();
        h.loginAs("1002");
        h.startMain();
        h.tapText("社区"); // a logged-in user opens on 关注: the followed users' posts
        h.waitForText("星闻速递\n娱乐资讯机构");
        h.tapText("我的");
        h.waitForText("吃瓜群众");
        assertFalse(h.texts().contains("点击登录"));

        // A COMMENT message delivered as a push broadcast, with its JSON nested as a string under
        // "extra".
        JSONObject msg = new JSONObject().put("messageId", "6101").put("type", "COMMENT")
                .put("createTime", System.currentTimeMillis()).put("message", new JSONObject());
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("extra", msg.toString()).toString());
        app().sendBroadcast(push);
        h.settle();
        // The message raises the 我的 tab's badge and the 回复 menu count, both to 1.
        assertTrue(h.texts().contains("我的\n1\n")); // the tab's badge
        assertTrue(h.texts().contains("回复\n1\n")); // the menu's count
    }

    @Test
    public void theFeedRefreshesOnPullAndPagesToItsEnd() throws Exception {
        JSONArray articles = StandInServer.get().store().getJSONArray("articles");
        // Adds 20 copies of article 2002 with ids 2101 to 2120 and titles 旧闻第1条 to 旧闻第20条, so the
        // feed has more than one page.
        for (int i = 1; i <= 20; i++) {
            JSONObject a = new JSONObject(StandInServer.get().find("articles", "articleId", "2002").toString());
            articles.put(a.put("articleId", String.valueOf(2100 + i)).put("title", "旧闻第" + i + "条"));
        }
        Host h = new Host();
        h.startMain();
        RecommendIndexView feed = h.first(RecommendIndexView.class);
        h.waitFor("the first page", () -> feed.listView.getAdapter().getCount() > 20);
        int firstPage = feed.listView.getAdapter().getCount();

        JSONObject fresh = new JSONObject(StandInServer.get().find("articles", "articleId", "2002").toString());
        // A fresh article published now, which a pull should bring to the top.
        articles.put(fresh.put("articleId", "2200").put("title", "刚刚发生的大新闻").put("publishTime", System.currentTimeMillis()));
        pull(h, feed.listLayout);
        h.waitFor("the refreshed feed", () -> titles(feed.listView).get(1).equals("刚刚发生的大新闻"));
        // Refreshing replaces the first page without growing it.
        assertEquals(firstPage, feed.listView.getAdapter().getCount());

        ListView list = feed.listView;
        list.setSelection(list.getCount() - 1);
        // The last page adds six entries, and 没有更多了 marks the end.
        h.waitFor("the last page", () -> list.getAdapter().getCount() == firstPage + 6);
        h.waitForText("没有更多了");
        // A further scroll after the end must not add more.
        list.setSelection(list.getCount() - 1);
        h.pass(500);
        // 26 distinct titles matches the five seeded titles plus the 20 copies and the fresh
        // article.
        assertEquals(26, new HashSet<>(titles(list)).size());
    }

    @Test
    public void emptyListAndNetworkErrorStates() throws Exception {
        for (JSONObject u : new JSONObject[] {StandInServer.get().find("users", "userId", "1001"),
                StandInServer.get().find("users", "userId", "1003")}) {
            // Giving users 1001 and 1003 userType 1 leaves 发现 with no users to list.
            u.put("userType", 1);
        }
        Host h = new Host();
        h.startMain();
        h.tapText("发现"); // no V users
        h.waitForText("这里什么都没有");

        // With the server stopped, either network-error text may appear. The test taps whichever
        // one is shown after restarting.
        StandInServer.get().stop();
        h.tapText("社区");
        h.waitFor("the network error", () -> h.texts().matches("(?s).*(网络不给力|没有连上网络)，点击重试.*"));
        StandInServer.get().restart();
        h.tapText(h.texts().contains("网络不给力，点击重试") ? "网络不给力，点击重试" : "没有连上网络，点击重试");
        h.waitForText("路人甲: 在哪个机场？");
        assertFalse(h.texts().contains("点击重试"));
    }

    @Test
    public void deepLinksOpenTheirScreensColdAndWarm() {
        Host h = new Host();
        // The first link starts the program cold. The second arrives while it runs.
        h.openLink("zenrafen://article/detail/2001");
        h.waitFor("the article", () -> h.screen() instanceof ArticleDetailsView);
        h.waitForText("资深娱乐记者");

        h.openLink("zenrafen://users/1001");
        h.waitFor("the user", () -> h.screen() instanceof UserinfoView);
        h.waitForText("八卦小王");
    }

    @Test
    public void backTwiceWithinASecondLeaves() {
        Host h = new Host();
        Activity main = h.startMain();
        // The first back only shows a toast and keeps the activity. The second one leaves, so no
        // activity is left on top.
        main.onBackPressed();
        h.settle();
        assertEquals("再次点击退出", h.toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        h.settle();
        assertNull(h.top());
    }

    // ---- the host's side: starts, links, gestures

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Closes every screen of the running program (and its windows), then starts it again from its launcher. */
    static Host startAgain(Host h) {
        // Dismisses dialogs first, then finishes the top activity repeatedly, settling after each,
        // until none is left.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        while (h.top() != null) {
            h.top().finish();
            h.settle();
        }
        // The new start gets a new Host, which the caller must use from then on.
        Host again = new Host();
        again.launch(launcher());
        return again;
    }

    static JSONArray versions() throws Exception {
        return StandInServer.get().store().getJSONArray("versions");
    }

    static void touchOutside(Dialog d) {
        // An ACTION_OUTSIDE event at (-10, -10), beyond the dialog's window.
        d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
    }

    /** A finger pulling the list down from its top. */
    static void pull(Host h, View v) {
        // Presses at y=20, moves in 20 px steps from 40 to 600 (each at t plus its y in ms), lifts
        // at t+700, then lets 500 ms pass.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 600; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        h.pass(500);
    }

    /** The titles of the articles in the list, in order. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only ListStateItem entries holding an ArticleBean give a title.
            if (item instanceof ListStateItem && ((ListStateItem) item).data instanceof ArticleBean) {
                titles.add(((ArticleBean) ((ListStateItem) item).data).title);
            }
        }
        return titles;
    }
}
