/*
 * Lists the app settings and sends each item's tap to a screen, a dialog or a background task.
 * init binds the views and routes taps through UiUtil.OnClickProxy to onClick. onShow refreshes
 * the cache size and the update hint each time the view appears. The update check saves its result
 * to preferences and refreshUpdateHint reads it back, so the version row keeps showing a newer
 * version until the installed version code reaches it.
 */
package com.zenrafen.android.view.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.dialog.BaseDialog;
import com.zenrafen.android.dialog.GbTipDialog;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.dialog.MultiShareDialog;
import com.zenrafen.android.dialog.ShareDialog;
import com.zenrafen.android.logic.CacheMgr;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Update;
import com.zenrafen.android.logic.bean.UpdateBean;
import com.zenrafen.android.view.ContentStateLayout;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

/**
 * 设置页面view
 */
public class SettingView extends BaseView implements View.OnClickListener {
    private RelativeLayout headerLayout;
    private ImageView avatarImage;
    private TextView titleText;
    private TextView logoutHintText;
    private LinearLayout listLayout;
    private RelativeLayout clearCacheItem;
    TextView cacheSizeText;
    private RelativeLayout feedbackItem;
    private RelativeLayout shareItem;
    private RelativeLayout scoreItem;
    private RelativeLayout upgradeItem;
    private TextView versionText;
    private RelativeLayout accountItem;
    private RelativeLayout aboutItem;
    TextView logoutText;

    public SettingView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "SettingView";
    }

    @Override
    public void init() {
        setContentView(R.layout.aty_setting);

        findViews();

        // The proxy forwards taps to onClick; every item below except logout is wired whether or
        // not a user is logged in.
        UiUtil.OnClickProxy l = new UiUtil.OnClickProxy(this, true);

        // The logout entry appears and gets a listener only while a user is logged in, and it is
        // hidden again after a confirmed logout.
        if (UserMgr.getInstance().isLogin()) {
            logoutText.setVisibility(VISIBLE);
            logoutText.setOnClickListener(l);

        } else {
            logoutText.setVisibility(GONE);
        }

        clearCacheItem.setOnClickListener(l);
        scoreItem.setOnClickListener(l);
        aboutItem.setOnClickListener(l);
        feedbackItem.setOnClickListener(l);
        upgradeItem.setOnClickListener(l);
        shareItem.setOnClickListener(l);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The last known size shows at once, then calculateCacheSize replaces it through the
        // callback when it finishes.
        cacheSizeText.setText(CacheMgr.getInstance().getCacheSize());
        CacheMgr.getInstance().calculateCacheSize(new Runnable() {
            @Override
            public void run() {
                cacheSizeText.setText(CacheMgr.getInstance().getCacheSize());
            }
        });

        // Rerun on each show so a result saved by an update check is reflected here.
        refreshUpdateHint();
    }

    public void findViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        avatarImage = (ImageView) findViewById(R.id.titlebar_back);
        titleText = (TextView) findViewById(R.id.titlebar_title);
        logoutHintText = (TextView) findViewById(R.id.titlebar_sub);
        listLayout = (LinearLayout) findViewById(R.id.setting_list_layout);
        clearCacheItem = (RelativeLayout) findViewById(R.id.setting_clean_cache_item);
        cacheSizeText = (TextView) findViewById(R.id.setting_cache_size);
        feedbackItem = (RelativeLayout) findViewById(R.id.setting_feedback_item);
        shareItem = (RelativeLayout) findViewById(R.id.setting_share_item);
        scoreItem = (RelativeLayout) findViewById(R.id.setting_score_item);
        upgradeItem = (RelativeLayout) findViewById(R.id.setting_upgrade_item);
        versionText = (TextView) findViewById(R.id.setting_version_item);
        accountItem = (RelativeLayout) findViewById(R.id.setting_alter_account_item);
        aboutItem = (RelativeLayout) findViewById(R.id.setting_about_item);
        logoutText = (TextView) findViewById(R.id.setting_logout_text);
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    public void refreshUpdateHint() {
        UpdateBean ub = UpdateBean.loadFromPreferences();
        // A newer saved version wins: installed code 30 and saved lastVersionCode 32 show "NEW "
        // plus the saved version name in red. A missing bean, or an equal or lower saved code,
        // shows the installed version name in the normal colour.
        if (ub != null && PhoneUtil.getVersionCode() < ub.lastVersionCode) {
            versionText.setText("NEW " + ub.lastVersion);
            versionText.setTextColor(getResources().getColor(R.color.red));
        } else {
            versionText.setText(RT.AppInfo.versionName);
            versionText.setTextColor(getResources().getColor(R.color.font_four));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_about_item: {
                // Pushes the about screen onto the controller's stack, with its title carried in
                // the ViewParam.
                getController().pushView(AboutView.class, new ViewParam("关于趣闻"));
                break;
            }

            case R.id.setting_upgrade_item: {
                // The loading dialog is dismissed in every response branch.
                final LoadingDialog dialog = new LoadingDialog(getContext(), "");
                dialog.show();
                API_Update.checkUpdate(new JSONResponse() {
                    @Override
                    public void onResponse(JSONObject jsonObject, int code, String msg, boolean isCache) {
                        dialog.dismiss();
                        if (jsonObject != null && code == 0) {// 检查更新成功
                            JSONObject clientInfo = jsonObject.optJSONObject("data");
                            // The "data" object is parsed and saved even when no upgrade is
                            // needed, so refreshUpdateHint below and on later shows uses the
                            // latest answer.
                            UpdateBean ub = new UpdateBean().fillFromJson(clientInfo);
                            UpdateBean.saveToPreferences(ub);
                            if (ub.needUpgrade) {
                                if (ub.needUpgrade) {
                                    // Needs an Activity context to host the update dialog.
                                    UpdateBean.showUpdateDialog((Activity) getContext(), ub);
                                }
                            } else {
                                ToastHelper.show(RT.getString(R.string.check_version_is_newest));
                            }
                            refreshUpdateHint();
                        } else {
                            // Code -2 picks a random network error message, and any other failure
                            // picks a random data error message.
                            ToastHelper.show(ContentStateLayout.getRandomString(
                                    code == -2 ? R.array.net_error : R.array.data_error));
                        }
                    }
                });
                // Logged at tap time, before the check returns.
                DLOG.onEvent(UMConstant.SettingAppUpgradeClick);
            }
            break;

            case R.id.setting_score_item: {
                // Opens the app store entry for this app's own package.
                PhoneUtil.openMarket((Activity) getContext(), getContext().getPackageName());
                DLOG.onEvent(UMConstant.SettingToScore);
                break;
            }

            case R.id.setting_share_item: {
                // Fixed title, text, link and icon handed to the multi-target share dialog.
                ShareDialog.ShareObj shareObj =
                        new ShareDialog.ShareObj(6, "关爱八卦成长协会", "我们不生产八卦 我们只是娱乐圈的搬运工", "http://www.sharesite.example", R.drawable.share_icon);

                MultiShareDialog dialog = new MultiShareDialog(getContext(), shareObj, null);
                dialog.show();
                break;
            }

            case R.id.setting_feedback_item: {
                // Opens the feedback form on top of this view and logs the tap.
                getController().pushView(FeedbackView.class, new ViewParam("意见反馈"));
                DLOG.onEvent(UMConstant.SettingFeedbackClick);
                break;
            }

            case R.id.setting_clean_cache_item: {
                // A confirmation prompt comes first, and cancelling it does nothing.
                GbTipDialog dialog = new GbTipDialog(getContext());
                dialog.setTitle("手机没存储空间啦？？");
                dialog.setOnDialogClickListener(new BaseDialog.BaseDialogOnclicklistener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // Cleanup starts only after confirmation. The loading dialog stays up
                        // until clearCache runs the callback, which then shows the new size.
                        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), "正在清理缓存文件...");
                        loadingDialog.show();
                        CacheMgr.getInstance().clearCache(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                cacheSizeText.setText(CacheMgr.getInstance().getCacheSize());
                                ToastHelper.show("缓存清理完毕");
                            }
                        });
                        // The click event is logged when the prompt opens and this one only on
                        // confirm, so prompts that were not confirmed count as clicks without an
                        // ok.
                        DLOG.onEvent(UMConstant.SettingClearCacheOk);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }
                });
                dialog.show();
                DLOG.onEvent(UMConstant.SettingClearCacheClick);
                break;
            }

            case R.id.setting_logout_text: {
                GbTipDialog dialog = new GbTipDialog(getContext());
                dialog.setTitle("是否要退出当前账号？");
                dialog.setOnDialogClickListener(new BaseDialog.BaseDialogOnclicklistener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // Confirming logs the user out and hides the logout entry, while
                        // cancelling leaves both unchanged.
                        UserMgr.getInstance().logout();
                        ToastHelper.show("账号已退出登录");
                        logoutText.setVisibility(GONE);
                        DLOG.onEvent(UMConstant.AppLogout);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }
                });
                dialog.show();
                break;
            }

            default: {
                break;
            }
        }
    }
}
