/*
 * Keeps a process-wide registry of BaseActivity instances in creation order, held by weak
 * references so the list does not keep a destroyed activity alive. BaseActivity adds itself in
 * onCreate, marks itself front in onResume and removes itself in onDestroy; clear and finishAll
 * use the list to finish activities in bulk.
 */
package org.lorralix.view.manager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的BaseActivity，从早到晚
 */
public class ActivityRecord {

    private static ActivityRecord instance;

    private final List<WeakReference<BaseActivity>> activities = new ArrayList<WeakReference<BaseActivity>>();
    /**
     * The most recently resumed activity; remove clears it when that activity goes.
     */
    private WeakReference<BaseActivity> front;

    public static synchronized ActivityRecord getInstance() {
        if (instance == null) {
            instance = new ActivityRecord();
        }
        return instance;
    }

    public List<WeakReference<BaseActivity>> getActivities() {
        // Returns the live list itself, so it may hold cleared references.
        return activities;
    }

    /**
     * Activities still alive.
     */
    public int getCount() {
        int count = 0;
        for (WeakReference<BaseActivity> ref : activities) {
            if (ref.get() != null) {
                count++;
            }
        }
        return count;
    }

    void add(BaseActivity activity) {
        activities.add(new WeakReference<BaseActivity>(activity));
    }

    void remove(BaseActivity activity) {
        // Walks backwards so removing an index doesn't shift entries still to be visited; cleared
        // references are pruned on the way.
        for (int i = activities.size() - 1; i >= 0; i--) {
            BaseActivity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
        if (front != null && front.get() == activity) {
            front = null;
        }
    }

    void setFront(BaseActivity activity) {
        front = new WeakReference<BaseActivity>(activity);
    }

    /**
     * 清掉中间的页面：只留下最早的（主界面）和最近显示的那个，其余的都结束
     */
    public void clear() {
        BaseActivity root = null;
        for (WeakReference<BaseActivity> ref : activities) {
            // root is the earliest activity still alive and not finishing.
            if (ref.get() != null && !ref.get().isFinishing()) {
                root = ref.get();
                break;
            }
        }
        BaseActivity top = front != null ? front.get() : null;
        // Iterates a copy so the loop is unaffected if the list changes while activities finish.
        // With A, B, C created in order and C front, only B is finished; with no front, only the
        // root survives.
        for (WeakReference<BaseActivity> ref : new ArrayList<WeakReference<BaseActivity>>(activities)) {
            BaseActivity a = ref.get();
            if (a != null && a != root && a != top && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    public void finishAll() {
        for (WeakReference<BaseActivity> ref : new ArrayList<WeakReference<BaseActivity>>(activities)) {
            BaseActivity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }
}
