package com.galvovex.apabi.r2kphone.wuxi;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
