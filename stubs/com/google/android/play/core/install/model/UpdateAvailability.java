package com.google.android.play.core.install.model;

/** Stand-in for Play's in-app update library: the Play Store is not rebuilt here. */
public final class UpdateAvailability {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
}
