/*
 * Checks article-page rules that only show up with more data, or with the store changed behind the
 * page: how comments page in, counts that never drop below zero, and server answers taken as
 * success. comment() appends comments straight into the StandInServer store, and the tests change
 * articles, praises and favourites there before the page opens or while it is open. shownComments
 * counts only list items whose data is a CommentBean, so other rows in the list are left out.
 * scrollToEnd scrolls, waits 600 ms and counts again.
 */
package com.zenrafen.android.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.articleinfo.CommentCell;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.standin.StandInServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules an article page rests on: comment paging, counts that stop at 0, codes taken as success. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class ArticleRulesTest {

    private final Host h = new Host();
    private final StandInServer server = StandInServer.get();

    /** n comments on the article by 1004, newer than any before; the last one's id. */
    private String comment(String articleId, int n) throws Exception {
        // Appending to the store's own array makes the new comments visible to the next request.
        JSONArray all = server.store().getJSONArray("comments");
        long now = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
            // Ids and times grow with the array length, so each new comment is unique and newer
            // than the last. With 30 stored, the next one gets commentId 5030 and createTime
            // now+30.
            all.put(new JSONObject().put("commentId", String.valueOf(5000 + all.length())).put("articleId", articleId)
                    .put("userId", "1004").put("content", "第" + i + "条").put("createTime", now + all.length())
                    .put("stat", new JSONObject().put("upCount", 0)));
        }
        // The last comment appended sits at index length−1, so its id is 5000 plus that index.
        return String.valueOf(5000 + all.length() - 1);
    }

    private int shownComments() {
        AdapterView<?> list = (AdapterView<?>) h.find(R.id.article_details_listView);
        int n = 0;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // List items wrap their data in ListStateItem; only CommentBean data counts as a
            // comment.
            n += item instanceof ListStateItem && ((ListStateItem<?>) item).data instanceof CommentBean ? 1 : 0;
        }
        return n;
    }

    /** Scrolls the comments to their end, lets the pages come, and says how many are shown. */
    private int scrollToEnd() {
        Feed.scrollToEnd(h, (AdapterView<?>) h.find(R.id.article_details_listView));
        // 600 ms for the next page to arrive and be added to the list.
        h.pass(600);
        return shownComments();
    }

    @Test
    public void commentsComeTwentyAPageWhilePageTimesTwentyIsBelowTheTotal() throws Exception {
        // 45 comments on 2006 page in as 20, 20 and 5.
        comment("2006", 45);
        // Exactly 20 on 2008: one page, and 1 × 20 is not below 20.
        comment("2008", 20);
        Feed.start(h, null, "2006");
        h.tapText("最新");
        h.waitFor("the comments", () -> shownComments() > 0);
        assertEquals(20, shownComments());
        // Each scroll to the end adds a page: 20, then 40, then 45.
        assertEquals(40, scrollToEnd());
        assertEquals(45, scrollToEnd());
        comment("2006", 5); // a fourth page would now bring some back again
        // After three pages, 3 × 20 = 60 is not below 50, so no fourth page is requested and the
        // five new comments never show.
        assertEquals(45, scrollToEnd());
        assertTrue(h.texts().contains("没有更多了"));

        h.back();
        Feed.open(h, "2008");
        h.tapText("最新");
        h.waitFor("the comments", () -> shownComments() > 0);
        assertEquals(20, shownComments());
        comment("2008", 5);
        // 1 × 20 is not below the total of 20 that came with the first page, so the five added
        // comments are not fetched.
        assertEquals(20, scrollToEnd());
    }

    @Test
    public void countsStopAtZero() throws Exception {
        // the store's counts lag behind: 1004's praises and favourite are not counted yet
        JSONObject a = server.find("articles", "articleId", "2006");
        // upCount is 0 while 1004's praise is stored, so taking the praise back must not take the
        // count to −1.
        a.getJSONObject("stat").put("upCount", 0);
        server.store().getJSONArray("articleUps").put(new JSONObject().put("userId", "1004").put("articleId", "2006"));
        server.store().getJSONArray("favorites").put(new JSONObject().put("userId", "1004").put("type", 1).put("id", "2006"));
        // The new comment starts at upCount 0, yet 1004 already has a commentUps record for it.
        String mine = comment("2006", 1);
        server.store().getJSONArray("commentUps").put(new JSONObject().put("userId", "1004").put("commentId", mine));
        List<Object[]> favourites = Feed.events(8193);
        Feed.start(h, "1004", "2006");

        // The page shows 已赞 because the store holds 1004's praise; taking it back must show 0, not
        // −1.
        h.tapText("已赞");
        h.waitFor("the praise taken back", () -> h.findText("赞") != null);
        assertTrue(h.texts().contains("赞\n0"));
        CommentCell cell = Feed.cellOf(h, "第0条", CommentCell.class);
        h.tap(cell.findViewById(R.id.praiseLayout));
        h.waitFor("the comment's praise taken back", () -> !Host.stored("commentUps", "commentId", mine));
        h.pass(300);
        assertEquals("0", Feed.text(cell, R.id.praiseCountText));
        h.tap(R.id.franchise_btn_Franchise_btn);
        h.waitFor("the favourite removed", () -> favourites.size() == 1);
        // favoriteCount never counted this favourite, so removing it must leave 0.
        assertEquals(0, ((ArticleBean) favourites.get(0)[1]).stat.favoriteCount);
    }

    @Test
    public void alreadyDoneCodesCountAsSuccess() throws Exception {
        Feed.start(h, "1004", "2006");
        String me = "1004";

        // done meanwhile elsewhere: the server answers 530 / 509 / 522 and the page follows
        server.store().getJSONArray("favorites").put(new JSONObject().put("userId", me).put("type", 1).put("id", "2006"));
        h.tap(R.id.franchise_btn_Franchise_btn);
        // The favourite was already stored, and the page still reports 收藏成功.
        h.waitForToast("收藏成功");
        server.store().getJSONArray("articleUps").put(new JSONObject().put("userId", me).put("articleId", "2006"));
        h.tapText("赞");
        h.waitForText("已赞");
        // The count shows 4 after praising and returns to 3 when the praise is taken back below.
        assertTrue(h.texts().contains("已赞\n4"));

        // undone meanwhile elsewhere: 531 / 510 / 523
        server.store().put("favorites", new JSONArray());
        h.tap(R.id.franchise_btn_Franchise_btn);
        h.waitForToast("已取消收藏");
        server.store().put("articleUps", new JSONArray());
        h.tapText("已赞");
        h.waitFor("the praise taken back", () -> h.findText("赞") != null);
        assertTrue(h.texts().contains("赞\n3"));

        String mine = comment("2006", 1);
        h.back();
        // Reopening 2006 loads the list that holds the new comment.
        Feed.open(h, "2006");
        CommentCell cell = Feed.cellOf(h, "第0条", CommentCell.class);
        // The praise is stored before the tap; the page must still end showing 1.
        server.store().getJSONArray("commentUps").put(new JSONObject().put("userId", me).put("commentId", mine));
        h.tap(cell.findViewById(R.id.praiseLayout));
        h.waitFor("the comment's praise", () -> "1".equals(Feed.text(cell, R.id.praiseCountText)));
        // The praise is gone before the tap; taking it back must still end at 0.
        server.store().put("commentUps", new JSONArray());
        h.tap(cell.findViewById(R.id.praiseLayout));
        h.waitFor("the comment's praise taken back", () -> "0".equals(Feed.text(cell, R.id.praiseCountText)));
    }
}
