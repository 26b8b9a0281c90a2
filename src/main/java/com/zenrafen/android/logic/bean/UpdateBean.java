/*
 * Carries the server's version-update answer and drives the update prompt. `fillFromJson` and
 * `toJsonString` use the same key names, so `saveToPreferences` can store a bean as JSON under
 * "versionupdateinfo" and `loadFromPreferences` can rebuild it later. Loading returns the bean
 * only while its `lastVersionCode` is above the installed version code, and otherwise clears the
 * stored entry. `showUpdateDialog` shows the prompt when `needUpgrade` is set. Confirming hands
 * the bean to `UpdateVersionMgr`, shows a toast and logs an analytics event.
 */
package com.zenrafen.android.logic.bean;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.zenrafen.android.dialog.BaseDialog.BaseDialogOnclicklistener;
import com.zenrafen.android.dialog.GbTipDialog;
import com.zenrafen.android.logic.UpdateVersionMgr;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.util.PhoneUtil;
import org.lorralix.widget.ToastHelper;

public class UpdateBean {

    public String  currentVersion;

    public int     currentVersionCode;

    public String  lastVersion;

    public int     lastVersionCode;

    public boolean needUpgrade;

    public boolean forceUpgrade;

    public String  description;

    public String  imageUrl;

    public String  downloadUrl;

    /**
     * Does nothing for a null context, a null bean, or a bean without `needUpgrade`.
     */
    public static void showUpdateDialog(Activity context, final UpdateBean bean) {

        if (context != null && bean != null && bean.needUpgrade) {
            GbTipDialog dialog = new GbTipDialog(context);
            dialog.setTitle("更新提示");
            dialog.setMessage(bean.description);
            dialog.setConfirmText("立即更新");
            dialog.setCancelText("暂时不要");
            // A forced upgrade hides the cancel button and blocks dismissal by back press or
            // outside touch, leaving confirm as the only choice.
            if (bean.forceUpgrade) {
                dialog.getCancelButton().setVisibility(View.GONE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            } else {
                dialog.getCancelButton().setVisibility(View.VISIBLE);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnDialogClickListener(new BaseDialogOnclicklistener() {

                @Override
                public void onConfirm(Dialog dialog) {

                    // The download step is handed to `UpdateVersionMgr` by constructing it with
                    // this bean.
                    new UpdateVersionMgr(bean);
                    ToastHelper.show("正在下载");
                    DLOG.onEvent(UMConstant.AppUpgradeOk);
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });

            dialog.show();
            DLOG.onEvent(UMConstant.AppUpgradeDialogShow);
        }
    }

    /**
     * Passing null stores an empty string, which `loadFromPreferences` treats as nothing saved.
     * `commit` writes the change immediately after `putString`.
     */
    public static void saveToPreferences(UpdateBean bean) {

        String value = bean != null ? bean.toJsonString() : "";
        PreferenceHelper.getInstance().putString("versionupdateinfo", value);
        PreferenceHelper.getInstance().commit();

    }

    /**
     * Returns null when nothing is stored. The entry is cleared when the stored JSON lacks
     * "needUpgrade" or is not newer than the installed version. For example, a stored
     * `lastVersionCode` of 12 is returned while the app is at 10, and cleared once the app reaches
     * 12. Malformed JSON prints the trace and returns null without clearing.
     */
    public static UpdateBean loadFromPreferences() {

        String info = PreferenceHelper.getInstance().getString("versionupdateinfo", "");
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject obj = new JSONObject(info);
                if (obj.has("needUpgrade")) {
                    UpdateBean bean = new UpdateBean().fillFromJson(obj);
                    if (bean.lastVersionCode > PhoneUtil.getVersionCode()) {
                        return bean;
                    }
                }
                saveToPreferences(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public UpdateBean fillFromJson(JSONObject obj) {

        try {
            currentVersion = obj.optString("currentVersion");
            currentVersionCode = obj.optInt("currentVersionCode");
            lastVersion = obj.optString("lastVersion");
            lastVersionCode = obj.optInt("lastVersionCode");
            needUpgrade = obj.optBoolean("needUpgrade");
            // Read from "isForceUpgrade", the same key `toJsonString` writes, so the flag survives
            // a save and load.
            forceUpgrade = obj.optBoolean("isForceUpgrade");
            description = obj.optString("description");
            imageUrl = obj.optString("imageUrl");
            downloadUrl = obj.optString("downloadUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Writes every field under the keys `fillFromJson` reads; a `JSONException` is printed and the
     * partly filled object is still returned.
     */
    public String toJsonString() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("currentVersion", currentVersion);
            obj.put("currentVersionCode", currentVersionCode);
            obj.put("lastVersion", lastVersion);
            obj.put("lastVersionCode", lastVersionCode);
            obj.put("needUpgrade", needUpgrade);
            obj.put("isForceUpgrade", forceUpgrade);
            obj.put("description", description);
            obj.put("imageUrl", imageUrl);
            obj.put("downloadUrl", downloadUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
