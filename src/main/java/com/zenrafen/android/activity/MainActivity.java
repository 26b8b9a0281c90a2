/*
 * Hosts the app's main screen. onCreate shows MainView, runs a one-time update check, validates
 * the user token and starts a splash-ad refresh that reschedules itself every six hours. onResume
 * opens any pending external link left in RT by the scheme entry path and then clears it; both
 * pause and resume notify JPush. A static weak reference lets other code reach the live instance
 * through getInstance() without keeping it alive.
 */
package com.zenrafen.android.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zenrafen.android.logic.ADSplashMgr;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Update;
import com.zenrafen.android.logic.bean.UpdateBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.main.MainView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.view.manager.ActivityRecord;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.widget.ToastHelper;

public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate and nulled in onDestroy; because it is weak it can also read null after
     * collection, so getInstance() callers must handle null.
     */
    private static WeakReference<MainActivity> instanceRef;
    boolean exitOnBackPress = true;
    long lastBackPressTime = 0;

    public static MainActivity getInstance() {
        if (instanceRef != null && instanceRef.get() != null) {
            return instanceRef.get();
        }
        return null;
    }

    boolean paused = false;
    boolean updateChecked = false;

    public void checkUpdate() {

        // The flag is per instance, so only the first call on an activity sends the request; later
        // calls return at once.
        if (updateChecked == false) {
            updateChecked = true;
        } else {
            return;
        }

        API_Update.checkUpdate(new JSONResponse() {

            @Override
            public void onResponse(JSONObject obj, int statusCode, String jsonStr, boolean succ) {

                try {
                    if (obj != null && statusCode == 0) {

                        JSONObject dataObj = obj.optJSONObject("data");

                        UpdateBean bean = new UpdateBean().fillFromJson(dataObj);
                        UpdateBean.saveToPreferences(bean);

                    }
                    // Reads back from preferences even when the request failed or returned a
                    // non-zero status, so a previously saved bean can still show the dialog. Any
                    // exception here is swallowed.
                    UpdateBean bean = UpdateBean.loadFromPreferences();
                    if (bean != null && bean.needUpgrade) {
                        UpdateBean.showUpdateDialog(MainActivity.this, bean);
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        // When shouldHandleBack() returns false, the press is ignored entirely.
        if (shouldHandleBack() == false) {
            return;
        }

        if (exitOnBackPress) {
            long time = System.currentTimeMillis();
            // Two presses less than one second apart exit. For example, a press at 5000 ms stores
            // 5000; a second at 5800 ms gives 800 and finishes, while one at 6200 ms shows the
            // toast again and restarts the window.
            if (time - lastBackPressTime < 1000) {
                finish();
            } else {
                ToastHelper.show("再次点击退出");
                lastBackPressTime = time;
            }
        } else {

            // With exit disabled, back sends the user to the home screen instead of finishing the
            // activity.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instanceRef = new WeakReference<MainActivity>(this);
        showView(MainView.class, null);
        checkUpdate();
        UserMgr.getInstance().validateToken();

        ADSplashMgr.getInstance().refresh();
        //每隔6小时再刷新一次
        RT.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ADSplashMgr.getInstance().refresh();
                    // 6*60*60*1000 is 21,600,000 ms; posting this same Runnable again keeps the
                    // refresh repeating.
                    RT.getHandler().postDelayed(this, 6 * 60 * 60 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 6 * 60 * 60 * 1000);
    }

    @Override
    protected void onDestroy() {
        instanceRef = null;
        super.onDestroy();
        paused = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        if (RT.schemeLink != null) {

            if (RT.linkIsUrl) {
                RT.linkIsUrl = false;
                ViewGT.openUrl(this, RT.schemeLink);
            } else {
                LinkScheme.open(this, RT.schemeLink, true);
            }

            // The clear runs 200 ms after the link was opened.
            if (ActivityRecord.getInstance().getCount() > 0) {
                RT.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DLOG.info("MainActivity", "onResume ActivityRecord clear count=" + ActivityRecord.getInstance().getCount());
                        ActivityRecord.getInstance().clear();
                    }
                }, 200);
            }

        }

        // Cleared on every resume, so the same link is not opened again on the next resume.
        RT.schemeLink = null;
        RT.linkIsUrl = false;


        JPushInterface.onResume(this);

    }

}
