package com.google.android.play.core.install;

/** Stand-in for Play's in-app update library: the Play Store is not rebuilt here. */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
