package com.google.android.play.core.install.model;

/** Stand-in for Play's in-app update library: the Play Store is not rebuilt here. */
public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
}
