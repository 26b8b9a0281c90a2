/*
 * Tests the pages that list the user's own posts, comments and favourites, reached from 我的, and
 * the community's favourite topics page. Each test edits StandInServer's JSON store before
 * startMain so the pages load that data. It then taps through Host and checks both the screen
 * texts and the store.
 */
package com.zenrafen.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.view.article.ArticleDetailsView;
import com.zenrafen.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** My posts, my comments and my favourites, from 我的 and 社区. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class MyPagesTest {

    final Host h = new Host();

    @Before
    public void setUp() {
        // The seeded posts and favourites that these tests read belong to user 1002.
        h.loginAs("1002");
    }

    /**
     * Deletes a row of 我发的 through its manage button and the 删除 row of the action sheet that
     * opens.
     */
    void delete(android.view.View row) {
        h.tap(row.findViewById(R.id.item_manage_delete));
        h.tapRow("删除");
    }

    @Test
    public void myPostsAreDeletedThroughTheActionSheetAndMyCommentsListed() throws Exception {
        // The toString round trip copies article 2005 into a separate object. Giving the copy id
        // 2099 then leaves the stored 2005 unchanged, and 我发的 lists two posts.
        JSONObject second = new JSONObject(StandInServer.get().find("articles", "articleId", "2005").toString())
                .put("articleId", "2099").put("title", "第二条帖子");
        StandInServer.get().store().getJSONArray("articles").put(second);
        h.startMain();
        h.tapText("我的");
        h.tapRow("我发的");
        h.waitForText("第二条帖子");

        delete(h.row("第二条帖子"));
        h.waitFor("the row gone", () -> !h.texts().contains("第二条帖子"));
        // Deletion marks the stored article deleted instead of removing it from the store.
        assertTrue(StandInServer.get().find("articles", "articleId", "2099").optBoolean("deleted"));
        // already gone on the server (501) counts as deleted too
        StandInServer.get().find("articles", "articleId", "2005").put("deleted", true);
        delete(h.row("# 春晚"));
        // After both posts are gone, the empty-list text shows.
        h.waitForText("你还没有发过帖子");

        // The 回复 tab of the same page lists the user's comments.
        h.tapText("回复");
        h.waitForText("期待压轴节目！[img]");
    }

    @Test
    public void favouritesOpenOnArticlesFromMineAndArticlesCanBeUnfavourited() throws Exception {
        h.startMain();
        h.tapText("我的");
        h.tapRow("我收藏的");
        h.waitForText("春晚节目单曝光，谁将压轴");
        h.tapRow("春晚节目单曝光，谁将压轴");
        h.waitFor("the article", () -> h.screen() instanceof ArticleDetailsView);
        // This button toggles the favourite off. The 500 ms pass lets the request finish before
        // going back, so the reloaded list is empty and favourite 2001 is gone from the store.
        h.tap(R.id.franchise_btn_Franchise_btn);
        h.pass(500);
        h.back();
        h.waitForText("还没有收藏的八卦");
        assertTrue(StandInServer.get().find("favorites", "id", "2001") == null);
    }

    @Test
    public void favouritesOpenOnTopicsFromCommunityTopics() throws Exception {
        // more than the three favourite topics the community shows
        JSONArray favs = StandInServer.get().store().getJSONArray("favorites");
        for (String t : new String[] {"3002", "3003"}) {
            // Type 2 marks a topic favourite. Topic 3004 is also added to the topics collection so
            // the new favourite has a title to show.
            favs.put(new JSONObject().put("userId", "1002").put("type", 2).put("id", t).put("createTime", 1));
        }
        StandInServer.get().store().getJSONArray("topics").put(new JSONObject().put("topicId", "3004").put("title", "综艺"));
        favs.put(new JSONObject().put("userId", "1002").put("type", 2).put("id", "3004").put("createTime", 1));
        h.startMain();
        h.tapText("社区");
        h.tapText("话题");
        h.waitForText("我的收藏");
        h.tapText("更多");
        h.waitForText("# 春晚");
        // The topic 综艺 is reachable on the 更多 page.
        assertTrue(h.texts().contains("# 综艺"));
        // The article favourite does not appear among the favourite topics.
        assertFalse(h.texts().contains("春晚节目单曝光，谁将压轴"));
        assertEquals("MyFavoritePageView", h.screen().getViewName());
    }
}
