package com.zenrafen.android;

public final class BuildConfig {
}
