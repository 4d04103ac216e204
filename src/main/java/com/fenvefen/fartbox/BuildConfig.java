package com.fenvefen.fartbox;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
