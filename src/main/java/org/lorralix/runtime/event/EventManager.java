/*
 * Keeps, per event id, a list of listeners without duplicates, guarded by the instance lock.
 * sendEvent runs dispatch at once on the main thread and otherwise posts it to the main handler,
 * so listeners are always called on the main thread, in the order they were added. dispatch copies
 * the list under the lock and calls the listeners outside it.
 */
package org.lorralix.runtime.event;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

import org.lorralix.runtime.RT;

/**
 * 按事件号分发事件，监听者总在主线程收到
 */
public class EventManager {

    private static EventManager instance;

    /**
     * Event id to its listeners; an id's list is created on the first add and stays, possibly
     * empty, after single removals.
     */
    private final SparseArray<ArrayList<EventListener>> listeners = new SparseArray<ArrayList<EventListener>>();

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public synchronized void addListener(int eventId, EventListener listener) {
        if (listener == null) {
            return;
        }
        ArrayList<EventListener> list = listeners.get(eventId);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(eventId, list);
        }
        // Adding the same listener again is ignored, so it is called once per event.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(int eventId, EventListener listener) {
        ArrayList<EventListener> list = listeners.get(eventId);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Removes every listener of the event.
     */
    public synchronized void removeListeners(int eventId) {
        listeners.remove(eventId);
    }

    /**
     * 发送事件：在主线程时直接分发，否则转到主线程
     */
    public void sendEvent(final int eventId, final int arg1, final int arg2, final Object data) {
        // From the main thread the listeners run before sendEvent returns; from any other thread
        // they run later, when the main looper reaches the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(eventId, arg1, arg2, data);
        } else {
            RT.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    dispatch(eventId, arg1, arg2, data);
                }
            });
        }
    }

    private void dispatch(int eventId, int arg1, int arg2, Object data) {
        ArrayList<EventListener> list;
        synchronized (this) {
            ArrayList<EventListener> registered = listeners.get(eventId);
            if (registered == null || registered.isEmpty()) {
                return;
            }
            // a listener may add or remove listeners while it is called
            list = new ArrayList<EventListener>(registered);
        }
        // Listeners run outside the lock, so one that adds or removes listeners does not deadlock,
        // and a listener removed during this loop still gets this event.
        for (EventListener listener : list) {
            listener.onEvent(eventId, arg1, arg2, data);
        }
    }
}
