package com.google.android.play.core.install.model;

/** Stand-in for Play's in-app update library: the Play Store is not rebuilt here. */
public final class InstallStatus {
    public static final int DOWNLOADED = 11;
}
