/*
 * Shows the logged-in user's profile and lets it be edited, reading from and writing back to the
 * shared user held by UserMgr. Each time the view is shown the rows are refilled from that user;
 * tapping a row opens a text input, an image chooser or the phone-binding screen. Text edits and
 * avatar changes both go through API_User.editUser with a JSON copy of the user, and only a zero
 * error code writes the change into the shared user, saves it and broadcasts event 4099. The
 * avatar is first uploaded through QiniuMgr, and its url is then sent by saveAvatar. Both flows
 * share one lazily created loading dialog, and the event listeners registered in init are removed
 * on detach.
 */
package com.zenrafen.android.view.mine;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.zenrafen.android.R;
import com.zenrafen.android.dialog.ChooseImageDialog;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.logic.QiniuMgr;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ViewGT;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ChooseImageFeature;

import java.util.List;

/**
 * 修改用户信息界面
 */
public class UserinfoEditView extends BaseView implements View.OnClickListener {

    private RelativeLayout headerLayout;
    private LinearLayout extraLayout;

    private RelativeLayout avatarRow;
    FrescoImageView avatarImage;

    private RelativeLayout nickRow;
    TextView nickText;

    private RelativeLayout signRow;
    TextView signText;

    private RelativeLayout accountRow;
    TextView accountText;

    private RelativeLayout extraRow;
    private TextView extraText;

    private RelativeLayout addressRow;
    TextView addressText;

    /**
     * Copies the given user's avatar, nickname, signature, phone number and address into the rows,
     * and always clears the extra row to an empty string; onShow calls it so the rows match the
     * shared user each time the view appears.
     */
    private void bindUser(UserBean user) {
        FrescoImageHelper.getAvatar_M(user.avatar, avatarImage);
        nickText.setText(user.nickname);
        signText.setText(user.signature);
        accountText.setText(user.phoneNumber);
        extraText.setText("");
        addressText.setText(user.address);
    }

    /*回调值*/
    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int which, int arg1, int arg2, Object cookie) {
            // Only codes 4098 and 4100 are registered in init. 4098 closes this view, and 4100
            // rereads the shared user's phone number so a newly bound number shows without showing
            // the view again.
            switch (which) {
                case 4098:
                    close();
                    break;
                case 4100:
                    accountText.setText(UserMgr.getInstance().getUser().phoneNumber);
                    break;
            }
        }
    };

    /**
     * Shows the dialog at 0% and starts the upload 500 ms later through postDelayed. The same file
     * path is passed both to upload and to the listener's constructor.
     */
    private void uploadAvatar(final String fileName) {
        getLoadingDialog().setMessage("头像上传中 0%");
        getLoadingDialog().show();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                QiniuMgr.upload(fileName, false, new QiniuMgr.QiniuUploadListener(fileName, true) {

                    @Override
                    public void onProgress(double percent) {
                        // percent is a fraction: 0.457 becomes (int) 45.7 = 45, so the dialog
                        // reads 45%. The cast truncates rather than rounds.
                        getLoadingDialog().setMessage("头像上传中 " + (int) (percent * 100) + "%");
                    }

                    @Override
                    public void onComplete(String avatarUrl, ResponseInfo info) {
                        // An empty url ends the flow here: a toast is shown, the dialog is
                        // dismissed and the field is nulled so the next getLoadingDialog builds a
                        // fresh dialog. Otherwise the dialog stays up until saveAvatar's response.
                        if (StringUtil.isEmpty(avatarUrl)) {
                            ToastHelper.show(RT.getString(2131427374));
                            getLoadingDialog().dismiss();
                            loadingDialog = null;
                        } else {
                            saveAvatar(avatarUrl);
                        }
                    }
                });
            }
        }, 500);
    }

    ChooseImageFeature.ChooseImageCallback imageCallback = new ChooseImageFeature.ChooseImageCallback() {
        @Override
        public void onImagesChosen(List<String> files) {
            // A null or empty selection does nothing, and only the first path is uploaded.
            if (files == null || files.size() == 0) return;
            uploadAvatar(files.get(0));
        }
    };

    /**
     * Shared by the text and avatar flows. getLoadingDialog creates it on demand, and the avatar
     * flow nulls it when it finishes so its progress message is not carried into the next use.
     */
    LoadingDialog loadingDialog;

    TextInputView.TextInputCallback textInputCallback = new TextInputView.TextInputCallback() {
        @Override
        public void onTextConfirmed(final String text, final int viewID) {
            // Null text is ignored. The shared user is copied through toJsonObject and
            // fillFromJson so the edit is made on a separate bean, and the shared user changes
            // only once the server accepts it.
            if (text == null) return;
            UserBean bean = UserMgr.getInstance().getUser();
            final UserBean user = new UserBean().fillFromJson(bean.toJsonObject());
            // viewID is the requestCode set in onClick, the id of the row's text view, which is
            // why the cases use text view ids. Text equal to the current value returns before any
            // request, so confirming an unchanged nickname sends nothing.
            switch (viewID) {
                case R.id.bg_user_nick:
                    if (!text.equals(user.nickname)) user.nickname = text;
                    else return;
                    break;
                case R.id.bg_user_sign:
                    if (!text.equals(user.signature)) user.signature = text;
                    else return;
                    break;
                case R.id.bg_user_address:
                    if (!text.equals(user.address)) user.address = text;
                    else return;
                    break;
            }

            getLoadingDialog().show();
            API_User.editUser(user, new JSONResponse() {
                @Override
                public void onResponse(JSONObject jResult, int errCode, String message, boolean isCache) {
                    getLoadingDialog().dismiss();
                    // A zero error code is the only success path: the same field is written into
                    // the shared user and its row, an analytics event is logged, the user is
                    // persisted with saveLoginUser, and then 4099 is broadcast. Any other code
                    // leaves the shared user untouched and shows a failure toast.
                    if (errCode == 0) {
                        switch (viewID) {
                            case R.id.bg_user_nick:
                                UserMgr.getInstance().getUser().nickname = text;
                                nickText.setText(text);
                                DLOG.onEvent(UMConstant.UserInfoEdit, "nick");
                                break;
                            case R.id.bg_user_sign:
                                UserMgr.getInstance().getUser().signature = text;
                                signText.setText(text);
                                DLOG.onEvent(UMConstant.UserInfoEdit, "sign");
                                break;
                            case R.id.bg_user_address:
                                UserMgr.getInstance().getUser().address = text;
                                addressText.setText(text);
                                DLOG.onEvent(UMConstant.UserInfoEdit, "address");
                                break;
                        }
                        UserMgr.getInstance().saveLoginUser();

                        EventManager.getInstance().sendEvent(4099, 0, 0, null);
                        ToastHelper.show(RT.getString(2131427361));
                    } else {
                        ToastHelper.show(RT.getString(2131427359));
                    }
                }
            });
        }

    };

    /**
     * Called only from the upload completion with a non-empty url, while the loading dialog is
     * still showing. The analytics event is logged before the request, whatever its outcome.
     */
    final void saveAvatar(final String url) {
        DLOG.onEvent(UMConstant.UserInfoEdit, "avatar");
        final UserBean oldBean = new UserBean().fillFromJson(UserMgr.getInstance().getUser().toJsonObject());
        oldBean.avatar = url;

        // The request carries a new bean filled from a copy of the shared user whose avatar is set
        // to the uploaded url.
        API_User.editUser(new UserBean().fillFromJson(oldBean.toJsonObject()), new JSONResponse() {
            @Override
            public void onResponse(JSONObject jResult, int errCode, String message, boolean isCache) {
                // Both outcomes dismiss the dialog and drop it. On success the shared user's
                // avatar is updated and saved, the image is reloaded and 4099 is sent. On failure
                // the server message is shown, or a resource string if that message is empty.
                getLoadingDialog().dismiss();
                loadingDialog = null;
                if (errCode == 0) {
                    UserMgr.getInstance().getUser().avatar = url;
                    UserMgr.getInstance().saveLoginUser();
                    FrescoImageHelper.getAvatar_S(url, avatarImage);
                    EventManager.getInstance().sendEvent(4099, 0, 0, null);
                } else {
                    ToastHelper.show(StringUtil.isEmpty(message) ? getResources().getString(2131427363) : message);
                }
            }
        });
    }

    /**
     * Builds the dialog on first use with the default message, and makes it impossible to dismiss
     * by back press or by touching outside while a request runs. Later calls return the same
     * instance until a flow sets the field to null.
     */
    final LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), "正在修改...");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        return loadingDialog;
    }

    public UserinfoEditView(Context context, ViewParam params) {
        super(context, params);
    }

    @Override
    public String getViewName() {
        return "UserinfoEditView";
    }

    /**
     * findViews must run right after the layout is set, because every row field is null until
     * then. After the two listeners are registered, this view becomes the click handler for all
     * six rows.
     */
    @Override
    public void init() {
        setContentView(2130903160);
        findViews();

        EventManager.getInstance().addListener(4100, eventListener);
        EventManager.getInstance().addListener(4098, eventListener);


        avatarRow.setOnClickListener(this);
        nickRow.setOnClickListener(this);
        signRow.setOnClickListener(this);
        accountRow.setOnClickListener(this);
        extraRow.setOnClickListener(this);
        addressRow.setOnClickListener(this);
    }

    @Override
    public void onShow() {
        super.onShow();
        bindUser(UserMgr.getInstance().getUser());
    }


    /**
     * Removes both registrations made in init, so EventManager no longer holds this view once it
     * leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.getInstance().removeListener(4100, eventListener);
        EventManager.getInstance().removeListener(4098, eventListener);
    }

    /**
     * The three text view ids found here are the requestCode values that textInputCallback
     * switches on.
     */
    public void findViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.bg_header);
        extraLayout = (LinearLayout) findViewById(R.id.extra_layout);

        avatarRow = (RelativeLayout) findViewById(R.id.row_avatar);
        avatarImage = (FrescoImageView) findViewById(R.id.bg_user_avatar_image);

        nickRow = (RelativeLayout) findViewById(R.id.row_nick);
        nickText = (TextView) findViewById(R.id.bg_user_nick);

        signRow = (RelativeLayout) findViewById(R.id.row_sign);
        signText = (TextView) findViewById(R.id.bg_user_sign);

        accountRow = (RelativeLayout) findViewById(R.id.row_account);
        accountText = (TextView) findViewById(R.id.bg_user_phone);

        extraRow = (RelativeLayout) findViewById(R.id.row_extra);
        extraText = (TextView) findViewById(R.id.bg_user_extra);

        addressRow = (RelativeLayout) findViewById(R.id.row_address);
        addressText = (TextView) findViewById(R.id.bg_user_address);
    }

    /**
     * Returns the view name instead of any tag set on the view.
     */
    @Override
    public Object getTag() {
        return getViewName();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_avatar:
                // Opens the image chooser with imageCallback, which passes the first chosen path
                // to uploadAvatar.
                new ChooseImageDialog(getContext(), null, 1, 0, true, 1f, imageCallback).show();
                break;

            case R.id.row_nick: { // 昵称
                TextInputView.TextInputLimit bean = new TextInputView.TextInputLimit();
                bean.label = "昵称";
                // The input starts from the row's current text and returns through
                // textInputCallback with the nickname view's id.
                bean.initialText = nickText.getText().toString();
                bean.hint = "你的昵称独一无二，1-16个字～";
                // The nickname limits passed are 1 to 16 characters, the only field with a nonzero
                // minimum.
                bean.minLength = 1;
                bean.maxLength = 16;
                bean.requestCode = nickText.getId();
                bean.callback = textInputCallback;

                ViewGT.openTextInput(getController(), bean);
            }
            break;

            case R.id.row_sign: { // 签名
                TextInputView.TextInputLimit bean = new TextInputView.TextInputLimit();
                bean.label = "签名";
                bean.initialText = signText.getText().toString();
                bean.hint = RT.getString(2131427358);
                // The signature may be empty, with at most 20 characters.
                bean.minLength = 0;
                bean.maxLength = 20;
                bean.requestCode = signText.getId();
                bean.callback = textInputCallback;
                ViewGT.openTextInput(getController(), bean);
            }
            break;

            case R.id.row_account:
                // The binding screen opens only while the account row shows no number; once event
                // 4100 fills it in, tapping this row does nothing.
                if (StringUtil.isEmpty(accountText.getText().toString())) {
                    ViewGT.openBindPhone(getContext(), 1);
                }
                break;

            case R.id.row_address: { // 地址
                TextInputView.TextInputLimit bean = new TextInputView.TextInputLimit();
                bean.label = "地址";
                bean.initialText = addressText.getText().toString();
                bean.hint = "收福利用的地址，要认真填写呀！！！";
                bean.minLength = 0;
                // The address may be empty, with at most 50 characters.
                bean.maxLength = 50;
                bean.requestCode = addressText.getId();
                bean.callback = textInputCallback;
                ViewGT.openTextInput(getController(), bean);
            }
            break;
        }
    }

}
