/*
 * Declares a statistics type with no fields or methods.
 */
package com.zenrafen.android.logic.bean.stat;

public class TopicStatBean {
}
