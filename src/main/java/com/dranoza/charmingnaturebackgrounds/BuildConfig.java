package com.dranoza.charmingnaturebackgrounds;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
