/*
 * Builds a BaseView subclass by reflection, passing the activity as its Context.
 */
package org.lorralix.view.manager;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * 创建BaseView
 */
public class ViewManager {

    /**
     * Builds the view through its (Context, ViewParam) constructor.
     */
    public static BaseView createView(Class<? extends BaseView> cls, ViewParam param, Activity activity) {
        try {
            // Only a public constructor taking exactly these two parameter types is found.
            Constructor<? extends BaseView> c = cls.getConstructor(Context.class, ViewParam.class);
            return c.newInstance(activity, param);
        } catch (Exception e) {
            // Any failure, including one thrown by the constructor itself, is rethrown unchecked
            // with the class name.
            throw new RuntimeException("can't create view " + cls.getName(), e);
        }
    }
}
