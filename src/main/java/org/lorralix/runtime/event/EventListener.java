/*
 * Callback that EventManager calls with an event's id, arguments and data.
 */
package org.lorralix.runtime.event;

/**
 * 事件回调，在主线程调用
 */
public interface EventListener {

    public void onEvent(int eventId, int arg1, int arg2, Object data);
}
