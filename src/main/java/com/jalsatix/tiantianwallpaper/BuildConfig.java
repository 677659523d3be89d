package com.jalsatix.tiantianwallpaper;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
