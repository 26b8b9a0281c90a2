package org.lorralix.view.manager;

/**
 * 管理BaseView栈的控制器（BaseActivity）
 */
public interface ViewController {

    /**
     * Style of the window while a view is on top: the default one, or the status bar made
     * translucent so the view's header reaches under it.
     */
    int UI_STYLE_DEFAULT = 0;
    int UI_STYLE_TRANSLUCENT_STATUS = 1;

    /**
     * 打开一个新界面，压在当前界面之上
     */
    public void pushView(Class<? extends BaseView> cls, ViewParam param);

    public BaseView getCurrentView();

    /**
     * The view below the current one, or null.
     */
    public BaseView getPreviousView();

    public int getViewCount();

    /**
     * 关闭当前界面，最后一个界面关闭时结束所在的Activity
     */
    public void back();

    /**
     * The view keeps this UI style whenever it is on top.
     */
    public void register(BaseView view, int uiStyle);

    /**
     * Same as register, and the style takes effect at once when the view is on top.
     */
    public void setUIStyle(BaseView view, int uiStyle);

    /**
     * Puts the window back to the default style; with applyCurrent the style of the view now on
     * top is applied over it.
     */
    public void restoreUIStyle(boolean applyCurrent);
}
