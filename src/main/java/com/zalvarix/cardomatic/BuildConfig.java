package com.zalvarix.cardomatic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
