package com.soltetix.w22androidapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
