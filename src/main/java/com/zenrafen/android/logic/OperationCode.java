/*
 * Declares a class with no fields, methods or constructors of its own.
 */
package com.zenrafen.android.logic;

public class OperationCode {

}
