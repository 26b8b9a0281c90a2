package com.zenrafen.android.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sharesdk.framework.Platform;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.dialog.FullScreenDialog;
import com.zenrafen.android.view.article.ArticleDetailsView;
import com.zenrafen.android.view.article.UgcPublishView;
import com.zenrafen.android.view.topic.TopicBigEventListView;
import com.zenrafen.android.view.topic.TopicView;
import com.zenrafen.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The topic jobs, each from the program's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicJobsTest {

    /**
     * A new Host for each test, since JUnit makes a new instance of the class for every test
     * method.
     */
    private final Host h = new Host();

    /** 社区 -> 话题 -> the topic's cell. */
    private void openFromCommunity(String cell) {
        h.startMain();
        h.tapText("社区");
        h.tapText("话题");
        // Without this wait the list may still be empty, and Rows.scrollTo would return at once
        // because its loop runs to a count of zero.
        h.waitForText("推荐话题");
        Rows.scrollTo(h, cell);
        h.tapRow(cell);
        // The screen type alone is not enough: the discussion count only appears once the topic's
        // data has arrived, so later taps hit a filled header.
        h.waitFor("the topic", () -> h.screen() instanceof TopicView && h.texts().contains("条讨论"));
    }

    @Test
    public void topicLinkShowsHeaderTabsAndOpensAnArticle() {
        h.startMain();
        h.openLink("zenrafen://topic/3001");
        // the link carries only the id: the header and the lists' big-event row come with getInfo (8197)
        h.waitForText("2条讨论");
        // Not waited for: the title is expected to be on screen once the count is, since both
        // arrive with the same answer.
        assertTrue(h.texts().contains("春晚台前幕后的一切"));
        h.waitForText("彩排现场照片流出");
        // The other tab loads its own list, so its first title is waited for before the row is
        // tapped.
        h.tapText("热门");
        h.waitForText("春晚节目单曝光，谁将压轴");
        h.tapRow("春晚节目单曝光，谁将压轴");
        h.waitFor("the article", () -> h.screen() instanceof ArticleDetailsView);
    }

    @Test
    public void topicTabsPageByTwenty() throws Exception {
        JSONArray articles = StandInServer.get().store().getJSONArray("articles");
        JSONObject seed = StandInServer.get().find("articles", "articleId", "2002");
        // Adds 21 copies of article 2002 with ids 2100 to 2120 and titles 新帖0 to 新帖20. Copy i is
        // published 21 − i minutes ago: 新帖0 at 21 minutes and 新帖20 at 1, which makes 新帖20 the
        // newest. Parsing the seed's text gives each copy its own object, so the puts never change
        // the seed.
        for (int i = 0; i < 21; i++) {
            articles.put(new JSONObject(seed.toString()).put("articleId", "" + (2100 + i)).put("title", "新帖" + i)
                    .put("publishTime", System.currentTimeMillis() - 60000 * (21 - i)));
        }
        h.startMain();
        h.openLink("zenrafen://topic/3002");
        // The newest copy arrives with the first page.
        h.waitForText("新帖20");
        // 新帖0 is the 21st newest: it comes with page 2, which scrolling to the end of page 1 asks for
        h.waitFor("page 2", () -> Rows.scrollTo(h, "新帖0") != null);
    }

    @Test
    public void favouriteTopicShowsInCommunityAndMyFavourites() {
        // Logging in before the program starts makes the favourite belong to user 1004, whose
        // entry the store check below looks up.
        h.loginAs("1004");
        openFromCommunity("# 春晚");
        h.tapText("收藏");
        h.waitForText("已收藏");
        assertNotNull(StandInServer.get().find("favorites", "userId", "1004"));
        h.back();
        h.waitForText("我的收藏");
        h.tapText("我的");
        Rows.scrollTo(h, "我收藏的");
        h.tapRow("我收藏的");
        h.tapText("话题");
        h.waitForText("# 春晚");
    }

    @Test
    public void shareTopic() {
        openFromCommunity("# 春晚");
        // Taps the share button, picks the platform and returns the parameters handed to it; the
        // title is the topic's name without the leading "# ".
        Platform.ShareParams p = h.share(R.id.share_image, "微信好友");
        assertEquals("春晚", p.title);
        assertTrue(p.url, p.url.endsWith("topic/3001?share=2"));
    }

    @Test
    public void coverOpensInThePictureBrowser() {
        openFromCommunity("# 春晚");
        h.tap(R.id.image_view);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenDialog);
        // The picture browser shows a position counter such as "1/…".
        assertTrue(h.texts().contains("1/"));
    }

    @Test
    public void postIntoTopicButNotIntoAClosedOne() throws Exception {
        // Flags article 2008 as deleted before anything loads, so the program never receives it.
        StandInServer.get().find("articles", "articleId", "2008").put("deleted", true);
        h.loginAs("1002");
        openFromCommunity("# 往事回顾");
        h.waitForText("等你来补充哇～");
        // The topic shows no bar for contributing.
        assertNull(h.find(R.id.contribute_bar));
        h.back();
        // Back on the topic list, which may be scrolled, so the row is brought into view before it
        // is tapped.
        Rows.scrollTo(h, "# 春晚");
        h.tapRow("# 春晚");
        h.tapText("我来说两句");
        h.waitFor("the publish screen", () -> h.screen() instanceof UgcPublishView);
        // The publish screen is filled in with the topic's name.
        assertTrue(h.texts().contains("春晚"));
    }

    @Test
    public void timelineFromTheTopicTogglesItsOrder() {
        openFromCommunity("# 春晚");
        // Tapping the header's big-event row opens the timeline.
        h.tapText("彩排现场照片流出");
        h.waitFor("the timeline", () -> h.screen() instanceof TopicBigEventListView && h.texts().contains("顺序"));
        // the way back to the discussions is hidden when the timeline was opened from the topic
        assertFalse(h.texts().contains("(全部讨论"));
        assertNotNull(Rows.scrollTo(h, "故事的最开始"));
        // Brings the toggle back into view, since checking the first node scrolled the list.
        Rows.scrollTo(h, "顺序");
        // the toggle takes no tap within 2 s of the last one taken (the header's, here)
        h.pass(1000);
        h.tapText("顺序");
        h.waitForText("倒序");
        // a second toggle within 2 s is ignored
        h.tapText("倒序");
        h.pass(1500);
        assertTrue(h.texts().contains("倒序"));
        // The end of the list, now in the other order.
        assertNotNull(Rows.scrollTo(h, "To be continued"));
        Rows.scrollTo(h, "倒序");
        h.tapText("倒序");
        h.waitForText("顺序");
    }

    @Test
    public void timelineFromALinkSharesPostsAndOpensItsNodes() {
        h.loginAs("1002");
        h.startMain();
        h.openLink("zenrafen://topic/timeline/3001");
        // Opened from a link, the timeline shows the way back to the discussions, unlike when it
        // is opened from the topic.
        h.waitForText("(全部讨论2条)");
        Platform.ShareParams p = h.share(R.id.rightImageView, "微信好友");
        assertTrue(p.url, p.url.endsWith("topic/timeline/3001?share=2"));
        h.waitForText("彩排现场照片流出");
        h.tap(R.id.single_img);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenDialog);
        // Closes the picture browser before returning to the list.
        h.back();
        Rows.scrollTo(h, "春晚节目单曝光，谁将压轴");
        h.tapText("春晚节目单曝光，谁将压轴");
        h.waitFor("the article", () -> h.screen() instanceof ArticleDetailsView);
        h.back();
        h.tapText("参与讨论");
        h.waitFor("the publish screen", () -> h.screen() instanceof UgcPublishView && h.texts().contains("春晚"));
        h.back();
        Rows.scrollTo(h, "(全部讨论2条)");
        h.tapText("(全部讨论2条)");
        // The way back to the discussions opens the topic itself.
        h.waitFor("the topic", () -> h.screen() instanceof TopicView);
    }
}
