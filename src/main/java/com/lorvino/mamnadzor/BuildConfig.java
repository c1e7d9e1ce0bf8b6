package com.lorvino.mamnadzor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
