package org.lorralix.view.manager;

/**
 * 打开界面时传给BaseView的参数
 */
public class ViewParam {

    public Object data;
    public Object data1;
    public int index;
    public int objectType;
    public String type;
    public String title;

    /**
     * 0: the view is pushed inside an activity's stack; 1: the view has an activity of its own
     * (GenericActivity sets it).
     */
    int openType;

    public ViewParam() {
    }

    public ViewParam(String title) {
        this.title = title;
    }

    public int getOpenType() {
        return openType;
    }
}
