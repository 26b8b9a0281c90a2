/*
 * Holds the id of the single raw resource, keep, at 2131034112.
 */
package com.zenrafen.android;

public final class R$raw {
    public static final int keep = 2131034112;
}
