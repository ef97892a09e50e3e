package com.dordevan.myinfo;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
