/*
 * Reaches articles through Feed from the program's start and checks the article page, its WebView
 * and script bridge, and the page's actions against the StandInServer store. Feed.start and
 * Feed.open reach an article by id, with or without a logged-in user. Feed.events(code) returns a
 * list whose entries the tests read as the values sent under that code. Store checks go through
 * article(), which reads an articles record by articleId, and Host.stored, which looks for a
 * record that has the given fields. The offline test restores the network and the server in a
 * finally block, so later tests still find both.
 */
package com.zenrafen.android.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.view.article.ArticleDetailsView;
import com.zenrafen.android.view.login.LoginViewThirdparty;
import com.zenrafen.standin.StandInServer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.GenericActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Reading an article and what its page offers, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class ArticleDetailsTest {

    private final Host h = new Host();
    /**
     * One shared server from StandInServer.get(), unlike the Host, which is made anew for each
     * test.
     */
    private final StandInServer server = StandInServer.get();

    private JSONObject article(String id) {
        return server.find("articles", "articleId", id);
    }

    @Test
    public void aPostShowsItsPartsAndBothCommentLists() throws Exception {
        Feed.start(h, null, "2005");
        h.waitForText("这组图拍得好"); // the comments come after the page
        String t = h.texts();
        for (String part : new String[] {"吃瓜群众", "发布于1天前", "彩排现场偷拍到的三张图，你们猜猜是谁？", "春晚节目单曝光，谁将压轴",
                "赞\n15", "# 春晚"}) {
            assertTrue(part, t.contains(part));
        }
        // The post's picture grid must hold three items.
        assertEquals(3, ((android.widget.AdapterView<?>) h.find(R.id.text_grid_view)).getCount());
        // After the page opens, the store's viewCount for 2005 must read 211.
        assertEquals(211, article("2005").getJSONObject("stat").optInt("viewCount"));
        // 热门 by praises, 最新 by time
        assertTrue(t.indexOf("这组图拍得好") < t.indexOf("保密，等官宣"));
        // After switching to 最新, the same two comments must appear in the opposite order.
        h.tapText("最新");
        t = h.texts();
        assertTrue(t.indexOf("保密，等官宣") < t.indexOf("这组图拍得好"));
    }

    @Test
    public void aWebArticleShowsTheServersPage() throws Exception {
        h.startMain();
        ArticleDetailsView page = Feed.open(h, "2001");
        WebView web = h.first(WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must carry phone=1 and a UD parameter; the UD value itself is not compared.
        assertTrue(url, url.startsWith(server.baseUrl() + "article/detail/2001?phone=1&UD="));
        // MIXED_CONTENT_NEVER_ALLOW stops a secure page from loading insecure subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("春晚节目单曝光，谁将压轴"));
        }
        // the page shows once the web view has loaded most of it
        web.getWebChromeClient().onProgressChanged(web, 90);
        // pass(500) lets delayed work run before the content state is checked.
        h.pass(500);
        assertFalse(page.isContentStateShown());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /** Calls the bridge the program gives the page's script, as the page's script does. */
    private void js(Object bridge, String name, Object... args) throws Exception {
        // getMethods also lists inherited public methods. Only those with @JavascriptInterface
        // count, because a WebView exposes only those to script.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                // args is passed on as the whole argument array, so a String[] given as one
                // element reaches the method as a single parameter.
                m.invoke(bridge, args);
                // settle runs whatever the call posted before the test goes on.
                h.settle();
                return;
            }
        }
        // No annotated method with this name means the bridge lacks it, and the test fails.
        throw new AssertionError("no " + name);
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void theWebPagesBridgeAndLinks() throws Exception {
        h.startMain();
        Feed.open(h, "2001");
        WebView web = h.first(WebView.class);
        // Robolectric's shadow returns the object the program added under the name guanbamobile.
        Object bridge = shadowOf(web).getJavascriptInterface("guanbamobile");
        String base = server.baseUrl();

        js(bridge, "openUrl", base + "topic/3001");
        h.waitForText("春晚台前幕后的一切");
        h.back();
        web.getWebViewClient().shouldOverrideUrlLoading(web, base + "article/detail/2002"); // a link tapped
        h.waitForText("某顶流新剧开机，造型首曝");
        h.back();
        // The count of earlier shares, so the new share is found at index shared.
        int shared = cn.sharesdk.framework.ShareSDK.getShared().size();
        js(bridge, "shareUrl", "节目单", "压轴是谁", base + "article/detail/2001");
        h.tapText("微信好友");
        h.waitFor("the share", () -> cn.sharesdk.framework.ShareSDK.getShared().size() == shared + 1);
        assertEquals(base + "article/detail/2001", cn.sharesdk.framework.ShareSDK.getShared().get(shared).url);
        js(bridge, "openImage", base + "files/p2.png", new String[] {base + "files/c1.png", base + "files/p2.png"});
        // The viewer shows position/total. Opening the second of two URLs gives 2 and 2.
        h.waitForText("2/");
        assertTrue(h.texts().contains("2/\n2"));
        js(bridge, "setContentHeight", 300f); // CSS pixels
        // 300 CSS pixels at density 2 give a layout height of 600.
        assertEquals(600, web.getLayoutParams().height);
        // a page from outside the site may not quit
        web.getWebViewClient().onPageStarted(web, "https://example.com/", null);
        js(bridge, "quit");
        assertTrue(h.screen() instanceof ArticleDetailsView);
        // A page from the site's own base URL may quit, and doing so closes the article page.
        web.getWebViewClient().onPageStarted(web, base + "article/detail/2001", null);
        js(bridge, "quit");
        h.waitFor("the article closed", () -> !(h.screen() instanceof ArticleDetailsView));
    }

    @Test
    public void offlineWithNothingLoadedShowsTheNetworkErrorAndRetryLoads() {
        h.startMain();
        // Saved so the finally block can restore exactly this network info.
        ConnectivityManager cm = (ConnectivityManager) h.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network and the server stopped, loading the post cannot succeed.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        try {
            Feed.tap(h, "2005");
            // Any of the strings in R.array.net_err is accepted, whichever one the page picks.
            h.waitFor("the network error", () -> h.find(R.id.tv_state_text) != null && Arrays.asList(
                    h.top().getResources().getStringArray(R.array.net_err)).contains(Feed.text(h.find(R.id.tv_state_text))));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
            server.restart();
        }
        // Tapping the content container retries the load. The comment showing up proves the retry
        // reached the restarted server.
        h.tap(R.id.ui_content_layout_container);
        h.waitForText("这组图拍得好，第二张是谁？");
    }

    @Test
    public void favouriteNeedsLoginThenAddsAndTheShareSheetRemovesIt() throws Exception {
        // Entries are read as [0], the favourite state (1 or 0), and [1], the ArticleBean.
        List<Object[]> sent = Feed.events(8193);
        Feed.start(h, null, "2007");
        h.tap(R.id.franchise_btn_Franchise_btn);
        // Without a login, the favourite button opens LoginViewThirdparty in a GenericActivity and
        // adds nothing.
        assertEquals(LoginViewThirdparty.class.getName(), ((GenericActivity) h.top()).baseViewClassName);
        h.back();

        h.loginAs("1004");
        h.tap(R.id.franchise_btn_Franchise_btn);
        h.waitForToast("收藏成功");
        assertTrue(Host.stored("favorites", "userId", "1004", "type", "1", "id", "2007"));
        assertEquals(1, sent.get(0)[0]);
        assertEquals(1, article("2007").getJSONObject("stat").optInt("favoriteCount"));

        h.tap(R.id.franchise_btn_more);
        h.tapText("收藏帖子");
        h.waitForToast("已取消收藏");
        // The type is left out of this check, so no favourite of 2007 by 1004 of any type may
        // remain.
        assertFalse(Host.stored("favorites", "userId", "1004", "id", "2007"));
        assertEquals(0, sent.get(1)[0]);
        // The bean sent with the removal already has favoriteCount back at 0.
        assertEquals(0, ((ArticleBean) sent.get(1)[1]).stat.favoriteCount);
    }

    @Test
    public void praiseFollowsInTheFeedsCells() throws Exception {
        Feed.start(h, "1003", "2005");
        h.tapText("赞");
        h.waitForText("已赞");
        // Praising moves the count from 15 to 16 and the label from 赞 to 已赞.
        assertTrue(h.texts().contains("已赞\n16"));
        assertEquals(16, article("2005").getJSONObject("stat").optInt("upCount"));

        h.back();
        // Gives the feed time to update its cells after the page closes.
        h.pass(500);
        View cell = Feed.row(h, "2005");
        assertEquals("16", Feed.text(cell, R.id.textViewUpCount));
        h.tapText("推荐");
        cell = Feed.row(h, "2005"); // the same article as another bean in another list
        assertEquals("16", Feed.text(cell, R.id.textViewUpCount));
        // The count view's selected state marks it as praised.
        assertTrue(cell.findViewById(R.id.textViewUpCount).isSelected());
    }

    @Test
    public void theShareSheetSharesCopiesTheLinkAndReports() {
        Feed.start(h, "1004", "2007");
        h.share(R.id.franchise_btn_more, "微信好友");

        h.tap(R.id.franchise_btn_more);
        h.tapText("复制链接");
        // The copied link is the article URL with share=2.
        assertEquals(server.baseUrl() + "article/detail/2007?share=2", StringUtil.getClipboardText(h.top()));
        assertEquals("这个八卦的链接已经复制好啦", h.toast());

        h.tap(R.id.franchise_btn_more);
        h.tapText("举报");
        h.waitForToast("阿明已经接到你的举报，非常感谢~");
        // The report is stored with type article, the article id and the reporting user.
        assertTrue(Host.stored("reports", "type", "article", "id", "2007", "userId", "1004"));
    }

    @Test
    public void followingTheAuthor() {
        List<Object[]> sent = Feed.events(8198);
        Feed.start(h, "1004", "2007");
        h.tap(R.id.follow_btn);
        h.waitForText("已关注");
        // After following, the button is disabled so it cannot be tapped again.
        assertFalse(h.find(R.id.follow_btn).isEnabled());
        // One tap must send exactly one event under code 8198.
        assertEquals(1, sent.size());
        // The follow is stored with 1003 as target, the author the page showed for 2007.
        assertTrue(Host.stored("follows", "userId", "1004", "targetId", "1003"));
    }

    @Test
    public void aPictureOpensTheBrowserAtIt() {
        Feed.start(h, null, "2005");
        // Index 1 is the second of the three pictures, so the viewer shows 2 of 3.
        h.tapRow(R.id.text_grid_view, 1);
        h.waitForText("2/");
        assertTrue(h.texts().contains("2/\n3"));
    }
}
