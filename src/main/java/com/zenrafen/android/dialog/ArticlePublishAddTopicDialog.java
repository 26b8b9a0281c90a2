/*
 * Bottom sheet dialog as wide as the screen and half as tall that hosts an
 * ArticlePublishAddTopicView created through ViewManager. The view is created, set as the content
 * and sent onShow in the constructor. setListener and setTopic write straight into it. If creation
 * throws, the exception is printed, addTopicView stays null, and both setters then throw
 * NullPointerException.
 */
package com.zenrafen.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.TopicBean;

import org.lorralix.view.manager.ViewManager;
import org.lorralix.view.manager.ViewParam;

public class ArticlePublishAddTopicDialog extends Dialog {
    public ArticlePublishAddTopicDialog(Context context) {
        super(context, R.style.Dialog_No_Title);
        // The cast requires an Activity context; it also supplies the owner activity that
        // ViewManager.createView receives.
        setOwnerActivity((Activity) context);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        Window window = getWindow();
        // 这里可以设置dialog显示的位置
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = displayMetrics.widthPixels;
        // Example: a display 1920 px tall gives a sheet 960 px high.
        attributes.height = (int) (displayMetrics.heightPixels * 0.5f);
        window.setAttributes(attributes);

        try {
            addTopicView = (ArticlePublishAddTopicView) ViewManager
                    .createView(ArticlePublishAddTopicView.class, new ViewParam(),
                            getOwnerActivity());
            setContentView(addTopicView);
            // onShow runs once, at construction, not each time the dialog is shown.
            addTopicView.onShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ArticlePublishAddTopicView addTopicView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(ArticlePublishAddTopicView.AddTopicListener listener) {
        addTopicView.listener = listener;
    }

    public void setTopic(TopicBean topic) {
        addTopicView.topic = topic;
    }
}
