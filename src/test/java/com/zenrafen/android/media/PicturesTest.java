/*
 * Opens the full-screen picture browser from a 社区 post's image grid or a topic timeline's grid and
 * checks what it shows and does: the n/m counter and captions while paging, the bars sliding away
 * on a touch, gallery saves recorded by the content resolver, and the share poster, whose QR code
 * is read back with ZXing. Pictures are set on StandInServer records before the program starts, so
 * the screens load them as data; picture() makes each one 200x200.
 */
package com.zenrafen.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.standin.StandInServer;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The picture browser from the community's feed and a topic's timeline: view, save, share as a poster. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class PicturesTest {

    private final Host h = new Host();
    private final String base = StandInServer.get().baseUrl();

    private static JSONObject picture(String url, String desc) throws Exception {
        return new JSONObject().put("url", url).put("width", 200).put("height", 200).put("desc", desc);
    }

    /**
     * Cuts the screen's texts down to the counter: a line ending in a slash followed by a line of
     * digits joins into e.g. "2/2"; with no match the texts come back whole, so a failed assertion
     * shows them.
     */
    private String counter() {
        return h.texts().replaceAll("(?s).*\n(\\d+/)\n(\\d+)\n.*", "$1$2");
    }

    /** Opens the community's post 2005, whose pictures are given, at its picture i. */
    private void openPostPicture(int i, JSONObject... pictures) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject p : pictures) {
            list.put(p);
        }
        // The pictures go on post 2005 before startMain so the feed loads them.
        StandInServer.get().find("articles", "articleId", "2005").put("pictures", list);
        h.startMain();
        h.tapText("社区");
        h.waitForText("吃瓜群众");
        View cell = h.findText("吃瓜群众");
        // Climbs from the 吃瓜群众 text to the first ancestor that contains an image grid, the
        // enclosing cell.
        while (cell.findViewById(R.id.multi_image_layout) == null) {
            cell = (View) cell.getParent();
        }
        // Taps picture i of that grid and waits for the browser's photo layout.
        h.tap(((ViewGroup) cell.findViewById(R.id.multi_image_layout)).getChildAt(i));
        h.waitFor("the picture", () -> h.find(R.id.layout_big_photo) != null);
    }

    @Test
    public void timelinePicturesShowCaptionsSwipeAndToggleTheBars() throws Exception {
        StandInServer.get().find("bigEvents", "bigEventId", "5003").put("pictures", new JSONArray()
                .put(picture(base + "files/p1.png", "彩排现场")).put(picture(base + "files/p2.png", "后台走廊")));
        h.startMain();
        h.tapText("社区");
        h.tapText("# 春晚");
        h.tapText("彩排现场照片流出");
        h.waitFor("the timeline", () -> h.find(R.id.image_grid) != null);
        // Opens the second timeline picture, so the counter reads 2/2 beside its caption.
        h.tap(((ViewGroup) h.find(R.id.image_grid)).getChildAt(1));
        h.waitFor("the picture", () -> h.find(R.id.layout_big_photo) != null);
        assertEquals("2/2", counter());
        assertTrue(h.texts().contains("后台走廊"));
        ((ViewPager) h.find(R.id.browse_view_pager)).setCurrentItem(0, true);
        h.pass(500);
        assertEquals("1/2", counter());
        assertTrue(h.texts().contains("彩排现场"));

        View topBar = h.find(R.id.top_bar);
        // A touch slides the top bar up by its own height through a negative top margin; a second
        // touch sets it back to 0.
        h.touch(h.find(R.id.layout_big_photo));
        assertEquals(-topBar.getHeight(), ((ViewGroup.MarginLayoutParams) topBar.getLayoutParams()).topMargin);
        h.touch(h.find(R.id.layout_big_photo));
        assertEquals(0, ((ViewGroup.MarginLayoutParams) topBar.getLayoutParams()).topMargin);
        h.tap(R.id.top_bar_back);
        // The bar's back button closes the browser, so its pager is gone.
        assertNull(h.find(R.id.browse_view_pager));
    }

    @Test
    public void savingPutsPicturesAndGifsIntoTheGalleryOnceLoaded() throws Exception {
        // Three pictures: a PNG, a GIF and a third that never becomes ready, giving two saves and
        // one refusal.
        openPostPicture(0, picture(base + "files/p1.png", null), picture(base + "files/g1.gif", null),
                picture(base + "files/gone.png", null));
        h.tap(R.id.top_bar_save);
        h.waitForToast(RuntimeEnvironment.getApplication().getString(R.string.msg_file_save_success));
        ViewPager pager = (ViewPager) h.find(R.id.browse_view_pager);
        // The GIF gets a second to load before saving, and the short pass after lets the save
        // finish.
        pager.setCurrentItem(1);
        h.pass(1000);
        h.tap(R.id.top_bar_save);
        h.pass(300);
        pager.setCurrentItem(2);
        h.pass(500);
        h.tap(R.id.top_bar_save);
        // The third picture is not ready, so saving is refused with a toast.
        h.waitForToast("图片还没准备好...");

        List<ContentValues> saved = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement s
                : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            saved.add(s.getContentValues());
        }
        // Exactly two inserts: the PNG stored as image/jpeg, the GIF as image/gif under a .gif
        // name.
        assertEquals(2, saved.size());
        assertEquals("image/jpeg", saved.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("image/gif", saved.get(1).getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(saved.get(1).getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".gif"));
    }

    /** The text of the QR code in the poster's bottom right corner. */
    private static String qrText(Bitmap poster) throws Exception {
        // The code is looked for in the bottom right 220x220 pixels of the poster.
        Bitmap corner = Bitmap.createBitmap(poster, poster.getWidth() - 220, poster.getHeight() - 220, 220, 220);
        // Tries nearest-neighbour enlargements of 2 and then 4; if 4 also fails, the
        // NotFoundException is thrown.
        for (int scale = 2; ; scale += 2) {
            Bitmap b = Bitmap.createScaledBitmap(corner, 220 * scale, 220 * scale, false);
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            try {
                return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                        Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            } catch (com.google.zxing.NotFoundException e) {
                if (scale == 4) {
                    throw e;
                }
            }
        }
    }

    @Test
    public void posterCarriesTheTitlePictureAndTheArticlesLinkAndGifsAreRefused() throws Exception {
        openPostPicture(0, picture(base + "files/p2.png", null), picture(base + "files/g1.gif", null));
        // A long press opens the photo menu, and its 分享 row opens the share sheet.
        h.longPress(h.find(R.id.layout_big_photo));
        h.tapRow("分享");
        h.waitForText("微信好友");
        // Counting the recorded shares first lets get(before) pick out the one this tap adds.
        int before = ShareSDK.getShared().size();
        h.tapText("微信好友");
        Platform.ShareParams p = ShareSDK.getShared().get(before);
        assertEquals("Wechat", p.platform);
        // The poster goes out as an image file with no link: 720 pixels wide, carrying the
        // article's address in its QR code.
        assertNull(p.url);
        Bitmap poster = BitmapFactory.decodeFile(p.imagePath);
        assertEquals(720, poster.getWidth());
        assertEquals(base + "article/detail/2005?share=2", qrText(poster));

        ((ViewPager) h.find(R.id.browse_view_pager)).setCurrentItem(1);
        h.pass(1000);
        h.tap(R.id.top_bar_share);
        h.waitForToast("还不支持分享Gif...");
    }
}
