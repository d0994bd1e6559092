package com.tutorial.blenderimporter;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
