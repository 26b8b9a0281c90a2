/*
 * Checks the controls inside feed cells against the StandInServer records: praising from a row in
 * 社区's 最新 tab, following its topic and author links, switching that tab's sort order, and deleting
 * from the user's own post list. Rows come from Feed.waitRow and Feed.row, which scroll the row
 * into view and return the live list child, so the same View can be tapped and then read again
 * after the server answers.
 */
package com.zenrafen.android.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What the cells of the 推荐 and 社区 feeds offer besides opening their article. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class FeedCellTest {

    private final Host h = new Host();
    private final StandInServer server = StandInServer.get();

    @Test
    public void aCellPraisesAndOpensItsTopicAndItsAuthor() throws Exception {
        h.loginAs("1003");
        h.startMain();
        Feed.toCommunityNewest(h);
        View cell = Feed.waitRow(h, "2005");
        // Praising from the cell raises its count to 16, selects the count view and sets the
        // server's upCount to 16.
        h.tap(cell.findViewById(R.id.textViewUpCount));
        h.waitFor("the praise", () -> "16".equals(Feed.text(cell, R.id.textViewUpCount)));
        assertTrue(cell.findViewById(R.id.textViewUpCount).isSelected());
        assertEquals(16, server.find("articles", "articleId", "2005").getJSONObject("stat").getInt("upCount"));

        h.tap(cell.findViewById(R.id.textViewTopic));
        h.waitForText("春晚台前幕后的一切");
        h.back();
        // The row is looked up again after back, with Feed.row scrolling and laying out the list
        // before handing it over.
        h.tap(Feed.row(h, "2005").findViewById(R.id.food_nickname));
        h.waitForText("只吃瓜不说话");
    }

    /** The articles of the list under the sort menu, in order. */
    private String newest() {
        // Starts at the sort label and climbs parents until it reaches the AdapterView that holds
        // it.
        View v = h.find(R.id.community_sort_label);
        while (!(v instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v;
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only ListStateItem entries that wrap an ArticleBean count, so other items drop out;
            // the trailing space is trimmed at the end, giving e.g. "2006 2007 2005 2008".
            if (item instanceof ListStateItem && ((ListStateItem<?>) item).data instanceof ArticleBean) {
                ids.append(((ArticleBean) ((ListStateItem<?>) item).data).articleId).append(' ');
            }
        }
        return ids.toString().trim();
    }

    @Test
    public void theNewestSortMenuReloadsInThatOrder() throws Exception {
        h.startMain();
        Feed.toCommunityNewest(h);
        Feed.waitRow(h, "2005");
        assertEquals("2006 2007 2005 2008", newest()); // pinned first
        // a reply to the older post since
        server.find("articles", "articleId", "2005").put("lastCommentTime", System.currentTimeMillis());

        // Under 最新回复 the order follows lastCommentTime: 2005, just touched, moves ahead of 2007,
        // while pinned 2006 stays first.
        h.tapText("最新发布");
        Feed.tapMenu(h, "最新回复");
        h.waitFor("the reply order", () -> newest().equals("2006 2005 2007 2008"));
        assertTrue(h.texts().contains("刚刚更新"));
        h.tapText("最新回复");
        Feed.tapMenu(h, "最新发布");
        // Back to 最新发布, the publishing order returns.
        h.waitFor("the publishing order", () -> newest().equals("2006 2007 2005 2008"));
    }

    @Test
    public void deletingFromMyPosts() throws Exception {
        h.loginAs("1002");
        h.startMain();
        h.tapText("我的");
        h.tapRow("我发的");
        // The row's delete control is tapped, then the 删除 row.
        h.tap(Feed.waitRow(h, "2005").findViewById(R.id.item_manage_delete));
        h.tapRow("删除");
        // 2005 was this user's only listed post, so the empty-list text appears, the row is gone
        // and the server marks the article deleted.
        h.waitForText("你还没有发过帖子");
        assertNull(Feed.row(h, "2005"));
        assertTrue(server.find("articles", "articleId", "2005").getBoolean("deleted"));
    }
}
