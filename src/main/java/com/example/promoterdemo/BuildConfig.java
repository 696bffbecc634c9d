package com.example.promoterdemo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
