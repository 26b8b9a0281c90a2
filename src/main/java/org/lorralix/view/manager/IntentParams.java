/*
 * Holds ViewParam objects under string keys for one process, handing each one over once; a single
 * lazily created instance guards its map and counter with synchronized methods.
 */
package org.lorralix.view.manager;

import android.content.Context;

import java.util.HashMap;

/**
 * 启动GenericActivity时保存ViewParam：参数里可能有回调和监听，不能放进Intent
 */
public class IntentParams {

    private static IntentParams instance;

    private final HashMap<String, ViewParam> params = new HashMap<String, ViewParam>();
    private int count;

    public static synchronized IntentParams getInstance() {
        if (instance == null) {
            instance = new IntentParams();
        }
        return instance;
    }

    public synchronized String createKey(Class<? extends Context> from, Class to) {
        // The counter makes each key unique even for the same pair of classes, as in
        // "a.Main>a.Other#3".
        count++;
        return from.getName() + ">" + to.getName() + "#" + count;
    }

    public synchronized void put(String key, ViewParam param) {
        // A second put with the same key replaces the first param.
        params.put(key, param);
    }

    /**
     * Hands the param over once: the entry is removed.
     */
    public synchronized ViewParam take(String key) {
        // A null key returns null without touching the map.
        return key == null ? null : params.remove(key);
    }
}
