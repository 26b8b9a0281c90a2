package com.zenrafen.android.view.topic;

/**
 * Declares no methods and is used as a type for the listener passed to each sub list.
 */
public interface TopicView$SubListRefreshListener {
}
