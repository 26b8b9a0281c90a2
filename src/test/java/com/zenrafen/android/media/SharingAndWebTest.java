/*
 * Checks what reaches the share SDK from three share buttons and how home banners open their
 * links. For a topic, its timeline and a user profile, each h.share call names a button and a
 * sheet row and yields the ShareParams handed over, whose platform, title, text, image and link
 * are compared with StandInServer data. The banner test edits two focus records, then taps banner
 * pages held still by tapBanner, expecting an outside VIEW intent for one and the in-app WebView
 * for the other.
 */
package com.zenrafen.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.activity.MainActivity;
import com.zenrafen.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.widget.TickerHeader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The share sheet for a topic, its timeline and a profile; the home banners' web pages and outside links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class SharingAndWebTest {

    private final Host h = new Host();
    private final String base = StandInServer.get().baseUrl();

    @Test
    public void eachRowHandsTheSdkWhatTheSheetBuildsForATopicATimelineAndAProfile() throws Exception {
        h.startMain();
        h.tapText("社区");
        h.tapText("# 春晚");
        h.waitForText("彩排现场照片流出");
        // Link that every row of the topic's sheet carries: the topic's address with share=2.
        String link = base + "topic/3001?share=2";
        String[][] rows = {{"微信好友", "Wechat"}, {"朋友圈", "WechatMoments"}, {"QQ好友", "QQ"}, {"QQ空间", "QZone"}};
        // The four WeChat and QQ rows get the same title, text, image URL and link; only the
        // platform name differs.
        for (String[] row : rows) {
            Platform.ShareParams p = h.share(R.id.share_image, row[0]);
            assertEquals(row[1], p.platform);
            assertEquals("春晚", p.title);
            assertEquals("春晚台前幕后的一切", p.text);
            assertEquals(base + "files/t1.png", p.imageUrl);
            assertEquals(link, p.url);
        }
        // Weibo differs: title and text are both the topic name followed by the link, and no image
        // URL is set.
        Platform.ShareParams weibo = h.share(R.id.share_image, "微博");
        assertEquals("SinaWeibo", weibo.platform);
        assertEquals("春晚" + link, weibo.title);
        assertEquals("春晚" + link, weibo.text);
        assertNull(weibo.imageUrl);

        h.tapText("彩排现场照片流出");
        h.waitForText("故事的最开始");
        // The timeline page's own share button gives the timeline's title, text and address.
        Platform.ShareParams timeline = h.share(R.id.rightImageView, "QQ好友");
        assertEquals("【春晚】你不能错过的N件事", timeline.title);
        assertEquals("不要说我没告诉你", timeline.text);
        assertEquals(base + "topic/timeline/3001?share=2", timeline.url);

        // After two backs, tapping 吃瓜群众 opens a profile that has a share button.
        h.back();
        h.back();
        h.tapText("吃瓜群众");
        h.waitFor("the profile", () -> h.find(R.id.share_button) != null);
        Platform.ShareParams profile = h.share(R.id.share_button, "微信好友");
        assertEquals("吃瓜群众", profile.title);
        // The profile shares user 1002's address with the avatar from the server as its image, and
        // a success toast follows.
        assertEquals(base + "users/1002?share=2", profile.url);
        assertEquals(StandInServer.get().find("users", "userId", "1002").getString("avatar"), profile.imageUrl);
        h.waitForToast("分享成功");
    }

    /**
     * Shows the page of the home screen's banner at this position and taps it, with a finger that
     * holds the banner still (it moves on by itself every few seconds).
     */
    private void tapBanner(int position) {
        // Stops the ticker's own scrolling first, then jumps to the page without animation.
        h.first(TickerHeader.class).stopScroll();
        ViewPager pager = (ViewPager) h.find(R.id.viewpager);
        pager.setCurrentItem(position, false);
        // One-element array, so the waitFor lambda can hand back the page it found.
        View[] page = {null};
        h.waitFor("the banner page in view", () -> (page[0] = pageInView(pager)) != null);
        h.tap(page[0]);
    }

    private static View pageInView(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page in view is the laid-out child whose left edge equals the pager's scroll
            // offset; the other pages sit a page width away.
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void bannersOpenSitePagesInTheWebViewAndOtherLinksOutside() throws Exception {
        // Focus 7001 gets startMode 2 and an outside address; 7002 gets a link on the server's own
        // base.
        StandInServer.get().find("focuses", "focusId", "7001").put("startMode", 2).put("linkUrl", "https://www.example.com/promo");
        StandInServer.get().find("focuses", "focusId", "7002").put("linkUrl", base + "guideline");
        h.startMain();
        h.waitFor("the banners", () -> h.find(R.id.viewpager) != null && ((ViewPager) h.find(R.id.viewpager)).getChildCount() > 0);
        // the banner starts in the middle of its loop of pages, on its first focus
        int first = ((ViewPager) h.find(R.id.viewpager)).getAdapter().getCount() / 2;
        // The first focus's link goes outside: the latest recorded outside intent is an
        // ACTION_VIEW with that address.
        tapBanner(first);
        Intent out = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.example.com/promo", out.getDataString());

        // The next page, 7002's, opens the in-app WebView on its link with an empty title; back
        // returns to MainActivity with no WebView left.
        tapBanner(first + 1);
        h.waitFor("the web page", () -> h.find(R.id.webview) != null);
        assertEquals(base + "guideline", shadowOf((WebView) h.find(R.id.webview)).getLastLoadedUrl());
        assertEquals("", ((TextView) h.find(R.id.titlebar_title)).getText().toString());
        h.back();
        assertTrue(h.top() instanceof MainActivity);
        assertNull(h.find(R.id.webview));
    }
}
