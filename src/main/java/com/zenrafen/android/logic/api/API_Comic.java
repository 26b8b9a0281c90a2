/*
 * Declares a public class with no fields or methods, so it holds no state and sends no requests.
 */
package com.zenrafen.android.logic.api;

public class API_Comic {

}
