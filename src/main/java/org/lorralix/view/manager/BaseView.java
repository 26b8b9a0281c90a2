package org.lorralix.view.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenrafen.android.R;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;

/**
 * 界面的基类。由ViewController（BaseActivity）或FullScreenDialog承载，按下面的顺序调用：
 * init（只调一次）、onShow、onResume ... onPause、onHide、onDestroy。
 */
public abstract class BaseView extends FrameLayout {

    public ViewParam viewParam;

    /**
     * 盖在内容上面的状态层（加载中、没有数据、网络错误...），平时隐藏
     */
    public ContentStateLayout contentStateLayout;

    private Dialog dialog;
    private boolean loaded = false;
    boolean inited = false;
    int uiStyle = ViewController.UI_STYLE_DEFAULT;
    boolean statusBarAdjusted = false;

    public BaseView(Context context, ViewParam param) {
        super(context);
        this.viewParam = param;
        contentStateLayout = new ContentStateLayout(context);
        contentStateLayout.setVisibility(View.GONE);
        contentStateLayout.setClickListener(new ContentStateLayout.ContentStateClickListener() {
            @Override
            public void onStateClick(ContentStateType stateType, View v) {
                onContentStateChanged(stateType, v);
            }
        });
        addView(contentStateLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getViewName() {
        return "BaseView";
    }

    /**
     * 创建界面内容，在第一次onShow之前调用一次
     */
    public void init() {
    }

    /**
     * The view came on top. The first time, its data is loaded.
     */
    public void onShow() {
        if (!loaded) {
            loadData();
        }
    }

    public void onHide() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * @return true to let the controller close the view, false when the view handled the key
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * 加载数据。子类请求完后调super.loadData()，之后isLoaded()为true
     */
    public void loadData() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Called once, when the window first draws under the status bar for this view (UI style 1):
     * the view pads its header.
     */
    protected void adjustStatusBarHeight() {
    }

    public ViewController getController() {
        if (getContext() instanceof ViewController) {
            return (ViewController) getContext();
        }
        return null;
    }

    public void setContentView(int layoutResID) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, this, true);
        // the state layer stays above the content
        addView(contentStateLayout);
        // a title bar's back button closes the screen, unless the screen gives it a listener of its own
        for (int id : new int[] {R.id.titlebar_back_btn, R.id.titlebar_back, R.id.back_icon, R.id.btn_back, R.id.back_image,
                R.id.list_header_icon}) {
            View back = findViewById(id);
            if (back != null) {
                back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
            }
        }
    }

    /**
     * 关闭这个界面：在对话框里就关掉对话框，否则从控制器的栈里移除
     */
    protected void close() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).closeView(this);
        }
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard of the given views' window, or of this view's when none is given.
     */
    public void hideKeyboard(View... views) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (views == null || views.length == 0) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            return;
        }
        for (View v : views) {
            if (v != null) {
                v.clearFocus();
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    // ---- 在对话框里显示（FullScreenDialog）

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * What holds the view: its dialog, or else its controller.
     */
    public Object getContainer() {
        if (dialog != null) {
            return dialog;
        }
        return getController();
    }

    /**
     * The hosting dialog was dismissed, which ends the view.
     */
    public void onDismiss() {
        onHide();
        onDestroy();
    }

    // ---- 内容状态层

    protected void showContentState(ContentStateType type, int iconRes, String text) {
        contentStateLayout.bringToFront();
        contentStateLayout.setState(type, iconRes, text);
    }

    public void hideContentState() {
        if (contentStateLayout.getVisibility() == View.VISIBLE) {
            contentStateLayout.fadeOut();
        }
    }

    public boolean isContentStateShown() {
        return contentStateLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 状态层被点击（比如点击重试）
     */
    public void onContentStateChanged(ContentStateType type, View v) {
    }
}
