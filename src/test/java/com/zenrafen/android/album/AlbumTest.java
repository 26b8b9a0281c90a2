/*
 * Drives the subscribed-serials list for user 1002 through Host under Robolectric and checks each
 * row against the StandInServer store. Every test logs in as 1002 first. tearDown switches
 * BillingService's paying off, so only a test that calls setPaySucceeds(true) gets a paid answer.
 * openMyComics pushes MyComicListView on the main screen, and the row helpers then read a row's
 * no-permission layout and text views. Expected dates and times are read back from the store's
 * subscriptions and orders records rather than written into the tests.
 */
package com.zenrafen.android.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.outside.billing.BillingService;
import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.activity.MainActivity;
import com.zenrafen.android.cell.album.MySubscribeAlbumCell;
import com.zenrafen.android.logic.PayMgr;
import com.zenrafen.android.logic.bean.LocalPayinfoBean;
import com.zenrafen.android.logic.bean.SubscribeBean;
import com.zenrafen.android.view.mine.MyComicListView;
import com.zenrafen.standin.StandInServer;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.RDBaseAdapter;
import org.lorralix.view.manager.ViewParam;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** My subscribed serials, buying or renewing one, and the trade records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class AlbumTest {

    /**
     * Expected colours of a row's tv_time_end: RED for a paid album, GREY for an unpaid one.
     * getCurrentTextColor returns full ARGB, so the alpha byte is part of the comparison.
     */
    static final int RED = 0xfffc3a3a;
    static final int GREY = 0xff747474;

    /**
     * JUnit makes a new instance for each test, so each test gets its own Host.
     */
    final Host h = new Host();

    @Before
    public void setUp() {
        h.loginAs("1002");
    }

    @After
    public void tearDown() {
        // The switch is set through a static call, so it outlives this instance; resetting it
        // keeps one test's paid answers from reaching the next test.
        BillingService.setPaySucceeds(false);
    }

    /**
     * Nothing in the program opens the subscribed serials (no link LinkScheme routes, no ViewGT
     * method): pushed on the main screen as ViewGT opens the other pages of 我的.
     */
    void openMyComics() {
        MainActivity main = h.startMain();
        // The ViewParam carries the page title. Waiting for 娱乐圈漫画集 makes sure the list has loaded
        // before any test reads its rows.
        main.pushView(MyComicListView.class, new ViewParam("我订阅的连载"));
        h.waitForText("娱乐圈漫画集");
    }

    /**
     * A row counts as unpaid only when layout_no_permission is VISIBLE; both GONE and INVISIBLE
     * count as paid.
     */
    static boolean unpaid(View row) {
        return row.findViewById(R.id.layout_no_permission).getVisibility() == View.VISIBLE;
    }

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** The store's subscription of 1002 to the album: its expiry. */
    static long expiry(String album) {
        // Reads the expireTime of the subscriptions record that find returns for this resourceId.
        // optLong gives 0 when the field is absent.
        return StandInServer.get().find("subscriptions", "resourceId", album).optLong("expireTime");
    }

    @Test
    public void subscribedSerialsShowPaidInRedWithExpiryAndUnpaidGreyWithNoPermission() throws Exception {
        openMyComics();
        View paid = h.row("明星趣闻漫画");
        assertFalse(unpaid(paid));
        assertEquals(RED, text(paid, R.id.tv_time_end).getCurrentTextColor());
        // The expected date is built from the store's expiry for album 2, so the test needs no
        // fixed date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(expiry("2"))), text(paid, R.id.tv_time_end).getText());
        assertEquals("第5集", text(paid, R.id.tv_last_position).getText());

        View grey = h.row("娱乐圈漫画集");
        assertTrue(unpaid(grey));
        assertEquals(GREY, text(grey, R.id.tv_time_end).getCurrentTextColor());
        assertEquals("立即订阅", text(grey, R.id.tv_nopermission_buy).getText());
        assertEquals("颁奖礼后台", text(grey, R.id.tv_last_position_title).getText());

        // the latest episode opens that comic's page
        h.tap(paid.findViewById(R.id.layout_last_position));
        // Tapping layout_last_position must bring up a page with a WebView; waitFor polls until
        // Host finds R.id.webview.
        h.waitFor("the comic page", () -> h.find(R.id.webview) != null);
        String url = shadowOf((WebView) h.find(R.id.webview)).getLastLoadedUrl();
        // Only the prefix is compared (base URL plus vip/comic/21), so anything after it, such as
        // query parameters, may vary.
        assertTrue(url, url.startsWith(StandInServer.get().baseUrl() + "vip/comic/21"));
        try (InputStream in = new URL(url).openStream()) {
            // A Scanner with delimiter \A (start of input) returns the whole body as one token, so
            // page holds the full HTML.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("<h2>机场偶遇</h2>") && page.contains("明星趣闻漫画 · 第5集") && page.contains("files/f1.png"));
        }
    }

    @Test
    public void renewingOffersTheFirstPriceAndOnlyAPaidAnswerSubscribes() {
        openMyComics();
        // Kept so the unpaid attempt can be shown to leave the expiry untouched.
        long before = expiry("1");
        h.tap(h.row("娱乐圈漫画集").findViewById(R.id.tv_nopermission_buy));
        h.waitForText("连载持续更新中，继续一起看吧");
        // The button text carries the first price on offer, ¥6 a month.
        h.tapText("立即订阅连载(¥6/月)");
        // Paying has not been switched on in this test, so the answer is unpaid, the toast 支付未完成
        // shows and the row keeps its no-permission layout.
        h.waitForToast("支付未完成");
        assertTrue(unpaid(h.row("娱乐圈漫画集")));
        assertEquals(before, expiry("1"));

        BillingService.setPaySucceeds(true);
        // The first attempt ended unpaid, so the dialog is opened again from the row.
        h.tap(h.row("娱乐圈漫画集").findViewById(R.id.tv_nopermission_buy));
        h.tapText("立即订阅连载(¥6/月)");
        h.waitFor("the album paid", () -> !unpaid(h.row("娱乐圈漫画集")));
        assertEquals("订阅成功", h.toast());
        // 29 × 24 × 3600 = 2,505,600, and multiplying by 1000L makes the product a long:
        // 2,505,600,000 ms, which is beyond int range. The new expiry must lie more than 29 days
        // ahead.
        assertTrue(expiry("1") > System.currentTimeMillis() + 29 * 24 * 3600 * 1000L);
        assertEquals(RED, text(h.row("娱乐圈漫画集"), R.id.tv_time_end).getCurrentTextColor());
    }

    @Test
    public void tradeRecordsListPaidOrdersWithAlbumCoverAndTitle() throws Exception {
        openMyComics();
        h.tapText("交易记录");
        // Waiting for order number 201700000001 waits for the trade list to load.
        h.waitForText("201700000001");
        View row = h.row("201700000001");
        // The amount of 3 shows with a minus sign and a space in front.
        assertEquals("- 3", text(row, R.id.tv_price).getText());
        assertEquals("明星趣闻漫画", text(row, R.id.tv_title).getText());
        long created = StandInServer.get().find("orders", "orderNo", "201700000001").optLong("createTime");
        // The expected time is the order's createTime from the store, formatted to the minute.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(created)), text(row, R.id.tv_time).getText());
        assertEquals(View.VISIBLE, row.findViewById(R.id.fiv_cover).getVisibility());
        // the order never paid is no trade
        assertFalse(h.texts().contains("201700000002"));
    }

    @Test
    public void paidOrNotIsDecidedByIsSubscribedOnly() throws Exception {
        // now anchors both expiries below: one second in the past when subscribed, and 100,000,000
        // ms (about 27.8 hours) ahead when not.
        long now = System.currentTimeMillis();
        MySubscribeAlbumCell cell = new MySubscribeAlbumCell(h.startMain());
        // A bare adapter that exists only to be passed to bindItem; the cell is bound directly, so
        // getView just returns convertView.
        RDBaseAdapter<Object> list = new RDBaseAdapter<Object>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return convertView;
            }
        };
        // Both cases go through the same cell, so the second bind must undo what the first one
        // set.
        for (boolean subscribed : new boolean[] {true, false}) {
            JSONObject album = new JSONObject().put("albumId", 1).put("title", "娱乐圈漫画集")
                    .put("currentUser", new JSONObject().put("isSubscribe", subscribed));
            // an expiry that says the opposite
            JSONObject sub = new JSONObject().put("resourceType", 10).put("resource", album)
                    .put("expireTime", subscribed ? now - 1000 : now + 100000000L);
            // resourceType 10 with the album nested under resource; whether it is paid comes from
            // currentUser.isSubscribe.
            cell.bindItem(new SubscribeBean().parse(sub), 0, list);
            // Paid or not follows isSubscribe alone. true gives no no-permission layout and RED
            // despite an expiry in the past. false gives the layout and GREY despite an expiry in
            // the future.
            assertEquals(!subscribed, unpaid(cell));
            assertEquals(subscribed ? RED : GREY, text(cell, R.id.tv_time_end).getCurrentTextColor());
        }
    }

    @Test
    public void anUnpaidAnswerChangesNothing() throws Exception {
        long before = expiry("1");
        // A one-element array lets the lambda write the result; -1 stands for no answer yet.
        int[] result = {-1};
        LocalPayinfoBean pay = new LocalPayinfoBean();
        pay.resourceType = PayMgr.RESOURCE_ALBUM;
        pay.resourceId = "1";
        pay.periodType = 1;
        pay.price = 6;
        pay.callback = (bean, r) -> result[0] = r;
        PayMgr.getInstance().pay(pay, h.startMain());
        // The callback is awaited rather than read straight after pay returns.
        h.waitFor("the answer", () -> result[0] != -1);
        assertEquals(PayMgr.RESULT_UNPAID, result[0]);
        assertEquals(before, expiry("1"));
        JSONArray orders = StandInServer.get().store().getJSONArray("orders");
        // Three records, given the two orders 201700000001 and 201700000002 seen in the trade
        // test, means the call added one new order.
        assertEquals(3, orders.length());
        for (int i = 0; i < orders.length(); i++) {
            // the new order and the seed's unpaid one stay unpaid
            assertEquals("1".equals(orders.getJSONObject(i).optString("resourceId")) ? 1 : 2, orders.getJSONObject(i).optInt("status"));
        }
    }
}
