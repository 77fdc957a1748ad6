package com.taltadex.picturecollect;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
