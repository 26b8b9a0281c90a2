package com.zenrafen.android;

public final class R {
}
