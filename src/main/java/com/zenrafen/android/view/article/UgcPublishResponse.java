/*
 * Handles the server's answer to article creation. Success means a non-null body and code 0: it
 * broadcasts an event, closes the view and shows a success dialog or toast. Every other answer
 * maps its code to an error message and re-enables the form.
 */
package com.zenrafen.android.view.article;

import com.zenrafen.android.R;
import com.zenrafen.android.activity.MainActivity;
import com.zenrafen.android.dialog.ArticlePublishSuccessDialog;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.widget.ToastHelper;

class UgcPublishResponse
    implements JSONResponse
{

    final UgcPublishView owner;

    UgcPublishResponse(UgcPublishView ugcpublishview)
    {
        owner = ugcpublishview;
    }

    @Override
    public void onResponse(JSONObject jsonobject, int i, String s, boolean flag)
    {
        // The loading dialog is dismissed before either branch runs.
        owner.hideLoading();
        if (jsonobject != null && i == 0)
        {
            // 提交成功
            EventManager.getInstance().sendEvent(8195, 0, 0, null);
            owner.close();
            try
            {
                // The success dialog needs the main activity, so it dismisses itself after 3000
                // ms. Without that activity only a toast is shown, and any exception here is
                // ignored because the view is already closed.
                if (MainActivity.getInstance() != null)
                {
                    ArticlePublishSuccessDialog successDialog = new ArticlePublishSuccessDialog(MainActivity.getInstance());
                    successDialog.setAutoDismiss(3000L);
                    successDialog.show();
                } else
                {
                    ToastHelper.show("\u53D1\u5E03\u6210\u529F!");
                }
            }
            catch (Exception exception) { }
            DLOG.onEvent(UMConstant.UgcPublish, "success");
            return;
        }
        // A null body with code 0 also ends up here and gets the generic message.
        if (i == 301)
        {
            ToastHelper.show(RT.getString(R.string.ugc_publish_error_replace));
        } else
        if (i == 801)
        {
            ToastHelper.show(RT.getString(R.string.ugc_publish_error_illegal));
        } else
        if (i == 511)
        {
            ToastHelper.show(RT.getString(R.string.ugc_publish_error_black));
        } else
        {
            ToastHelper.show(RT.getString(R.string.ugc_publish_error));
        }
        // The publishing mask is hidden again so the user can edit and retry.
        owner.setLoadingMaskHidden(true);
        DLOG.onEvent(UMConstant.UgcPublish, "fail_post");
    }
}
