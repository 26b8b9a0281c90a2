/*
 * Drives the search screen through Host, opening it from the main screen's right_img icon or the
 * 发现 tab, then submitting keywords, tapping hot tags and history rows, and opening results. Each
 * test checks the screen's text and the search requests the program logged. Keyword history is
 * seeded with SearchHistoryUnit before the main screen starts, so the screen reads it as saved by
 * an earlier run. Requests are recovered by parsing every "/article/search?" message under the
 * "HttpUtil" log tag into "keyword|page" strings. Tests that need more results add rows to
 * StandInServer's store before starting.
 */
package com.zenrafen.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.SearchHistoryUnit;
import com.zenrafen.android.view.article.ArticleDetailsView;
import com.zenrafen.android.view.main.MainView;
import com.zenrafen.android.view.mine.UserinfoView;
import com.zenrafen.android.view.search.SearchView;
import com.zenrafen.android.view.topic.TopicView;
import com.zenrafen.standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Search from the main screen's entries against the stand-in server's store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own Host.
     */
    final Host host = new Host();

    /** Types into the search box and presses the keyboard's search key. */
    void search(String text) {
        EditText box = (EditText) host.find(R.id.search_edit_id);
        // The box is looked up by id on the current screen, so the search screen must already be
        // open.
        box.setText(text);
        // Submits through the keyboard's search action rather than a button, which is the path the
        // empty-text check relies on.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
    }

    /** Keywords as a previous run of the program left them. */
    static void savedHistory(String... words) {
        SearchHistoryUnit history = new SearchHistoryUnit("SearchView");
        // Adds from last to first so the history reads in argument order when newest-first. For
        // example, ("明星", "机场") adds 机场 and then 明星, and the opening test expects 明星 above 机场.
        for (int i = words.length - 1; i >= 0; i--) {
            history.addKeyword(words[i]);
        }
        // Persists the list so the search screen's own SearchHistoryUnit under the same
        // "SearchView" name finds it.
        history.save();
    }

    /** The keyword and page of each search request the program sent. */
    static List<String> searchRequests() {
        List<String> l = new ArrayList<>();
        // Each matching log message counts as one request, so the list's size is the number of
        // searches sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpUtil")) {
            if (item.msg.contains("/article/search?")) {
                // The query is everything after the first '?'.
                String q = item.msg.substring(item.msg.indexOf('?') + 1);
                String keyword = "", page = "";
                for (String p : q.split("&")) {
                    // '+' becomes a blank before percent-decoding, so a form-encoded "红毯+走秀" reads
                    // "红毯 走秀", while a literal "%2B" still decodes to '+'.
                    String v = Uri.decode(p.substring(p.indexOf('=') + 1).replace('+', ' '));
                    // The last occurrence of each parameter wins, and a missing one stays "".
                    keyword = p.startsWith("keyword=") ? v : keyword;
                    page = p.startsWith("page=") ? v : page;
                }
                // Each entry has the form "keyword|page", for example "红毯 走秀|2".
                l.add(keyword + "|" + page);
            }
        }
        return l;
    }

    @Test
    public void opensWithHotWordsAndTheSavedHistory() {
        savedHistory("明星", "机场");
        host.startMain();
        host.tap(R.id.right_img);
        // 官宣 is the last hot word, so waiting for it means the hot-word list has loaded.
        host.waitForText("官宣");
        String t = host.texts();
        // Hot words come first, then the 你搜过的 section in saved order, then the clear-all row.
        assertTrue(t, t.contains("热门搜索\n春晚\n红毯\n新剧开机\n机场\n官宣\n你搜过的\n明星\n机场\n清除搜索记录\n"));
    }

    @Test
    public void searchesByTheSearchKeyAHotTagAndAHistoryEntry() {
        savedHistory("明星");
        host.startMain();
        host.tap(R.id.right_img);
        host.waitForText("官宣");
        // An empty submission shows no result layout and sends no request.
        search("");
        assertNull(host.find(R.id.search_result_layout_id));
        assertTrue(searchRequests().isEmpty());

        search("八卦");
        host.waitForText("相关文章");
        String t = host.texts();
        // One search fills three sections: users, topics and articles.
        assertTrue(t, t.contains("相关用户\n八卦小王\n") && t.contains("相关话题\n# 明星八卦\n")
                && t.contains("相关文章\n音频：八卦早餐第 12 期\n"));

        // Clearing the box brings the hot tags and history rows back, and the next two taps need
        // them.
        host.tap(host.find(R.id.search_container_id).findViewById(R.id.clear_btn)); // the box's, not a history row's
        host.tapText("红毯");
        host.waitForText("视频：红毯走秀全程回顾");
        host.tap(host.find(R.id.search_container_id).findViewById(R.id.clear_btn));
        host.tapRow("明星");
        host.waitForText("# 明星八卦");

        search("找不到的词");
        host.waitFor("the not-found text", () -> host.texts().contains("没有找到相关内容，换个关键词试试吧")
                || host.texts().contains("什么都没搜到，换个说法试试"));
        // Four requests are expected, for 八卦, 红毯, 明星 and the not-found word. The empty search
        // added none.
        assertEquals(4, searchRequests().size());
    }

    @Test
    public void openingAResultPutsTheKeywordIntoTheHistory() {
        host.startMain();
        host.tap(R.id.right_img);
        search("八卦");
        host.waitForText("相关文章");
        // Opens a result of each kind (user, topic and article) and returns each time with back.
        host.tapRow("八卦小王");
        assertTrue(host.screen() instanceof UserinfoView);
        host.back();
        host.tapRow("# 明星八卦");
        assertTrue(host.screen() instanceof TopicView);
        host.back();
        host.tapRow("音频：八卦早餐第 12 期");
        assertTrue(host.screen() instanceof ArticleDetailsView);
        host.back();
        // Three openings under one keyword leave a single history entry.
        assertEquals(Arrays.asList("八卦"), new SearchHistoryUnit("SearchView").getKeywords());
    }

    @Test
    public void historyEntriesAreDeletedOneByOneOrAllAtOnce() {
        savedHistory("明星", "机场");
        host.startMain();
        host.tap(R.id.right_img);
        host.waitForText("清除搜索记录");
        // Uses the clear button inside 明星's own row, not the search box's.
        host.tap(host.row("明星").findViewById(R.id.clear_btn));
        assertFalse(host.texts().contains("明星"));
        assertFalse(host.texts().contains("清除搜索记录"));

        search("春晚");
        host.waitForText("春晚节目单曝光，谁将压轴");
        host.tapRow("春晚节目单曝光，谁将压轴");
        // The first back leaves the article. The second clears the results and shows the history
        // again, with the new 春晚 on top.
        host.back();
        host.back();
        assertTrue(host.texts().contains("你搜过的\n春晚\n机场\n清除搜索记录\n"));
        host.tapRow("清除搜索记录");
        assertFalse(host.texts().contains("你搜过的"));
        // Leaving and reopening the screen checks that clearing all history persisted.
        host.back();
        host.tap(R.id.right_img);
        host.waitForText("官宣");
        assertFalse(host.texts().contains("你搜过的"));
    }

    @Test
    public void backClearsTheResultsThenLeavesWithTheExitAnimation() {
        host.startMain();
        // Reaches the search through the 发现 tab's hot tag instead of the title-bar icon.
        host.tapText("发现");
        host.tapText("红毯");
        host.waitForText("视频：红毯走秀全程回顾");
        // The first back only empties the box and removes the results. The program stays on the
        // search screen.
        host.back();
        assertEquals("", ((EditText) host.find(R.id.search_edit_id)).getText().toString());
        assertNull(host.find(R.id.search_result_layout_id));
        View box = host.find(R.id.search_container_id);
        // The box's right margin while searching, compared with its value after the exit
        // animation.
        int shown = ((ViewGroup.MarginLayoutParams) box.getLayoutParams()).rightMargin;
        host.back();
        assertTrue(host.screen() instanceof MainView);
        int left = ((ViewGroup.MarginLayoutParams) box.getLayoutParams()).rightMargin;
        assertTrue(shown + " -> " + left, left < shown);
        // After leaving, the box rests at the main screen's page_padding_left margin.
        assertEquals(box.getResources().getDimensionPixelSize(R.dimen.page_padding_left), left);
    }

    /** The first page asks for the text as typed, later pages for the keyword with its blanks folded. */
    @Test
    public void laterPagesAskForTheNormalisedKeyword() throws Exception {
        JSONArray articles = StandInServer.get().store().getJSONArray("articles");
        JSONObject video = StandInServer.get().find("articles", "articleId", "2003");
        // Adds 25 copies of article 2003 with ids 2101 to 2125, so the results run past one page.
        for (int i = 1; i <= 25; i++) {
            articles.put(new JSONObject(video.toString()).put("articleId", String.valueOf(2100 + i)));
        }
        host.startMain();
        host.tap(R.id.right_img);
        search("  红毯   走秀 ");
        host.waitForText("相关文章");
        ListView list = (ListView) host.find(R.id.search_result_list_id);
        list.setSelection(list.getCount() - 1);
        // The 26 is the original article plus its 25 copies.
        host.waitFor("the second page", () -> searchRequests().size() == 2 && list.getAdapter().getCount() == 1 + 26 + 1);
        // A further scroll to the end after the last page must not send a third request.
        list.setSelection(list.getCount() - 1);
        host.pass(500);
        assertEquals(Arrays.asList("红毯 走秀|1", "红毯 走秀|2"), searchRequests());
    }
}
