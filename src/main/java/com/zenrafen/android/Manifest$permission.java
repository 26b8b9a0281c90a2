/*
 * Holds nothing: the class declares no fields, methods or constants.
 */
package com.zenrafen.android;

public final class Manifest$permission {
}
