/*
 * Declares an empty class with no fields or methods.
 */
package com.zenrafen.android.view.pictures;

public class PictruesMenuParam {
}
