/*
 * Tests the actions on the settings screen, reached through Steps.openSettings. Each test checks
 * the result in files, preferences, StandInServer's store, the intents Host collects in outside,
 * or the share parameters ShareSDK records. download() plays the system download manager's part.
 * It takes the request queued in Robolectric's shadow, copies the URL's content to the request's
 * destination and broadcasts completion, so the update flow can reach its install intent.
 */
package com.zenrafen.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** 我的 -> 设置: the cache, updates, feedback, rating and sharing the app, about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingsTest {

    private final Host h = new Host();

    private String text(int id) {
        // Returns the current text of the TextView with that id.
        return ((TextView) h.find(id)).getText().toString();
    }

    @Test
    public void clearingTheCacheEmptiesItsFolders() throws Exception {
        File junk = new File(RT.cachePath, "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // A 300 KiB file in the cache folder makes the shown size end in "K".
            out.write(new byte[300 * 1024]);
        }
        Steps.openSettings(h);
        h.waitFor("the cache size", () -> text(R.id.setting_cache_size).endsWith("K"));
        h.tapText("清除缓存");
        h.waitForText("手机没存储空间啦？？");
        h.tapText("确定");
        h.waitForToast("缓存清理完毕");
        // After clearing, the size reads "0B" and the file itself is gone.
        assertEquals("0B", text(R.id.setting_cache_size));
        assertFalse(junk.exists());
    }

    /** The host's download manager: fetches what was queued into its destination and says so. */
    private static File download() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
        // A request must be queued before the call. The scan stops at the lowest id that has one.
        long id = 0;
        while (dm.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest req = shadowOf(dm.getRequest(id));
        File dest = new File(req.getDestination().getPath());
        try (InputStream in = new URL(req.getUri().toString()).openStream()) {
            // Files.copy without REPLACE_EXISTING fails if the destination already exists.
            Files.copy(in, dest.toPath());
        }
        // The completion broadcast carries the request's id, which the program matches to its own
        // download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return dest;
    }

    @Test
    public void forcedUpdateDownloadsAndInstallsThroughTheFileProvider() throws Exception {
        Steps.openSettings(h);
        // The start's update check found version 1.1.0 newer than the installed one.
        assertEquals("NEW 1.1.0", text(R.id.setting_version_item));
        StandInServer.get().find("versions", "versionCode", "2").put("force", true);
        h.tapText("检查更新");
        h.waitForText("更新提示");
        // A forced update offers no 暂时不要 button.
        assertNull(h.findText("暂时不要"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A full back-key press, down then up, must leave a forced dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        h.settle();
        assertTrue("a forced update stays", dialog.isShowing());

        h.tapText("立即更新");
        h.waitForToast("正在下载");
        File apk = download();
        h.settle();
        // The install intent is the latest one that left the program.
        Intent install = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.zenrafen.android.fileprovider", install.getData().toString().replaceAll("(//[^/]*)/.*", "$1"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Replacing "//" allows for a doubled separator between the storage folder and the file
        // name.
        assertEquals(RT.storageDir + "gb_android_2.apk", apk.getPath().replace("//", "/"));
        // Reading through the content resolver shows the granted URI serves the downloaded
        // package.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertEquals("stand-in package 1.1.0", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void storedUpdateIsClearedWhenTheServerHasNothingNewer() throws Exception {
        Steps.openSettings(h); // the start's check stored version 2
        JSONArray versions = StandInServer.get().store().getJSONArray("versions");
        // Removes the newer version so the server has nothing newer to offer.
        versions.remove(1);
        h.tapText("检查更新");
        h.waitForToast("当前已是最新版本");
        assertEquals("1.0", text(R.id.setting_version_item));
        // The default "x" tells an emptied value apart from a missing one.
        assertEquals("", PreferenceHelper.getInstance().getString("versionupdateinfo", "x"));
    }

    @Test
    public void feedbackIsCutAtItsLimitAndSentWithTheContact() throws Exception {
        Steps.openSettings(h);
        h.tapText("意见反馈");
        h.tapText("完成");
        h.waitForToast("还没写你的意见呢？？？");
        EditText edit = (EditText) h.find(R.id.feedback_edit);
        // Sets 2005 characters of 瓜. The field keeps 2000 and the counter reads 2000/2000.
        edit.setText(new String(new char[2005]).replace('\0', '瓜'));
        assertEquals(2000, edit.length());
        assertEquals("2000/2000", text(R.id.feedback_word_count_text));
        edit.setText("加个夜间模式");
        ((EditText) h.find(R.id.feedback_contact_edit)).setText("qq 12345");
        h.tapText("完成");
        h.waitForToast("反馈已发送，感谢你的意见");
        JSONArray sent = StandInServer.get().store().getJSONArray("feedbacks");
        // The newest feedback is the last entry in the store.
        JSONObject last = sent.getJSONObject(sent.length() - 1);
        assertEquals("加个夜间模式", last.getString("content"));
        assertEquals("qq 12345", last.getString("contact"));
        // After sending, the screen returns to the settings.
        h.waitForText("清除缓存");
    }

    @Test
    public void ratingOpensTheMarketOrTheBrowserAndSharingGivesTheAppsLink() throws Exception {
        Steps.openSettings(h);
        h.tapText("给我们评分");
        assertEquals("market://details?id=com.zenrafen.android", h.outside.get(h.outside.size() - 1).getDataString());

        // a device without a market app, with a browser
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, an intent that no activity resolves fails. Only the browser
        // registered below resolves the web URL, so the rating falls back to it.
        shadowOf(app).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=com.zenrafen.android";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        h.tapText("给我们评分");
        assertEquals(web, h.outside.get(h.outside.size() - 1).getDataString());

        // Counting before the tap means only the new share is checked, at index before.
        int before = ShareSDK.getShared().size();
        h.tapText("分享给好友");
        h.tapText("微信好友");
        List<Platform.ShareParams> shared = ShareSDK.getShared();
        assertEquals(before + 1, shared.size());
        Platform.ShareParams p = shared.get(before);
        assertEquals("Wechat", p.platform);
        assertEquals("关爱八卦成长协会", p.title);
        assertEquals("我们不生产八卦 我们只是娱乐圈的搬运工", p.text);
        assertEquals("http://www.sharesite.example", p.url);
        assertTrue(new File(p.imagePath).isFile());
        h.waitForToast("分享成功");
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheGuideline() throws Exception {
        Steps.openSettings(h);
        h.tapText("关于趣闻");
        h.waitForText("V1.0");
        h.tapText("趣闻社区协议");
        assertEquals("趣闻社区协议", text(R.id.titlebar_title));
        // The guideline page loads from the server's base URL.
        assertEquals(StandInServer.get().baseUrl() + "guideline", shadowOf((WebView) h.find(R.id.webview)).getLastLoadedUrl());
        h.tap(R.id.titlebar_back);
        h.waitForText("V1.0");
    }
}
