/*
 * Exercises the three publish forms (问答, 帖子, 爆料) reached from 社区's publish button, and the avatar
 * crop, under Robolectric. DeviceMedia.install gives the album picker seeded PNGs and a video.
 * StandInServer's store receives the uploaded files and the saved article or tip-off, which the
 * tests read back through stored and files. The helpers chain the usual path: community logs in
 * and opens 社区, open picks a form, type fills a field, pickPictures walks the album picker, and
 * confirm sends. New records show up as article 2009 or tip-off 9102, which the tests wait for
 * before checking fields.
 */
package com.zenrafen.android.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.activity.MainActivity;
import com.zenrafen.standin.StandInServer;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.widget.cropimage.CropImageView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Publishing from the community's publish button: posts, questions, tip-offs and their pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own Host.
     */
    private final Host h = new Host();

    /** The main screen with user 1002 logged in, on the 社区 tab. */
    private void community() {
        // Logs in before startMain so the main screen opens already signed in.
        h.loginAs("1002");
        h.startMain();
        h.tapText("社区");
    }

    /** 社区's publish button, then a row of the chooser: 问答, 帖子 or 爆料. */
    private void open(String row) {
        h.tap(R.id.contentLayout);
        h.tapText(row);
    }

    private void type(int id, CharSequence text) {
        ((EditText) h.find(id)).setText(text);
        // Settling runs pending work so that counters, toasts and dialogs raised by the new text
        // are visible to the next assertion.
        h.settle();
    }

    /** From the add cell of a publish screen's grid, through the device's albums: picks cells of 全部图片. */
    private void pickPictures(int gridId, int... cells) {
        AdapterView<?> grid = (AdapterView<?>) h.find(gridId);
        // The add cell is the grid's last cell, so its position is getCount() - 1.
        h.tapRow(gridId, grid.getCount() - 1);
        h.tapRow("从相册选择");
        h.tapRow("全部图片");
        for (int c : cells) {
            // Cells are positions in 全部图片's grid, whose order follows what DeviceMedia returns for
            // the query.
            h.tapRow(R.id.gridview, c);
        }
        h.tap(R.id.titlebar_confirm_btn);
    }

    private void confirm(int publishButton) {
        h.tap(publishButton);
        // Publishing first shows a confirmation dialog; only its confirm button sends.
        h.tap(R.id.dialog_confirm);
    }

    private static JSONObject stored(String collection, String idKey, String id) {
        return StandInServer.get().find(collection, idKey, id);
    }

    private void waitForStored(String collection, String idKey, String id) {
        // Saving is asynchronous. The helper waits until the record exists, then settles so the
        // screen's reaction to success has run.
        h.waitFor(collection + " " + id, () -> stored(collection, idKey, id) != null);
        h.settle();
    }

    /** The store's uploaded files (bucket entries, oldest first). */
    private static JSONArray files() {
        // optJSONArray gives null when nothing has been uploaded yet.
        return StandInServer.get().store().optJSONArray("files");
    }

    @Test
    public void choosingWhatToPublishNeedsLoginAndOffersThreeForms() {
        h.startMain();
        h.tapText("社区");
        h.tap(R.id.contentLayout);
        // Without a login, the publish button opens the phone login screen instead of the chooser.
        assertTrue("the login screen instead", h.texts().contains("手机号登录"));
        h.back();

        h.loginAs("1002");
        h.tap(R.id.contentLayout);
        assertTrue(h.texts().contains("问答\n帖子\n爆料"));
        h.tapText("问答");
        assertTrue(h.texts().contains("0/188"));
        // The question form has only the ugc_publish_title field and a 188 counter, while the post
        // form adds a second field with a 2000 counter.
        assertNull("a question has no title", h.find(R.id.ugc_publish_content_edit));
        h.back();
        open("帖子");
        assertTrue(h.texts().contains("0/2000"));
        assertNotNull(h.find(R.id.ugc_publish_content_edit));
        type(R.id.ugc_publish_title, "草稿");
        // Leaving a form with text asks first. 确定 discards the draft and returns to MainActivity.
        h.back();
        h.tapText("确定");
        assertTrue(h.top() instanceof MainActivity);
        open("爆料");
        assertTrue(h.texts().contains("我要爆料"));
    }

    @Test
    public void postWithPicturesTopicAndQuoteShowsInNewestAndMine() throws Exception {
        DeviceMedia.install();
        // The two pictures are 300x200 and 200x300, so each picture's width plus height is 500
        // whichever way round it is stored.
        DeviceMedia.add("Camera/a.png", 0xffff0000, 300, 200);
        DeviceMedia.add("Camera/b.png", 0xff00ff00, 200, 300);
        community();
        int[] published = new int[1];
        // Counts event 8195 during publishing; exactly one is expected once the success text
        // shows.
        EventManager.getInstance().addListener(8195, (what, a1, a2, data) -> published[0]++);
        open("帖子");
        // By the assertions below, text typed into ugc_publish_content_edit is stored as the title
        // and text typed into ugc_publish_title as the content.
        type(R.id.ugc_publish_content_edit, "我的新帖子");
        type(R.id.ugc_publish_title, "这是正文内容");
        pickPictures(R.id.ugc_publish_grid, 0, 1);
        h.tapText("+ 选择话题");
        h.tapRow("#春晚#");
        ((ClipboardManager) h.top().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                ClipData.newPlainText("link", StandInServer.get().baseUrl() + "article/detail/2001?share=2"));
        // The quote action reads the clipboard link. The ?share=2 query still resolves to article
        // 2001, whose title then shows and which is stored as refArticleId.
        h.tapText("+ 引用文章链接");
        h.tap(R.id.editor_dialog_confirm);
        h.waitForText("春晚节目单曝光，谁将压轴");
        confirm(R.id.ugc_publish_button);
        waitForStored("articles", "articleId", "2009");

        JSONObject a = stored("articles", "articleId", "2009");
        assertEquals("我的新帖子", a.getString("title"));
        assertEquals("这是正文内容", a.getString("content"));
        // A post is saved with contentType 2; a question from the topic page below gets 3.
        assertEquals(2, a.getInt("contentType"));
        assertEquals(5, a.getInt("listType"));
        assertEquals(2, a.getInt("source"));
        assertEquals("2001", a.getString("refArticleId"));
        assertEquals("[\"3001\"]", a.getJSONArray("topicIds").toString());
        JSONArray pictures = a.getJSONArray("pictures");
        assertEquals(2, pictures.length());
        assertEquals(2, files().length());
        for (int i = 0; i < 2; i++) {
            // Each picture's url ends with the key of the file uploaded at the same index, so
            // pictures keep the upload order.
            assertTrue(pictures.getJSONObject(i).getString("url").endsWith(files().getJSONObject(i).getString("key")));
            assertEquals(500, pictures.getJSONObject(i).getInt("width") + pictures.getJSONObject(i).getInt("height"));
        }
        h.waitForText("发布成功!");
        assertEquals(1, published[0]);
        // The 3.5 s pass lets the success message time out and disappear.
        h.pass(3500);
        assertFalse(h.texts().contains("发布成功!"));

        h.tapText("最新");
        h.waitForText("我的新帖子");
        h.tapText("我的");
        ((AbsListView) h.find(R.id.listview)).scrollListBy(400);
        h.settle();
        h.tapRow("我发的");
        h.waitForText("我的新帖子");
    }

    @Test
    public void questionFromATopicPageKeepsTheTopicAndAsksBeforeLeaving() throws Exception {
        community();
        h.tapText("# 春晚");
        // The topic page's contribute bar opens the question form with topic 春晚 preset, shown
        // beside the 0/188 counter.
        h.tap(R.id.contribute_bar);
        assertTrue(h.texts().contains("0/188\n+ 引用文章链接\n春晚"));
        type(R.id.ugc_publish_title, "压轴的是谁？");
        h.back();
        assertTrue(h.texts().contains("已经输入了内容,退出会丢失刚刚编辑内容啊,真的要退出吗？"));
        // 取消 keeps the form and its text, which is then published.
        h.tapText("取消");
        confirm(R.id.ugc_publish_button);
        waitForStored("articles", "articleId", "2009");

        JSONObject a = stored("articles", "articleId", "2009");
        assertEquals(3, a.getInt("contentType"));
        // A question is stored with an empty title and its text as the content.
        assertEquals("", a.getString("title"));
        assertEquals("压轴的是谁？", a.getString("content"));
        assertEquals("[\"3001\"]", a.getJSONArray("topicIds").toString());
    }

    @Test
    public void tipoffWithAVideoFromTheAlbum() throws Exception {
        DeviceMedia.install();
        Uri video = DeviceMedia.addVideo("Camera/v.mp4");
        community();
        open("爆料");
        type(R.id.title_edit, "某明星深夜现身");
        type(R.id.content_edit, "在三里屯看到的，附视频");
        h.tapText("视频");
        // Cell 0 is the add cell of the empty grid. 相册 then sends an ACTION_PICK intent out of the
        // app, which Host records in outside.
        h.tapRow(R.id.res_grid, 0);
        h.tapRow("相册");
        Intent pick = h.outside.stream().filter(i -> Intent.ACTION_PICK.equals(i.getAction())).findFirst()
                .orElseThrow(AssertionError::new);
        // Answers the pick as a gallery would, with the DeviceMedia video's item uri.
        shadowOf(h.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        h.settle();
        confirm(R.id.submit_button);
        waitForStored("tipoffs", "tipOffId", "9102");

        JSONObject t = stored("tipoffs", "tipOffId", "9102");
        assertEquals("某明星深夜现身", t.getString("title"));
        assertEquals("在三里屯看到的，附视频", t.getString("content"));
        JSONArray medias = t.getJSONArray("medias");
        assertEquals(1, medias.length());
        // The one media is the video, with type 2, and its upload carries the video/mp4 mime type.
        assertEquals(2, medias.getJSONObject(0).getInt("type"));
        assertEquals("video/mp4", files().getJSONObject(0).getString("mimeType"));
        assertTrue(medias.getJSONObject(0).getString("url").endsWith(files().getJSONObject(0).getString("key")));
        h.waitForText("爆料成功！");
        h.pass(3500);
        assertFalse(h.texts().contains("爆料成功！"));
    }

    @Test
    public void picturesArePickedFromTheDevicesAlbums() throws Exception {
        DeviceMedia.install();
        DeviceMedia.add("Camera/a.png", 0xffff0000, 40, 40);
        DeviceMedia.add("Camera/b.png", 0xff00ff00, 40, 40);
        DeviceMedia.add("Screenshots/c.png", 0xff0000ff, 40, 40);
        community();
        open("爆料");
        type(R.id.title_edit, "截图为证");
        type(R.id.content_edit, "三张图");
        h.tapRow(R.id.res_grid, 0);
        h.tapRow("从相册选择");
        // Albums are grouped by DCIM folder: 全部图片 holds all 3, Screenshots 1 and Camera 2.
        h.waitForText("全部图片\n3张\nScreenshots\n1张\nCamera\n2张");
        h.tapRow("Screenshots");
        assertEquals(1, ((AdapterView<?>) h.find(R.id.gridview)).getCount());
        h.back();
        h.tapRow("全部图片");
        h.tapRow(R.id.gridview, 0);
        h.tapRow(R.id.gridview, 2);
        // The button counts the chosen pictures against a limit of 9.
        h.tapText("完成(2/9)");
        assertEquals("2 pictures and the add cell", 3, ((AdapterView<?>) h.find(R.id.res_grid)).getCount());
        confirm(R.id.submit_button);
        waitForStored("tipoffs", "tipOffId", "9102");

        JSONArray medias = stored("tipoffs", "tipOffId", "9102").getJSONArray("medias");
        assertEquals(2, medias.length());
        // The second media is a picture, type 1, uploaded as the PNG that was picked.
        assertEquals(1, medias.getJSONObject(1).getInt("type"));
        assertEquals("image/png", files().getJSONObject(1).getString("mimeType"));
    }

    @Test
    public void graffitiReplacesThePictureThatIsUploaded() throws Exception {
        DeviceMedia.install();
        DeviceMedia.add("Camera/a.png", 0xffff0000, 300, 200);
        community();
        open("帖子");
        type(R.id.ugc_publish_content_edit, "打码");
        type(R.id.ugc_publish_title, "路人的脸打上马赛克");
        pickPictures(R.id.ugc_publish_grid, 0);
        // Tapping the picked picture's cell opens the picture editor, where 画笔 turns on drawing.
        h.tapRow(R.id.ugc_publish_grid, 0);
        h.tapText("画笔");
        View canvas = h.find(R.id.drawable_view);
        long t = android.os.SystemClock.uptimeMillis();
        // One stroke from (20,20) to (100,80): down, move and up events with rising event times,
        // dispatched straight to the drawing view.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 80, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 80, 0));
        h.tapText("完成");
        confirm(R.id.ugc_publish_button);
        waitForStored("articles", "articleId", "2009");

        // Only the edited picture is uploaded, and it goes up as a JPEG instead of the device's
        // PNG.
        assertEquals(1, files().length());
        assertEquals("the edited picture, not the device's PNG", "image/jpeg", files().getJSONObject(0).getString("mimeType"));
    }

    @Test
    public void cropKeepsTheRatioAndStopsZoomingOutAtSixTenths() throws Exception {
        DeviceMedia.install();
        DeviceMedia.add("Camera/me.png", 0xffff0000, 600, 400);
        h.loginAs("1002");
        h.startMain();
        h.tapText("我的");
        h.tapText("编辑资料");
        h.pickAvatar();
        CropImageView crop = (CropImageView) h.find(R.id.crop_image);
        for (int i = 0; i < 3; i++) {
            // Three taps on zoom out. The scale goes 1 → 0.8 → 0.64; the third tap would give
            // 0.512, below 0.6, so it leaves the scale at 0.64.
            h.tap(R.id.zoom_out_button);
        }
        assertEquals("1 / 1.25 / 1.25; a third step would go below 0.6", 0.64f, crop.getCurrentScale(), 0.001f);
        // a device has drawn the screen (and so the crop frame) before a finger reaches 完成; Robolectric draws nothing
        crop.draw(new Canvas(Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888)));
        h.tap(R.id.confirm_button);
        // Waits for the stored avatar url to contain "/qn/", which it does once the upload has
        // replaced it.
        h.waitFor("the new avatar", () -> stored("users", "userId", "1002").optString("avatar").contains("/qn/"));

        // Downloads the uploaded avatar. It must be square and as wide as the crop view.
        Bitmap avatar = BitmapFactory.decodeStream(new URL(stored("users", "userId", "1002").getString("avatar")).openStream());
        assertEquals("the avatar's ratio 1", avatar.getWidth(), avatar.getHeight());
        assertEquals(crop.getWidth(), avatar.getWidth());
    }

    @Test
    public void shortFormOver188CharactersAsksForATitleAndTurnsLong() {
        community();
        open("问答");
        // Exactly 188 characters stay a short question, so publishing goes straight to the
        // confirmation dialog.
        type(R.id.ugc_publish_title, new String(new char[188]).replace('\0', '字'));
        h.tap(R.id.ugc_publish_button);
        assertTrue("188 go out as they are", h.texts().contains("手没滑吧？这就发啦啊！"));
        h.tapText("再想想");

        // At 189 characters, publishing asks for a title. 不添加 keeps the short form showing
        // 189/188.
        type(R.id.ugc_publish_title, new String(new char[189]).replace('\0', '字'));
        h.tap(R.id.ugc_publish_button);
        assertTrue(h.texts().contains("正文已经超过188字啦，需要添加标题才能发布哟！"));
        h.tapText("不添加");
        assertTrue(h.texts().contains("189/188"));
        assertNull(h.find(R.id.ugc_publish_content_edit));
        h.tap(R.id.ugc_publish_button);
        // 确认添加 turns the form into a post: the 2000 counter and the second field appear.
        // Publishing without a title is then refused with a toast.
        h.tapText("确认添加");
        assertTrue(h.texts().contains("189/2000"));
        assertNotNull(h.find(R.id.ugc_publish_content_edit));
        h.tap(R.id.ugc_publish_button);
        assertEquals("标题还没写呢", h.toast());

        // 2001 characters are cut to 2000, and nothing has been stored along the way.
        type(R.id.ugc_publish_title, new String(new char[2001]).replace('\0', '字'));
        assertTrue(h.texts().contains("2000/2000"));
        assertNull(stored("articles", "articleId", "2009"));
    }

    @Test
    public void aPostTakesNinePicturesAndDropsDuplicates() throws Exception {
        DeviceMedia.install();
        for (int i = 0; i < 10; i++) {
            // Ten 40x40 pictures, each a different colour (i * 0x1a1a1a added to opaque black).
            DeviceMedia.add("Camera/" + i + ".png", 0xff000000 + i * 0x1a1a1a, 40, 40);
        }
        community();
        open("帖子");
        pickPictures(R.id.ugc_publish_grid, 0);
        // Cell 0 is picked a second time as well as cell 1. The duplicate is dropped, leaving 2
        // pictures and the add cell.
        pickPictures(R.id.ugc_publish_grid, 0, 1);
        AdapterView<?> grid = (AdapterView<?>) h.find(R.id.ugc_publish_grid);
        assertEquals("2 pictures and the add cell", 3, grid.getCount());

        h.tapRow(R.id.ugc_publish_grid, grid.getCount() - 1);
        h.tapRow("从相册选择");
        h.tapRow("全部图片");
        // The picker allows 9 - 2 = 7 more.
        assertTrue(h.texts().contains("完成(0/7)"));
        // Taps 8 cells, 2 to 9; the eighth is over the limit, raises the toast and is not added.
        for (int c = 2; c < 10; c++) {
            h.tapRow(R.id.gridview, c);
        }
        assertEquals("最多只能选择7张图片", h.toast());
        h.tapText("完成(7/7)");
        grid = (AdapterView<?>) h.find(R.id.ugc_publish_grid);
        // At nine pictures the add cell is gone, and every position holds an item.
        assertEquals("no add cell beside nine", 9, grid.getCount());
        for (int i = 0; i < 9; i++) {
            assertNotNull(grid.getItemAtPosition(i));
        }
    }

    @Test
    public void tipoffNeedsTitleAndContentAndCutsTheTitleAt30() {
        community();
        open("爆料");
        // Submitting checks the title first, then the content; only with both does the
        // confirmation dialog show.
        h.tap(R.id.submit_button);
        assertEquals("标题不能为空", h.toast());
        // The typed title is 32 characters (three runs of ten plus 多出). Input stops at 30 and a
        // toast warns.
        type(R.id.title_edit, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出");
        assertEquals("最多只能输入30个字", h.toast());
        assertEquals(30, ((EditText) h.find(R.id.title_edit)).length());
        h.tap(R.id.submit_button);
        assertEquals("爆料内容不能为空", h.toast());
        assertFalse(h.texts().contains("手没滑吧？这就发啦啊！"));
        type(R.id.content_edit, "内容");
        h.tap(R.id.submit_button);
        assertTrue(h.texts().contains("手没滑吧？这就发啦啊！"));
    }
}
