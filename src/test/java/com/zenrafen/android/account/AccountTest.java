package com.zenrafen.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.publish.DeviceMedia;
import com.zenrafen.android.view.web.GeneralWebView;
import com.zenrafen.standin.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Logging in and out and the user's own profile, from the main screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a new Host and no screen
     * carries over.
     */
    final Host host = new Host();

    /**
     * Replaces the whole text in one call, not key by key; the field's length limit still cuts it,
     * as profileTextsKeepTheirLimits expects.
     */
    void type(int id, String text) {
        ((EditText) host.find(id)).setText(text);
    }

    /**
     * The server's record of that user; tests read it after a request and put into it before the
     * app starts.
     */
    static JSONObject user(String id) {
        return StandInServer.get().find("users", "userId", id);
    }

    /**
     * The alias JPushInterface holds in a static field, read by reflection: the user id after a
     * login, "0" after a logout.
     */
    static String alias() throws Exception {
        Field f = JPushInterface.class.getDeclaredField("alias");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** Opens 我的 and its header's profile editor (the login screen when nobody is logged in). */
    void openProfile() {
        host.tapText("我的");
        // The header's name opens the profile editor for a user and the login screen for a guest.
        host.tap(R.id.view_mineheader_name);
    }

    /** Starts with the user's saved login and opens the profile editor. */
    void openProfileOf(String userId) {
        // The login is saved before the start, so the start loads it.
        host.loginAs(userId);
        host.startMain();
        openProfile();
    }

    @Test
    public void logsInWithWechat() throws Exception {
        // The WeChat account that ShareSDK hands back on login; the server knows this open id as
        // user 1002.
        HashMap<String, Object> account = new HashMap<>();
        account.put("userId", "wx-open-1002");
        account.put("nickname", "微信里的名字");
        account.put("token", "wx-access");
        ShareSDK.setAccount(Wechat.NAME, account);
        host.startMain();
        openProfile();
        // The agreement box starts checked, so this tap clears it and the WeChat login is refused
        // with a toast.
        host.tap(R.id.agreement_check);
        host.tap(R.id.wechat_layout);
        assertEquals("需要接受关八用户协议", host.toast());
        host.tap(R.id.agreement_check);
        host.tap(R.id.agreement_link);
        assertTrue(host.screen() instanceof GeneralWebView);
        String url = shadowOf((WebView) host.find(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/userargeement"));
        // Back to the login screen, where the box is checked again.
        host.back();

        host.tap(R.id.wechat_layout);
        host.waitForToast("登录成功");
        assertEquals("1002", UserMgr.getInstance().getUserId());
        assertEquals("1002", alias());
        // The saved login holds the token the server issued for 1002.
        assertTrue(PreferenceHelper.getInstance().getString("LOGIN_USER", "").contains(user("1002").getString("token")));
        assertTrue(host.texts().contains("吃瓜群众\n只吃瓜不说话\n"));
    }

    @Test
    public void logsInWithAPhoneAndItsCode() throws Exception {
        host.startMain();
        openProfile();
        host.tap(R.id.policy_text);
        // Ten digits fail the format check before any code is sent.
        type(R.id.et_input_phonenum, "1390000000");
        host.tap(R.id.btn_send_sms);
        assertEquals("手机号格式不正确", host.toast());
        type(R.id.et_input_phonenum, "13900000009");
        // With no code typed, OK shows the code error at once.
        host.tap(R.id.btn_ok);
        assertEquals(host.top().getString(R.string.smscode_error), host.toast());
        host.tap(R.id.btn_send_sms);
        host.waitForText("60秒后可重发");
        // The countdown starts at 60; two seconds later it reads 58.
        host.pass(2000);
        assertTrue(host.texts().contains("58秒后可重发"));
        String code = StandInServer.get().lastVcode("13900000009");
        // A code sure to differ from the real one: 111111 when the real code is 000000, else
        // 000000.
        type(R.id.et_input_vcode, code.equals("000000") ? "111111" : "000000");
        host.tap(R.id.btn_ok);
        host.waitForToast("验证码错误或已过期");
        type(R.id.et_input_vcode, code);
        host.tap(R.id.btn_ok);
        host.waitForToast("注册成功");
        assertTrue(host.texts().contains("手机用户0009\n"));
        assertEquals("13900000009", UserMgr.getInstance().getUser().phoneNumber);
    }

    /** On the bind screen: types the number and taps 发送验证码. */
    void askForCode(String phone) {
        type(R.id.phone_input, phone);
        host.tap(R.id.resend_view);
    }

    @Test
    public void bindsAPhoneBoundElsewhere() throws Exception {
        openProfileOf("1004");
        host.tap(R.id.row_account);
        // 1004 is asked for a code for a new number; the countdown shows it was sent.
        askForCode("13900000001");
        host.waitForText("59秒后可重发");
        // Moves the main looper's clock 60 seconds, to the end of the countdown, so the resend
        // link shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(host.texts().contains("重发验证码"));
        host.tap(R.id.resend_view);
        // The server refuses a second code this soon for the same number.
        host.waitForToast("验证码获取太频繁，请稍后尝试~");
        host.back();

        host.tap(R.id.row_account);
        // 1002 already holds this number, so the server asks to confirm before it sends a code.
        askForCode("13800000002");
        host.waitForText("手机号已被其他账号绑定，继续绑定将解绑原账号，不再保留之前数据。");
        host.tapText("继续绑定");
        host.waitForText("59秒后可重发");
        type(R.id.code_input, StandInServer.get().lastVcode("13800000002"));
        host.tap(R.id.send_code_view);
        host.waitForToast("绑定成功");
        // The number moves from 1002 to 1004.
        assertEquals("13800000002", user("1004").getString("phoneNumber"));
        assertFalse(user("1002").has("phoneNumber"));
        assertTrue(host.texts().contains("手机号\n13800000002\n"));
    }

    @Test
    public void editsTheNicknameAndTheSignature() throws Exception {
        openProfileOf("1004");
        host.tap(R.id.row_nick);
        type(R.id.textinput_edittext, "新名字");
        host.tap(R.id.titlebar_confirm_btn);
        host.waitForToast("修改成功");
        host.tap(R.id.row_sign);
        // The spaces around the signature are trimmed before it is saved.
        type(R.id.textinput_edittext, " 新签名 ");
        host.tap(R.id.titlebar_confirm_btn);
        host.waitForText("新签名");
        assertEquals("新名字", user("1004").getString("nickname"));
        assertEquals("新签名", user("1004").getString("signture"));
        host.back();
        assertTrue(host.texts().contains("新名字\n新签名\n"));
    }

    @Test
    public void changesTheAvatar() throws Exception {
        DeviceMedia.install();
        // An image the picker will offer, in the installed device media.
        DeviceMedia.add("me.jpg", 0xff3366cc, 300, 200);
        openProfileOf("1004");
        pickAndCrop();
        // The upload is done once the server's avatar URL holds /qn/.
        host.waitFor("the upload", () -> user("1004").optString("avatar").contains("/qn/"));
        host.waitFor("the loading dialog to go", () -> !host.texts().contains("头像上传中"));
        assertEquals(user("1004").getString("avatar"), UserMgr.getInstance().getUser().avatar);

        // With the server down, the second upload must fail.
        StandInServer.get().stop();
        try {
            pickAndCrop();
            host.waitForToast("头像上传失败，请重试");
        } finally {
            // The server runs again even when the wait above fails.
            StandInServer.get().restart();
        }
    }

    /**
     * Picks the image, waits for the crop screen, taps 完成 and checks that the upload dialog starts
     * at 0%.
     */
    void pickAndCrop() {
        host.pickAvatar();
        host.waitForText("裁剪图片");
        host.tapText("完成");
        assertTrue(host.texts().contains("头像上传中 0%"));
    }

    /** Starts with 1002's saved login after the server's copy changed; returns 我的 once the token is checked. */
    String startWithSavedLogin(String key, String value, BooleanSupplier checked) throws Exception {
        // The login is saved first and the server's copy changed after, so only the start's token
        // check can bring the change in; checked tells when that check has answered.
        host.loginAs("1002");
        user("1002").put(key, value);
        host.startMain();
        host.waitFor("the token check", checked);
        host.tapText("我的");
        return host.texts();
    }

    @Test
    public void aSavedLoginIsRefreshedAtTheStart() throws Exception {
        String cover = user("1001").getString("backgroundImg");
        // 1002 gets 1001's cover, so there is a cover to keep after the refresh.
        user("1002").put("backgroundImg", cover);
        assertTrue(startWithSavedLogin("nickname", "改过的名字",
                () -> "改过的名字".equals(UserMgr.getInstance().getUser().nickname)).contains("改过的名字\n"));
        assertEquals(cover, UserMgr.getInstance().getUser().backgroundImg); // 我的 shows it and keeps it
    }

    @Test
    public void aSavedLoginWithAnOldTokenIsLoggedOutAtTheStart() throws Exception {
        // The saved token no longer matches the server's, so the check logs the user out and 我的
        // offers a login.
        assertTrue(startWithSavedLogin("token", "a-newer-token", () -> !UserMgr.getInstance().isLogin()).contains("点击登录\n"));
    }

    @Test
    public void logsOutFromTheSettings() throws Exception {
        host.loginAs("1002");
        // One unread message before the start, so the logout's clearing of the count shows.
        MsgMgr.getInstance().receiveMessage(MessageBaseBean.parseMessage(
                new JSONObject("{\"messageId\":\"6199\",\"type\":\"COMMENT\",\"content\":\"回复了你\"}")));
        assertEquals(1, MsgMgr.getInstance().getTotalCount());
        int[] refreshed = {0};
        // Counts each event 4099 the program sends.
        EventManager.getInstance().addListener(4099, (id, arg1, arg2, data) -> refreshed[0]++);
        host.startMain();
        host.tapText("我的");
        // the start's token check and 我的 each refresh the user: an answer after the logout would save it again
        host.waitFor("the user refreshed", () -> refreshed[0] >= 2);
        ListView menu = (ListView) host.find(R.id.listview);
        // 设置 is the menu's last row; the selection and settle lay it out so it can be tapped.
        menu.setSelection(menu.getCount() - 1);
        host.settle();
        host.tapRow("设置");
        host.tap(R.id.setting_logout_text);
        host.tap(R.id.dialog_confirm);
        host.waitForToast("账号已退出登录");
        assertEquals(0, MsgMgr.getInstance().getTotalCount());
        assertEquals("0", alias());
        // The saved login no longer holds 1002.
        assertFalse(PreferenceHelper.getInstance().getString("LOGIN_USER", "").contains("1002"));
        host.back();
        assertTrue(host.texts().contains("点击登录\n"));
    }

    /** The bind screen checks the number and the code before it asks the server. */
    @Test
    public void phoneNumbersAndCodesAreCheckedBeforeAnyRequest() {
        openProfileOf("1004");
        host.tap(R.id.row_account);
        // With no number, confirming shows the input hint.
        host.tap(R.id.send_code_view);
        assertTrue(host.texts().contains("输入手机号，然后发送验证码..."));
        // Ten digits are short of eleven.
        askForCode("1390000000");
        assertTrue(host.texts().contains("要输入11位手机号码"));
        // Eleven digits, but this number is refused with the illegal_phone message.
        askForCode("23900000000");
        assertTrue(host.texts().contains(host.top().getString(R.string.illegal_phone)));
        // A valid number is typed but no code was sent yet.
        host.tap(R.id.send_code_view);
        assertTrue(host.texts().contains("还没有发送验证码啊！"));
        askForCode("13900000000");
        host.waitForText("59秒后可重发");
        // A code was sent but none typed.
        host.tap(R.id.send_code_view);
        assertTrue(host.texts().contains(host.top().getString(R.string.input_code)));
        // the tip fades out while the countdown goes on to the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(host.texts().contains("重发验证码"));
    }

    /** Typing stops at the limit; the trimmed text must be within it. */
    @Test
    public void profileTextsKeepTheirLimits() {
        openProfileOf("1004");
        host.tap(R.id.row_nick);
        // Seventeen characters typed; the field keeps sixteen and the counter shows 16/16.
        type(R.id.textinput_edittext, "一二三四五六七八九十一二三四五六七");
        assertTrue(host.texts().contains("一二三四五六七八九十一二三四五六\n16/16\n"));
        // Two spaces trim to nothing, below the minimum of one.
        type(R.id.textinput_edittext, "  ");
        host.tap(R.id.titlebar_confirm_btn);
        assertEquals("需要输入1~16个字", host.toast());
        host.back();
        host.tap(R.id.row_sign);
        // Twenty-one characters typed; the signature keeps twenty.
        type(R.id.textinput_edittext, "一二三四五六七八九十一二三四五六七八九十一");
        assertTrue(host.texts().contains("20/20\n"));
        host.back();
        host.tap(R.id.row_address);
        // A string of 51 copies of 址, made by replacing each NUL of a new char[51]; the address
        // keeps 50.
        type(R.id.textinput_edittext, new String(new char[51]).replace('\0', '址'));
        assertTrue(host.texts().contains("50/50\n"));
    }

    /** Every request carries the saved user's token and id (Base64), a guest's id 0. */
    @Test
    public void theAuthParameterIsBuiltFromTheSavedUser() throws Exception {
        host.loginAs("1002");
        // UserMgr is emptied and reloaded, so the token is built from the saved login alone.
        Field f = UserMgr.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        UserMgr.getInstance().loadLoginUser();
        String device = "pf=android&dv=" + RT.PhoneInfo.deviceName + "&cv=" + RT.AppInfo.versionName + "&source=3";
        // The Base64 decodes to the device part followed by 1002's token and id, for example
        // "...&source=3&token=token-1002&userId=1002".
        assertEquals(device + "&token=token-1002&userId=1002", new String(Base64.decode(UserMgr.buildAuthToken(), 0)));
        String url = UserMgr.appendUserParams("http://h/a?b=1 ");
        // The URL already has a query, so UD is joined with &, and the trailing space is gone.
        assertTrue(url, url.startsWith("http://h/a?b=1&UD=") && !url.contains(" "));
        UserMgr.getInstance().logout();
        // After the logout only userId=0 follows the device part.
        assertEquals(device + "&userId=0", new String(Base64.decode(UserMgr.buildAuthToken(), 0)));
        // A bare "?" takes UD right after it, with no &.
        assertTrue(UserMgr.appendUserParams("?").startsWith("?UD="));
    }
}
