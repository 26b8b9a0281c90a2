/*
 * Tests the developer screen that a tap pattern on About's title bar opens, the switches there
 * that change RT's runtime flags, the storage browser over StandInServer's "files", and the
 * tip-off review list. Steps.openSettings provides the route in. Steps.testBuild makes RT reread
 * its config as a non-publish build, which the publish, storage and admin rows need. Loading and
 * animations finish later, so results are awaited with Host's waitFor helpers. passUntilExit turns
 * the program's process exit into a caught exception, so a test can check state after it.
 */
package com.zenrafen.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.publish.DeviceMedia;
import com.zenrafen.standin.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** About's hidden developer screen, its storage browser and the tip-off review. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class DeveloperToolsTest {

    /**
     * JUnit makes one instance per test, so each test gets its own Host.
     */
    private final Host h = new Host();

    /** Taps About's title (0) and its blank subtitle (1) in the order given. */
    private void taps(int... which) {
        for (int w : which) {
            // 0 means the title. Any other value means the subtitle.
            h.tap(w == 0 ? R.id.titlebar_title : R.id.titlebar_sub);
        }
        h.pass(1500); // the suck animation
    }

    private boolean developerShown() {
        // The developer screen counts as shown while its dev_layout view exists.
        return h.find(R.id.dev_layout) != null;
    }

    private void openDeveloperScreen() {
        Steps.openSettings(h);
        h.tapText("关于趣闻");
        // The unlocking pattern: title, subtitle, subtitle, title, then three subtitles.
        taps(0, 1, 1, 0, 1, 1, 1);
    }

    @Test
    public void onlyTheLastSevenTapsCount() {
        Steps.openSettings(h);
        h.tapText("关于趣闻");
        // Only the seventh tap is wrong here, so nothing opens.
        taps(0, 1, 1, 0, 1, 1, 0);
        assertFalse(developerShown());
        // After 12 taps the last seven are 1,0,1,1,0,1,1, so there is still no match. One more 1
        // makes the last seven 0,1,1,0,1,1,1, which matches.
        taps(1, 1, 0, 1, 1);
        assertFalse(developerShown());
        taps(1);
        assertTrue(developerShown());
    }

    /** Lets the 3 s pass; the program ends its process then, which the host turns into an exception. */
    private String passUntilExit() {
        SecurityManager before = System.getSecurityManager();
        // Any System.exit during the wait throws a SecurityException carrying "exit <status>". The
        // previous manager is restored in finally whatever happens.
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission allows every other permission, including setting the old
            // manager back in finally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            h.pass(3500);
            // A null result means the program did not exit within 3.5 s.
            return null;
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void developerSwitchesSetTheModesAndThePublishSwitchEndsTheProgram() throws Exception {
        h.loginAs("1002");
        openDeveloperScreen();
        assertNull("a publish build has no config rows", h.find(R.id.storage_row));
        // The image-log switch turns on debug as well. The debug switch then turns both off.
        h.tap(R.id.image_log_switch);
        assertTrue(RT.imageLog && RT.debug);
        h.tap(R.id.debug_switch);
        assertFalse(RT.imageLog || RT.debug);
        // The copied text is JSON that must contain a device_id field.
        h.tap(R.id.copy_btn);
        h.waitForToast("已经复制到剪贴板");
        String ids = StringUtil.getClipboardText(h.top());
        assertTrue(new JSONObject(ids).has("device_id"));

        // The exit switch clears RT.publish and stores rt_publish as false before the timed exit.
        h.tap(R.id.exit_switch);
        h.waitForToast("3秒后自动结束程序");
        assertFalse(RT.publish);
        assertFalse(PreferenceHelper.getInstance().getBoolean("rt_publish", true));
        // The user stays logged in until the exit and is logged out after it.
        assertTrue(UserMgr.getInstance().isLogin());
        assertEquals("exit 0", passUntilExit());
        assertFalse(UserMgr.getInstance().isLogin());
    }

    @Test
    public void testBuildRestoresItsConfigAndBackLeavesTheDeveloperScreen() throws Exception {
        Steps.testBuild();
        openDeveloperScreen();
        // In a test build the publish switch starts selected, and turning debug on deselects it.
        assertTrue(h.find(R.id.publish_switch).isSelected());
        h.tap(R.id.debug_switch);
        assertFalse(h.find(R.id.publish_switch).isSelected());
        // Selecting publish again turns debug off.
        h.tap(R.id.publish_switch);
        assertFalse(RT.debug);
        assertTrue(h.find(R.id.publish_switch).isSelected());
        h.back();
        // Waits out the animation before checking that back returned to About, where V1.0 shows.
        h.pass(1500);
        assertFalse(developerShown());
        h.waitForText("V1.0");
    }

    /** The list that shows the text, after checking its first page and scrolling to the next one. */
    private ListView pages(String text, int first, int all) {
        // The row's parent must be the ListView itself.
        ListView list = (ListView) h.row(text).getParent();
        assertEquals(first, rows(list));
        // Scrolling to the last position loads the next page.
        list.setSelection(list.getCount() - 1);
        h.waitFor("the second page", () -> rows(list) == all);
        // Returns to the top so later taps find the first page's rows.
        list.setSelection(0);
        h.settle();
        return list;
    }

    private static int rows(ListView list) {
        // Counts only data rows. For example, 102 adapter entries with one header and one footer
        // give 100.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void storageBrowserPagesCopiesOpensPicturesAndWritesTheSpecialSearch() throws Exception {
        long day = LocalDateTime.of(2016, 3, 25, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        JSONArray files = StandInServer.get().store().getJSONArray("files");
        // Adds 150 officialimg entries, img/000.png to img/149.png. Every index ending in 9 is an
        // mp4, making 15 videos and 135 images. The first three get an earlier putTime than the
        // rest.
        for (int i = 0; i < 150; i++) {
            files.put(new JSONObject().put("bucket", "officialimg").put("key", String.format("img/%03d.png", i))
                    .put("hash", "h" + i).put("fsize", 1000 + i).put("mimeType", i % 10 == 9 ? "video/mp4" : "image/png")
                    .put("putTime", (i < 3 ? day : day + 30 * 86400000L) * 10000));
        }
        Steps.testBuild();
        // a picture that a user uploads from the app: the avatar in 编辑资料
        DeviceMedia.install();
        DeviceMedia.add("Camera/me.png", 0xff3366cc, 300, 200);
        h.loginAs("1002");
        h.startMain();
        h.tapText("我的");
        h.tapText("编辑资料");
        h.pickAvatar();
        h.waitForText("裁剪图片");
        h.tapText("完成");
        JSONObject me = StandInServer.get().find("users", "userId", "1002");
        // The upload is done once the user's avatar URL on the server contains "/qn/". The storage
        // key is what follows it.
        h.waitFor("the upload", () -> me.optString("avatar").contains("/qn/"));
        h.waitFor("the loading dialog to go", () -> !h.texts().contains("头像上传中"));
        String key = me.getString("avatar").substring(me.getString("avatar").indexOf("/qn/") + 4);
        h.back();
        h.tapRow("设置");
        h.tapText("关于趣闻");
        // The program is already running, so the unlock taps are repeated here instead of calling
        // openDeveloperScreen, which would start it again.
        taps(0, 1, 1, 0, 1, 1, 1);
        h.tapText("存储空间");
        h.tapRow("ugcimg");
        // Long-pressing the uploaded file's row copies its CDN URL, built from the bucket and key.
        h.longPressRow(key);
        h.waitForToast("URL已复制到剪贴板");
        assertEquals("http://ugcimg.cdn.example/" + key, StringUtil.getClipboardText(h.top()));
        h.back();

        h.tapRow("officialimg");
        // The first page has 100 rows and the second brings the total to 150.
        ListView list = pages("img/000.png", 100, 150);

        h.longPressRow("img/002.png");
        h.waitForToast("URL已复制到剪贴板");
        assertEquals("http://officialimg.cdn.example/img/002.png", StringUtil.getClipboardText(h.top()));
        h.tapRow("img/001.png");
        // The big-image view shows a "1/" counter, and a tap on it closes the view.
        h.waitForText("1/");
        h.tap(R.id.layout_big_image);
        assertTrue(h.texts().indexOf("1/") < 0);

        h.tapText("特别搜索");
        h.waitFor("the search's end", () -> h.toast().startsWith("officialimg所有图片url保存在"));
        // Afterwards the list holds 3 rows, the same count as the entries given the earlier
        // putTime.
        assertEquals(3, rows(list));
        // The toast ends with the path of the written file.
        File images = new File(h.toast().substring("officialimg所有图片url保存在".length()));
        // The "\\A" delimiter reads the whole file as one token.
        String urls = new Scanner(new FileInputStream(images), "UTF-8").useDelimiter("\\A").next();
        // The 135 lines are the 150 entries minus the 15 videos.
        assertEquals(135, urls.split("\n").length);
        assertTrue(urls.startsWith("http://officialimg.cdn.example/img/000.png\n"));
        // A separate officialimg_video_ file in RT.appDir appears later.
        h.waitFor("the video list", () -> new File(RT.appDir).list((d, n) -> n.startsWith("officialimg_video_")).length == 1);
    }

    @Test
    public void tipoffReviewListsTwentyAPageOpensVideosAndPictures() throws Exception {
        JSONArray tips = StandInServer.get().store().getJSONArray("tipoffs");
        String video = StandInServer.get().baseUrl() + "qn/video/1003-7-GB_640_360-C.jpg";
        // Adds 24 tip-offs by user 1003, each with one type-2 media whose URL is a .jpg under
        // qn/video. With the existing entries the list pages from 20 to 25.
        for (int i = 0; i < 24; i++) {
            tips.put(new JSONObject().put("tipOffId", "" + (9200 + i)).put("userId", "1003").put("title", "爆料" + i)
                    .put("content", "内容" + i).put("createTime", 1000000L + i)
                    .put("medias", new JSONArray().put(new JSONObject().put("type", 2).put("url", video))));
        }
        Steps.testBuild();
        h.loginAs("1002");
        openDeveloperScreen();
        h.tapText("Admin");
        h.tapRow("查看爆料列表");
        pages("某剧组深夜加班", 20, 25);

        // The first media item opens the big photo, and a touch on it closes it.
        h.tap(((android.view.ViewGroup) h.find(R.id.mediaContainer)).getChildAt(0));
        h.waitFor("the picture", () -> h.find(R.id.layout_big_photo) != null);
        h.touch(h.find(R.id.layout_big_photo));
        assertNull(h.find(R.id.layout_big_photo));

        TextView videoRow = (TextView) h.find(R.id.videoView);
        // The row shows the media's .jpg URL after "视频:".
        assertTrue(videoRow.getText().toString().startsWith("视频:" + video));
        h.longPress(videoRow);
        h.waitForToast("视频地址已复制");
        // The copied and played address comes from the shown one, for example
        // 1003-7-GB_640_360-C.jpg becomes 1003-7-V.MP4.
        String played = StandInServer.get().baseUrl() + "qn/video/1003-7-V.MP4";
        assertEquals(played, StringUtil.getClipboardText(h.top()));
        h.tap(videoRow);
        h.waitFor("the video page", () -> h.find(R.id.webview) != null);
        assertEquals(played, org.robolectric.Shadows.shadowOf((android.webkit.WebView) h.find(R.id.webview)).getLastLoadedUrl());
    }
}
