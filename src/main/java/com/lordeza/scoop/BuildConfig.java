package com.lordeza.scoop;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
