/*
 * Hosts a stack of BaseView screens inside one FrameLayout and drives their lifecycle from the
 * activity's: only the top view receives onResume and onPause, a view gets init once, then onShow
 * and onHide as it comes to or leaves the top, and onDestroy when popped or when the activity
 * ends. Entering a view also applies its UI style to the window, toggling the translucent status
 * bar. The activity registers with ActivityRecord, forwards activity results as an EventManager
 * event and runs one runtime-permission request at a time through PermissionRequestObj.
 */
package org.lorralix.view.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.zenrafen.android.R;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.runtime.event.EventManager;

/**
 * 承载一个BaseView栈的Activity：showView设置根界面，pushView压入新界面，back退回上一个界面，
 * 最后一个界面退出时结束Activity。
 */
public class BaseActivity extends Activity implements ViewController {

    /**
     * Event sent with every activity result: arg1 the request code, arg2 the result code, the
     * object the result Intent.
     */
    public static final int EVENT_ACTIVITY_RESULT = 2;

    /**
     * Matched in onRequestPermissionsResult to tell this class's requests from others.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;

    /**
     * Read once in onCreate from the display metrics.
     */
    public int screenWidth;
    public int screenHeight;

    protected FrameLayout container;
    /**
     * The view stack, last element on top; container holds the same views as children in the same
     * order, plus popped views still animating out.
     */
    private final ArrayList<BaseView> views = new ArrayList<BaseView>();
    /**
     * Mirrors onResume/onPause so views pushed or popped in between only get onResume when the
     * activity is actually resumed.
     */
    private boolean resumed = false;
    /**
     * The one pending permission request; a second request before the result arrives replaces it.
     */
    private PermissionRequestObj permissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so ActivityRecord sees it from creation; the remove in
        // onDestroy pairs with this.
        ActivityRecord.getInstance().add(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        container = new FrameLayout(this);
        setContentView(container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Only the top view is resumed; covered views were paused when they left the top.
        ActivityRecord.getInstance().setFront(this);
        BaseView view = getCurrentView();
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        BaseView view = getCurrentView();
        if (view != null) {
            view.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Top-down teardown: only the top view is still shown, so only it gets onHide, then every
        // view gets onDestroy.
        for (int i = views.size() - 1; i >= 0; i--) {
            BaseView view = views.get(i);
            if (i == views.size() - 1) {
                view.onHide();
            }
            view.onDestroy();
        }
        views.clear();
        container.removeAllViews();
        ActivityRecord.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventManager.getInstance().sendEvent(EVENT_ACTIVITY_RESULT, requestCode, resultCode, data);
    }

    // ---- 界面栈

    /**
     * 设置根界面，原来的界面都关闭
     */
    public void showView(Class<? extends BaseView> cls, ViewParam param) {
        BaseView view = ViewManager.createView(cls, param, this);
        // Only the top of the old stack is shown, so it alone goes through leave (onPause if
        // resumed, then onHide); all are destroyed top-down.
        for (int i = views.size() - 1; i >= 0; i--) {
            BaseView old = views.get(i);
            if (i == views.size() - 1) {
                leave(old);
            }
            old.onDestroy();
        }
        views.clear();
        container.removeAllViews();
        views.add(view);
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        enter(view);
    }

    @Override
    public void pushView(Class<? extends BaseView> cls, ViewParam param) {
        BaseView view = ViewManager.createView(cls, param, this);
        final BaseView previous = getCurrentView();
        if (previous != null) {
            // The covered view is paused and hidden before the new one is added and entered.
            leave(previous);
        }
        views.add(view);
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (previous != null) {
            // No slide-in for the first view of an empty stack.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.sh_view_enter);
            view.startAnimation(anim);
            // the covered view stops drawing once the new one has slid in
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the hide if previous was closed or came back on top during the
                    // animation, e.g. back pressed before it ended.
                    if (views.contains(previous) && getCurrentView() != previous) {
                        previous.setVisibility(View.GONE);
                    }
                }
            }, anim.getDuration());
        }
        enter(view);
    }

    @Override
    public void back() {
        // With one view or none left, back ends the activity instead of popping.
        if (views.size() <= 1) {
            finish();
            return;
        }
        // Popping before getCurrentView makes previous the new top.
        BaseView top = views.remove(views.size() - 1);
        BaseView previous = getCurrentView();
        // Undoes the GONE that pushView set when it covered this view.
        previous.setVisibility(View.VISIBLE);
        leave(top);
        top.onDestroy();
        // The popped view is already destroyed but stays in container until its exit animation
        // finishes.
        removeAnimated(top);
        enter(previous);
    }

    /**
     * Closes the given view: the top one goes as with back(), one below it leaves at once.
     */
    void closeView(BaseView view) {
        if (view == getCurrentView()) {
            back();
        } else if (views.remove(view)) {
            // A covered view was already paused and hidden when it left the top, so it only needs
            // onDestroy and leaves without animation; a view not in the stack is ignored.
            view.onDestroy();
            container.removeView(view);
        }
    }

    @Override
    public BaseView getCurrentView() {
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    @Override
    public BaseView getPreviousView() {
        return views.size() < 2 ? null : views.get(views.size() - 2);
    }

    @Override
    public int getViewCount() {
        return views.size();
    }

    /**
     * The view comes on top: init the first time, then onShow, and onResume while the activity
     * is resumed.
     */
    private void enter(BaseView view) {
        // inited guards init so a view coming back on top after a pop is not initialised again.
        if (!view.inited) {
            view.inited = true;
            view.init();
        }
        applyUIStyle(view);
        view.onShow();
        // While paused, the activity's own onResume will resume the top view later.
        if (resumed) {
            view.onResume();
        }
    }

    private void leave(BaseView view) {
        if (resumed) {
            view.onPause();
        }
        view.onHide();
    }

    private void removeAnimated(final BaseView view) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.sh_view_exit);
        view.startAnimation(anim);
        // Removal waits for the animation's duration so the exit stays visible.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.clearAnimation();
                container.removeView(view);
            }
        }, anim.getDuration());
    }

    /**
     * 返回键先交给最上面的界面，界面没有处理时退回上一个界面。
     *
     * @return true when only the last view is left and the activity should handle the key itself
     */
    public boolean shouldHandleBack() {
        BaseView view = getCurrentView();
        // A false from the view's onBackPressed stops all further handling, so nothing is popped.
        if (view != null && !view.onBackPressed()) {
            return false;
        }
        // With two views, back() pops one and false is returned; with one, true lets onBackPressed
        // call back(), which finishes the activity.
        if (views.size() > 1) {
            back();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (shouldHandleBack()) {
            back();
        }
    }

    // ---- 界面风格

    @Override
    public void register(BaseView view, int uiStyle) {
        view.uiStyle = uiStyle;
        // A covered view only records its style; enter applies it when the view comes on top.
        if (view == getCurrentView()) {
            applyUIStyle(view);
        }
    }

    @Override
    public void setUIStyle(BaseView view, int uiStyle) {
        view.uiStyle = uiStyle;
        // Applies to the window immediately, even when view is not the top.
        applyUIStyle(view);
    }

    @Override
    public void restoreUIStyle(boolean applyCurrent) {
        // Resets the window to the default style; applyCurrent then reapplies the top view's
        // style.
        setWindowStyle(UI_STYLE_DEFAULT);
        if (applyCurrent && getCurrentView() != null) {
            applyUIStyle(getCurrentView());
        }
    }

    private void applyUIStyle(BaseView view) {
        setWindowStyle(view.uiStyle);
        // adjustStatusBarHeight runs once per view, on API 19+, the first time its translucent
        // style is applied.
        if (view.uiStyle == UI_STYLE_TRANSLUCENT_STATUS && Build.VERSION.SDK_INT >= 19 && !view.statusBarAdjusted) {
            view.statusBarAdjusted = true;
            view.adjustStatusBarHeight();
        }
    }

    private void setWindowStyle(int uiStyle) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so earlier versions keep the default window.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        if (uiStyle == UI_STYLE_TRANSLUCENT_STATUS) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * false hides the status and navigation bars (full screen video), true shows them again.
     */
    public void setSystemUiVisible(boolean visible) {
        View decor = getWindow().getDecorView();
        if (visible) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again
            // without clearing these flags.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void setStatusBarVisible(boolean visible) {
        View decor = getWindow().getDecorView();
        // Starts from the current flags so only the fullscreen bit changes and other system UI
        // flags are kept.
        int flags = decor.getSystemUiVisibility();
        if (visible) {
            flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
    }

    // ---- 权限

    /**
     * 申请obj里还没有得到的权限，结果交给obj.onPermissionResult
     */
    public void requestPermission(PermissionRequestObj obj) {
        List<String> denied = obj.getDeniedPermissions(this);
        // With nothing missing, or below API 23 where permissions are granted at install, the
        // callback runs synchronously with success and an empty list.
        if (denied.isEmpty() || Build.VERSION.SDK_INT < 23) {
            obj.onPermissionResult(true, new ArrayList<String>(), obj);
            return;
        }
        permissionRequest = obj;
        // requestPermissions needs API 23, which the check above guarantees.
        requestPermissions(denied.toArray(new String[denied.size()]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionRequest == null) {
            return;
        }
        PermissionRequestObj obj = permissionRequest;
        // Cleared before the callback so the callback can start a new request.
        permissionRequest = null;
        List<String> denied = new ArrayList<String>();
        // An empty permissions array means the request was interrupted; every permission still
        // missing then counts as denied.
        if (permissions.length == 0) {
            denied.addAll(obj.getDeniedPermissions(this));
        }
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        obj.onPermissionResult(denied.isEmpty(), denied, obj);
    }

    /**
     * 一次权限申请：要申请的权限和结果回调
     */
    public static abstract class PermissionRequestObj {

        public List<String> permissions;

        public PermissionRequestObj(List<String> permissions) {
            // Null permissions become an empty list, which requestPermission reports as an
            // immediate success.
            this.permissions = permissions != null ? permissions : new ArrayList<String>();
        }

        /**
         * @param isSuccess         every permission is granted
         * @param deniedPermissions the permissions the user refused
         */
        public abstract void onPermissionResult(boolean isSuccess, List<String> deniedPermissions, PermissionRequestObj obj);

        /**
         * 用户在提示框里点了取消
         */
        public void onCancel() {
        }

        /**
         * 用户在提示框里去了设置，提示框关闭
         */
        public void onClose() {
        }

        /**
         * Below API 23 nothing is checked, so the list is always empty there.
         */
        List<String> getDeniedPermissions(Context context) {
            List<String> denied = new ArrayList<String>();
            for (String p : permissions) {
                // 从Android 13起系统不再授予存储权限，应用自己的目录也用不着它
                if (Build.VERSION.SDK_INT >= 33 && (Manifest.permission.READ_EXTERNAL_STORAGE.equals(p)
                        || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p))) {
                    continue;
                }
                if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(p);
                }
            }
            return denied;
        }

        /**
         * 提示缺少权限：去设置（onClose）或取消（onCancel）
         */
        public void showAlert(final Activity activity, String message) {
            if (message == null || message.length() == 0) {
                message = "缺少必要的权限，请在设置中允许后再使用";
            }
            // Not cancelable, so only one of the two buttons closes the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle("权限申请")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // onClose runs even when the settings screen could not be opened.
                            onClose();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCancel();
                        }
                    })
                    .show();
        }

        /**
         * 提示某项权限被拒绝，permissionName如"相机权限"
         */
        public void showDeniedDialog(Activity activity, String permissionName) {
            showAlert(activity, "没有" + permissionName + "，请在设置中允许后再试");
        }
    }
}
