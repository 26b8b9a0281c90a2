/*
 * Builds a hidden developer panel that shows a device-identifier JSON string and toggles for the
 * runtime debug, image-log and publish modes held as static flags on RT. The constructor inflates
 * the layout, binds the child views, sizes the logo, fills the device text and attaches this class
 * as the click handler for each control. Every toggle writes the new modes through RT.setModes and
 * then calls updateToggleStates, so the switch icons always mirror the RT flags. Changes that flip
 * the publish flag schedule a logout and a process exit three seconds later. The storage and admin
 * rows open other views through ViewGT.
 */
package com.zenrafen.android.view.dev;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.dev.admin.AdminListView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ActivityRecord;
import org.lorralix.widget.ToastHelper;

/**
 * 开发者模式布局
 * <p>
 * 包含设备信息展示、调试开关、日志开关、退出开关、发布开关、存储跳转、Admin跳转等功能
 */
public class DeveloperLayout extends LinearLayout implements View.OnClickListener {

    /**
     * 状态栏
     */
    private LinearLayout statusBar;
    /**
     * logo 图标
     */
    private ImageView logo;
    /**
     * 调试开关行
     */
    private RelativeLayout debugRow;
    /**
     * 调试开关
     */
    private ImageView debugSwitch;
    /**
     * 图片日志行
     */
    private RelativeLayout imageLogRow;
    /**
     * 图片日志开关
     */
    private ImageView imageLogSwitch;
    /**
     * 设备信息行
     */
    private RelativeLayout itemRow;
    /**
     * 设备信息文本
     */
    private TextView deviceInfoText;
    /**
     * 复制按钮
     */
    private Button copyButton;
    /**
     * 复制行
     */
    private RelativeLayout copyRow;
    /**
     * 发布开关
     */
    private ImageView publishSwitch;
    /**
     * 发布行
     */
    private RelativeLayout publishRow;
    /**
     * 退出开关
     */
    private ImageView exitSwitch;
    /**
     * 存储跳转行
     */
    private RelativeLayout storageRow;
    /**
     * Admin 跳转行
     */
    private RelativeLayout adminRow;

    public DeveloperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All view setup happens here, so any code that reads the bound fields must run after
        // construction.
        setupViews();
    }

    /**
     * 检查是否有指定 Android 权限（兼容 API 23 以下）
     *
     * @param context    上下文
     * @param permission 权限名称，例如 Manifest.permission.CAMERA
     * @return true=有权限，false=无权限或异常
     */
    public static boolean hasPermission(Context context, String permission) {
        // Any failure in the reflective call leaves this false, so an exception reads as "not
        // granted".
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // On API 23 and above, Context.checkSelfPermission is looked up by reflection and
                // invoked on the given context; its int result is compared with
                // PERMISSION_GRANTED.
                Class<?> contextClass = Class.forName("android.content.Context");
                Method method = contextClass.getMethod("checkSelfPermission", String.class);
                int result = (Integer) method.invoke(context, permission);
                hasPermission = (result == PackageManager.PERMISSION_GRANTED);
            } catch (Exception e) {
            }
        } else {
            // Below API 23 the package manager is asked whether this app's package holds the
            // permission.
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * 获取设备信息 JSON 字符串
     *
     * @param context 上下文
     * @return 包含 mac 和 device_id 的 JSON 字符串，失败返回 null
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject obj = new JSONObject();
            // The device_id fallback chain is IMEI, then MAC, then ANDROID_ID; mac stays null if
            // neither interface file can be read.
            String imei = null;
            BufferedReader bufferedReader = null;
            FileReader fileReader = null;
            String mac = null;

            TelephonyManager m = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                // The IMEI is only read when READ_PHONE_STATE is held; otherwise imei stays null
                // and the MAC or ANDROID_ID is used instead.
                imei = m.getDeviceId();
            }
            try {
                // The MAC address is read from the sysfs file for wlan0; only when that file is
                // missing does it fall back to the eth0 file.
                fileReader = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                try {
                    fileReader = new FileReader("/sys/class/net/eth0/address");
                } catch (Exception e1) {
                }
            }
            if (null != fileReader) {
                try {
                    bufferedReader = new BufferedReader(fileReader, 1024);
                    // Only the first line of the file is taken as the MAC string.
                    mac = bufferedReader.readLine();
                } catch (IOException e1) {
                } finally {
                    if (null != fileReader) {
                        try {
                            fileReader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (null != bufferedReader) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            // mac is put even when null; for example, an empty IMEI with MAC "aa:bb" gives
            // device_id "aa:bb", and with no MAC either, ANDROID_ID is used.
            obj.put("mac", mac);
            obj.put("device_id", !TextUtils.isEmpty(imei) ? imei : (
                    TextUtils.isEmpty(mac) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : mac));
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws, so the device text view may be set to null.
        return null;
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_view_widget_developer, this);
        // The panel starts hidden; something outside this class must make it visible.
        setVisibility(View.GONE);
        // findViews must run before any of the bound fields below are used, or they are still
        // null.
        findViews();

        int width = PhoneUtil.getScreenWidth(getContext());
        ViewGroup.LayoutParams logoParam = logo.getLayoutParams();
        // The logo is a square one tenth of the screen width; for example, a 1080 px wide screen
        // gives a 108 × 108 px logo.
        logoParam.width = (int) (width * 0.1f);
        logoParam.height = (int) (width * 0.1f);
        logo.setLayoutParams(logoParam);

        deviceInfoText.setText(getDeviceInfo(getContext()));
        debugSwitch.setOnClickListener(this);
        imageLogSwitch.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        exitSwitch.setOnClickListener(this);
        publishSwitch.setOnClickListener(this);
        storageRow.setOnClickListener(this);
        adminRow.setOnClickListener(this);
        // Sets the switch icons from the current RT flags before the first click.
        updateToggleStates();

        // 仅在非发布配置下显示这些入口
        JSONObject config = RT.getInstance().getConfig();
        // A null config counts as not dev mode, so the publish, storage and admin rows are hidden.
        boolean devMode = config != null && !config.optBoolean("PUBLISH", false);
        publishRow.setVisibility(devMode ? VISIBLE : GONE);
        storageRow.setVisibility(devMode ? VISIBLE : GONE);
        adminRow.setVisibility(devMode ? VISIBLE : GONE);

        // On API 19 and above, a visible status bar placeholder gets top padding equal to the
        // system status bar height, so content starts below it.
        if (Build.VERSION.SDK_INT >= 19) {
            int height = PhoneUtil.getStatusBarHeight(getContext());
            if (null != statusBar && statusBar.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams param = statusBar.getLayoutParams();
                statusBar.setPadding(0, height, 0, 0);
                statusBar.setLayoutParams(param);
            }
        }
    }

    private void updateToggleStates() {
        // Each switch's selected state is copied from the matching RT flag; the publish switch
        // reflects isDefaultConfig rather than RT.publish.
        debugSwitch.setSelected(RT.debug);
        imageLogSwitch.setSelected(RT.imageLog);
        exitSwitch.setSelected(RT.publish);
        boolean publish = RT.getInstance().isDefaultConfig();
        publishSwitch.setSelected(publish);
    }

    /**
     * 绑定布局中的控件
     */
    public void findViews() {
        statusBar = (LinearLayout) findViewById(R.id.status_bar);
        logo = (ImageView) findViewById(R.id.logo);
        debugRow = (RelativeLayout) findViewById(R.id.debug_row);
        debugSwitch = (ImageView) findViewById(R.id.debug_switch);
        imageLogRow = (RelativeLayout) findViewById(R.id.image_log_row);
        imageLogSwitch = (ImageView) findViewById(R.id.image_log_switch);
        itemRow = (RelativeLayout) findViewById(R.id.item_row);
        deviceInfoText = (TextView) findViewById(R.id.device_info_text);
        copyButton = (Button) findViewById(R.id.copy_btn);
        copyRow = (RelativeLayout) findViewById(R.id.copy_row);
        publishSwitch = (ImageView) findViewById(R.id.publish_switch);
        publishRow = (RelativeLayout) findViewById(R.id.publish_row);
        exitSwitch = (ImageView) findViewById(R.id.exit_switch);
        storageRow = (RelativeLayout) findViewById(R.id.storage_row);
        adminRow = (RelativeLayout) findViewById(R.id.admin_row);
    }

    /**
     * 关闭所有页面并结束应用进程
     *
     * @param context 上下文
     */
    public void restartApp(Context context) {
        try {
            ActivityRecord.getInstance().finishAll();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            manager.restartPackage(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * 设置 Logo 点击监听器
     *
     * @param listener 点击监听器
     */
    public void setIconClickListener(View.OnClickListener listener) {
        // Must be called after construction, since logo is bound in setupViews.
        logo.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtil.isFastClick reports as too close together are dropped before any
        // mode changes.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.debug_switch:
                // Turning debug off also turns image logging off, while turning it on keeps the
                // current image-log value.
                boolean vv = !RT.debug;
                RT.getInstance().setModes(vv, vv ? RT.imageLog : false, RT.publish);
                updateToggleStates();
                break;
            case R.id.image_log_switch:
                // Turning image logging on forces debug on; turning it off leaves debug unchanged.
                vv = !RT.imageLog;
                RT.getInstance().setModes(vv ? true : RT.debug, vv, RT.publish);
                updateToggleStates();
                break;
            case R.id.copy_btn:
                try {
                    StringUtil.copyToClipboard(getContext(), deviceInfoText.getText().toString());
                    ToastHelper.show("已经复制到剪贴板");
                } catch (Exception e) {
                }
                break;
            case R.id.publish_switch:
                // Acts only when the switch is not selected, that is, when the config is not the
                // default; the modes are then reset to the config's DEBUG, IMAGELOG and PUBLISH
                // values.
                if (!publishSwitch.isSelected()) {
                    JSONObject config = RT.getInstance().getConfig();
                    boolean debug = config.optBoolean("DEBUG");
                    boolean imageLog = config.optBoolean("IMAGELOG");
                    boolean publish = config.optBoolean("PUBLISH");
                    // changeTo records whether the reset flips the publish flag; only then are
                    // logout and a process exit scheduled.
                    boolean changeTo = publish != RT.publish;
                    RT.getInstance().setModes(debug, imageLog, publish);
                    updateToggleStates();

                    if (changeTo) {
                        ToastHelper.show("3秒后自动结束程序");
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the view's handler after 3000 ms; it uses RT.appContext
                                // rather than this view's context.
                                UserMgr.getInstance().logout();
                                restartApp(RT.appContext);
                            }
                        }, 3000);
                    }
                }
                break;
            case R.id.exit_switch:
                // Always flips the publish flag and always schedules logout and exit, whatever the
                // previous value.
                RT.getInstance().setModes(RT.debug, RT.imageLog, !RT.publish);
                ToastHelper.show("3秒后自动结束程序");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UserMgr.getInstance().logout();
                        restartApp(RT.appContext);
                    }
                }, 3000);
                updateToggleStates();
                break;

            case R.id.storage_row:
                ViewGT.startGenericView(getContext(), QNcloudBucketListView.class, null, null, null);
                break;
            case R.id.admin_row:
                // The admin list opens only if requireLogin returns true.
                if (UserMgr.requireLogin(getContext(), null)) {
                    ViewGT.startGenericView(getContext(), AdminListView.class, null, null, null);
                }
                break;
            default:
                break;
        }
    }
}
